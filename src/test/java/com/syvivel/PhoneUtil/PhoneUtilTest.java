/*
 * Tests PhoneUtil in Robolectric, with a fresh activity and PhoneUtil for every test. A listener
 * records each onResult answer in results and each onActivityResult answer in activityResults, and
 * the tests assert on those lists. Several tests change shadow state between two calls and compare
 * both answers. The process scans are polled until their background answer arrives.
 */
package com.syvivel.PhoneUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {
	/**
	 * Holds the answers in call order, so a test can compare its toString, such as "[true,
	 * false]".
	 */
	private final List<String> results = new ArrayList<String>();
	private final List<String> activityResults = new ArrayList<String>();
	private Activity activity;
	private PhoneUtil phoneUtil;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		phoneUtil = new PhoneUtil(activity, new IPhoneUtilListener() {
			public void onResult(String result) {
				results.add(result);
			}

			public void onActivityResult(String result) {
				activityResults.add(result);
			}
		});
	}

	@Test
	public void getPackageName() {
		// The test expects the host's package name whatever argument is passed.
		phoneUtil.getPackageName("ignored");
		assertEquals("[com.syvivel.growcastle]", results.toString());
	}

	@Test
	public void getInternalPath() {
		phoneUtil.getInternalPath();
		assertEquals(activity.getFilesDir().getAbsolutePath(), results.get(0));
	}

	@Test
	public void keepScreenOn() {
		phoneUtil.keepScreenOn();
		assertTrue((activity.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void isRooting() {
		phoneUtil.isRooting();
		assertEquals(String.valueOf(RootTools.isRootAvailable()), results.get(0));
	}

	@Test
	public void isEnoughSDCard() {
		// With a size of 0, the test expects true whatever the free space.
		phoneUtil.isEnoughSDCard(0);
		assertEquals("[true]", results.toString());
	}

	@Test
	public void isRunning() {
		// this test runs in a java process
		phoneUtil.isRunning("java");
		assertEquals("[true]", results.toString());
	}

	@Test
	public void openApplicatinoManager() {
		phoneUtil.openApplicatinoManager();
		// Asks for the application details screen of this app, given as a package: URI.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.syvivel.growcastle", started.getDataString());
	}

	@Test
	public void getSign() {
		// with no signatures the lookup fails
		phoneUtil.getSign();
		// After one signature is installed, the second call is expected to answer a Result array,
		// while the first call's answer was an empty JSON object.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("3082010a") };
		phoneUtil.getSign();
		assertEquals("[{}, {\"Result\":[\"1I0EJYwlD48kJOBSvqJyYiJZVkc=\\n\"]}]", results.toString());
	}

	@Test
	public void showAccountPicker() {
		phoneUtil.showAccountPicker();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(), started.getComponent().getClassName());
		// Building DummyActivity with the started intent runs its onCreate, which opens the
		// account chooser. The next two lines answer that chooser.
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, started).setup().get();
		Intent chooser = shadowOf(dummy).getNextStartedActivityForResult().intent;
		shadowOf(dummy).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		assertEquals("[player@example.com]", activityResults.toString());
		assertTrue(dummy.isFinishing());
	}

	@Test
	public void showAccountPickerCancelled() {
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class).setup().get();
		// A cancelled result with null data reaches the listener as "".
		shadowOf(dummy).receiveResult(shadowOf(dummy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(""), activityResults);
	}

	@Test
	public void isEmulator() {
		phoneUtil.isEmulator();
		// The first call, with the adapter's default address, expects true. The second call, after
		// a device-like address is set, expects false.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
		phoneUtil.isEmulator();
		assertEquals("[true, false]", results.toString());
	}

	@Test
	public void getCPU() {
		// this host has no /system/bin/cat: no answer
		phoneUtil.getCPU();
		assertEquals("[]", results.toString());
	}

	@Test
	public void getMacroProcess() throws Exception {
		PackageInfo rootCloak = new PackageInfo();
		rootCloak.packageName = "com.devadvance.rootcloak2";
		// Installs the package whose name the scan is expected to report.
		shadowOf(activity.getPackageManager()).installPackage(rootCloak);
		phoneUtil.getMacroProcess();
		// The first call answers "{}" before the background scan finishes.
		assertEquals("{}", results.get(0));
		assertEquals("{\"process\":[\"com.devadvance.rootcloak2\"]}", nextScan(new Runnable() {
			public void run() {
				phoneUtil.getMacroProcess();
			}
		}));
	}

	@Test
	public void getRunningProcess() throws Exception {
		phoneUtil.getRunningProcess();
		assertEquals("{}", results.get(0));
		assertEquals("{\"process\":[\"com.syvivel.growcastle\"]}", nextScan(new Runnable() {
			public void run() {
				phoneUtil.getRunningProcess();
			}
		}));
	}

	/** Calls again until the background scan has answered. */
	private String nextScan(Runnable call) throws InterruptedException {
		// Retries up to 100 times, 100 ms apart, while the last answer is still "{}". If the
		// answer never changes, "{}" is returned and the assertion fails.
		for (int i = 0; i < 100 && "{}".equals(results.get(results.size() - 1)); i++) {
			Thread.sleep(100);
			call.run();
		}
		return results.get(results.size() - 1);
	}

	@Test
	public void getSDKVersion() {
		phoneUtil.getSDKVersion();
		assertEquals("[35]", results.toString());
	}

	@Test
	public void isUsbDebugging() {
		phoneUtil.isUsbDebugging();
		// The first call expects false. After ADB_ENABLED is set to 1, the second call expects
		// true.
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		phoneUtil.isUsbDebugging();
		assertEquals("[false, true]", results.toString());
	}

	@Test
	public void getAndroidID() {
		// The expected answer is the stored ANDROID_ID, returned unchanged.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		phoneUtil.getAndroidID();
		assertEquals("[9774d56d682e549c]", results.toString());
	}
}
