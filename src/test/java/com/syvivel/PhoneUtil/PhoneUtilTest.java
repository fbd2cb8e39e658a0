package com.syvivel.PhoneUtil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {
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
	public void getSDKVersion() {
		phoneUtil.getSDKVersion();
		assertEquals("[35]", results.toString());
	}
}
