/*
 * Runs as a Robolectric test that plays the Unity game's side against PhoneUtil and the ad
 * managers, driven by a text script of calls. It first builds one host activity, gives its package
 * a signature and wraps both listener interfaces in proxies that print each callback. Each script
 * line then either sleeps, answers a pending account chooser or invokes a method by reflection.
 * After every line the main looper is drained and the run reports any started activities, a new
 * toast and a change to the keep-screen-on flag. Activities of the app's own package are launched
 * so that later lines can act on them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.WindowManager.LayoutParams;

import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.syvivel.PhoneUtil.IPhoneUtilListener;
import com.syvivel.PhoneUtil.PhoneUtil;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the Unity game's part, with Robolectric as the Android host: creates PhoneUtil and AdApi
 * with an activity and listeners that print what they get, then makes the calls listed in the file
 * named by -Dcalls, by method name, as AndroidJavaObject.Call does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Host for every call: it is given to each Context parameter and to each manager's
	 * getInstance.
	 */
	private Activity activity;
	/**
	 * Last activity of this app's package that a call started, such as DummyActivity. It stays
	 * null until then, so a "choose" line only makes sense after such a start.
	 */
	private Activity launched;
	private Object phoneListener;
	private Object adListener;

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, Logger's lines included, to standard output next to the
		// script trace.
		ShadowLog.stream = System.out;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An installed app is signed: give this one a certificate.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("3082010a") };
		// One handler serves both proxies. It prints the method name and arguments, and returning
		// null fits because each listener method shown returns void.
		InvocationHandler print = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				System.out.println("  -> " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
				return null;
			}
		};
		phoneListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPhoneUtilListener.class }, print);
		adListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UnityRewardBasedVideoAdListener.class }, print);
		PhoneUtil phoneUtil = new PhoneUtil(activity, (IPhoneUtilListener) phoneListener);
		int toasts = 0;
		boolean screenOn = false;
		// The script path comes from the calls system property and defaults to example/calls.txt.
		// Blank lines and lines starting with # are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			String[] words = line.split("\\s+");
			// Arguments are the words after the class and method. The min(2, …) keeps subList in
			// range when a line has fewer than two words. For example, "PhoneUtil isEnoughSDCard
			// 0" gives args ["0"].
			List<String> args = Arrays.asList(words).subList(Math.min(2, words.length), words.length);
			// A "wait N" line sleeps N ms. A "choose NAME" line answers launched's pending result
			// request with RESULT_OK and NAME as the account, which DummyActivity then hands to
			// PhoneUtil.
			if (words[0].equals("wait"))
				Thread.sleep(Long.parseLong(words[1]));
			else if (words[0].equals("choose"))
				shadowOf(launched).receiveResult(shadowOf(launched).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
						new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, words[1]));
			else
				call(target(words[0], phoneUtil), words[1], args);
			// Runs the tasks posted to the main looper so that their effects show up in the checks
			// below.
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every activity started during this step. Only those of the app's own package
			// are built and set up with their intent, which runs their onCreate. Others, such as
			// settings screens, are only printed.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				System.out.println("  started: " + started.getAction() + " " + started.getData() + " " + started.getComponent());
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName()))
					launched = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			}
			// Only a rise in the toast count prints. If two toasts appear in one step, only the
			// latest text is shown.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Prints the keep-screen-on flag only when it differs from the last value seen.
			if (screenOn != ((activity.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)) {
				screenOn = !screenOn;
				System.out.println("  window: FLAG_KEEP_SCREEN_ON " + screenOn);
			}
		}
	}

	/**
	 * PhoneUtil maps to the instance built in run, and the other names map to their process-wide
	 * singletons. Any other name throws.
	 */
	private Object target(String name, PhoneUtil phoneUtil) {
		if (name.equals("PhoneUtil"))
			return phoneUtil;
		if (name.equals("AdApi"))
			return AdApi.getInstance();
		if (name.equals("FacebookMgr"))
			return FacebookMgr.getInstance(activity);
		if (name.equals("VungleMgr"))
			return VungleMgr.getInstance(activity);
		if (name.equals("UnityMgr"))
			return UnityMgr.getInstance(activity);
		throw new IllegalArgumentException("unknown class " + name);
	}

	/** Finds the method by name and by the number of its int and String parameters. */
	private void call(Object target, String name, List<String> args) throws Exception {
		// getDeclaredMethods lists only methods declared on the target's own class, so inherited
		// ones are not found. The first method whose name and argument count fit is invoked.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (!method.getName().equals(name))
				continue;
			List<Object> values = new ArrayList<Object>();
			int next = 0;
			// Context, listener and proxy types are filled in, and every other parameter takes the
			// next script word. An int parameter gets the parsed word and any other type gets the
			// String as is. When words run out, next becomes -1, which can never equal
			// args.size().
			for (Class<?> type : method.getParameterTypes()) {
				if (Context.class.isAssignableFrom(type))
					values.add(activity);
				else if (type == IPhoneUtilListener.class)
					values.add(phoneListener);
				else if (type == UnityRewardBasedVideoAdListener.class)
					values.add(adListener);
				else if (next < args.size())
					values.add(type == int.class ? (Object) Integer.parseInt(args.get(next++)) : args.get(next++));
				else
					next = -1;
			}
			// Rejects any overload that used a different number of words than were given. For
			// example, isEnoughSDCard(int) with args ["0"] ends with next 1, which equals the size
			// of 1.
			if (next != args.size())
				continue;
			// Lets private methods be called as well.
			method.setAccessible(true);
			Object result = method.invoke(target, values.toArray());
			// Void methods print nothing. A null result prints as "returns null".
			if (method.getReturnType() != void.class)
				System.out.println("  returns " + result);
			return;
		}
		System.out.println("  no method " + name + " taking " + args.size() + " arguments");
	}
}
