/*
 * Tests AdApi together with its Facebook, Vungle and Unity Ads managers on top of the SDK stubs.
 * The tests run in name order: a0 to a6, then isInstall and parseErrorToEvent, because lowercase
 * "a" sorts first. A static proxy listener records the name of each callback in one shared list.
 * setUp clears that list, idle runs the main looper's queued tasks, and logged searches ShadowLog
 * for an exact message.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * AdApi and its managers are singletons for the process, as in the game: initAd runs once, in
 * a1, and each test goes on from the state the one before it left.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdApiTest {
	/**
	 * Static because the listener that AdApi keeps after a1 must write to the same list in later
	 * tests.
	 */
	private static final List<String> events = new ArrayList<String>();
	/**
	 * Records only the method name and drops arguments such as the reward amount.
	 */
	private static final UnityRewardBasedVideoAdListener listener = (UnityRewardBasedVideoAdListener) Proxy.newProxyInstance(
			AdApiTest.class.getClassLoader(), new Class<?>[] { UnityRewardBasedVideoAdListener.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					events.add(method.getName());
					return null;
				}
			});
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		events.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.equals(msg))
				return true;
		}
		return false;
	}

	@Test
	public void a0_checkCanPlayWithNothingReadyShowsToast() {
		// Called before any initAd, while nothing is loaded.
		AdApi.getInstance().checkCanPlay(activity);
		assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
		// VungleMgr.CanPlay asked for loads; the first failed with code 9, which started init again.
		assertTrue(logged("vungle init success"));
		assertTrue(logged("onAdLoad vungle id = YOUR_REWARD_PLACEMENT_ID"));
	}

	@Test
	public void a1_initAd() throws Exception {
		AdApi.getInstance().initAd(activity, listener);
		// The null call must not replace the first listener, as the final assertion checks.
		AdApi.getInstance().initAd(activity, null);
		// Polls for up to about 15 s (150 × 100 ms), running the looper each round, until three
		// events have arrived.
		for (int i = 0; i < 150 && events.size() < 3; i++) {
			Thread.sleep(100);
			idle();
		}
		// Facebook's video, then Unity Ads' two placements
		assertEquals("[onAdLoaded, onAdLoaded, onAdLoaded]", events.toString());
		assertTrue(logged("flurryApiKey:YOUR_FLURRY_API_KEY"));
		assertTrue(logged("vungle init success"));
		assertSame(listener, AdApi.getInstance().mCallback);
	}

	@Test
	public void a2_checkCanPlayShowsFacebookOnceIn2s() {
		AdApi.getInstance().checkCanPlay(activity);
		// Two calls in a row produce one show plus the reload's onAdLoaded, not two shows.
		AdApi.getInstance().checkCanPlay(activity);
		idle();
		assertEquals("[onAdOpened, onAdStarted, onAdRewarded, onAdClosed, onAdLoaded]", events.toString());
	}

	@Test
	public void a3_showVideoAfterFacebookPlaysVungle() throws Exception {
		// Loads the Vungle placement. The load's events are then cleared so that only the show's
		// events are asserted.
		VungleMgr.getInstance(activity).RequestVungleVideos();
		events.clear();
		AdApi.getInstance().showVideo();
		idle();
		assertEquals("[onAdStarted, onAdOpened, onAdCompleted, onAdRewarded, onAdClosed, onAdLoaded]", events.toString());
		// A play that fails still closes the ad for the game.
		Field field = VungleMgr.class.getDeclaredField("vunglePlayAdCallback");
		field.setAccessible(true);
		events.clear();
		((PlayAdCallback) field.get(VungleMgr.getInstance(activity))).onError("YOUR_REWARD_PLACEMENT_ID", new VungleException(VungleException.NO_SERVE));
		assertEquals("[onAdClosed]", events.toString());
	}

	@Test
	public void a4_showVideoAfterVunglePlaysUnityAds() {
		// Facebook's video is played and not reloaded yet
		FacebookMgr.getInstance(activity).ShowVideo();
		events.clear();
		AdApi.getInstance().showVideo();
		assertEquals("[onAdOpened, onAdStarted, onAdCompleted]", events.subList(0, 3).toString());
	}

	@Test
	public void a5_showAdShowsInterstitialOnceIn2s() throws Exception {
		// Sleeps 2.1 s so that earlier shows fall outside the 2 s window this test checks.
		Thread.sleep(2100);
		FacebookMgr.getInstance(activity).InitAd();
		events.clear();
		AdApi.getInstance().showAd();
		// The second call falls inside the 2 s window, so only one show's events are expected.
		AdApi.getInstance().showAd();
		assertEquals("[onAdOpened, onAdStarted, onAdRewarded]", events.toString());
	}

	@Test
	public void a6_facebookVideoErrorRetries() throws Exception {
		Field field = FacebookMgr.class.getDeclaredField("videoAdListener");
		field.setAccessible(true);
		RewardedVideoAdListener videoAdListener = (RewardedVideoAdListener) field.get(FacebookMgr.getInstance(activity));
		// Error 1001 reports onAdFailedToLoad at once. The retry's onAdLoaded arrives only after
		// 60 s of looper time.
		videoAdListener.onError(null, new AdError(1001, "network"));
		idle();
		assertEquals("[onAdFailedToLoad]", events.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("[onAdFailedToLoad, onAdLoaded]", events.toString());
		// Error 3001 is expected to reload without any advance of the clock.
		videoAdListener.onError(null, new AdError(3001, "other"));
		idle();
		assertEquals("[onAdFailedToLoad, onAdLoaded, onAdFailedToLoad, onAdLoaded]", events.toString());
		assertFalse(FacebookMgr.getInstance(activity).CanPlay(0));
	}

	@Test
	public void parseErrorToEvent() throws Exception {
		// The error code is expected back as the string "3".
		JSONObject json = new JSONObject(AdApi.getInstance().parseErrorToEvent(3, "timeout"));
		assertEquals("3", json.getString("error_code"));
		assertEquals("timeout", json.getString("error_description"));
	}

	@Test
	public void isInstall() {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(activity.getPackageManager()).installPackage(game);
		// The test expects the text from "&" on to be ignored when looking up the package.
		assertTrue(FacebookMgr.getInstance(activity).isInstall(activity, "com.example.game&ref=ad"));
		assertFalse(FacebookMgr.getInstance(activity).isInstall(activity, "com.example.missing"));
	}
}
