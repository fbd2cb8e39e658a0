/*
 * Coordinates rewarded and interstitial ads across three networks through one shared instance.
 * initAd stores the activity and the listener, then a background thread posts load messages five
 * seconds apart to a main-looper handler, so the Facebook, Vungle and Unity managers initialise in
 * that order. checkCanPlay, showVideo and showAd pick one network per call from the lastShowFb and
 * lastShowVungle flags, which remember the last network shown. They also share the isShowAllAd
 * flag, which a helper thread clears two seconds after each show to block rapid repeats.
 * FacebookMgr reports its ad events back through mCallback.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApi {
	
	/**
	 * Created lazily by getInstance on first use; every caller, including FacebookMgr's listeners,
	 * reaches the same instance through it.
	 */
	private static AdApi instance = null;
	/**
	 * Static so the show methods can pass it to the network managers' getInstance calls; stays
	 * null until initAd runs.
	 */
	public static Activity mActivity = null;

	/**
	 * Listener that FacebookMgr's ad callbacks forward load, open, reward and close events to;
	 * those callbacks skip it while it is null, which it is until initAd.
	 */
	public UnityRewardBasedVideoAdListener mCallback = null;
	private boolean isInit = false;
	/**
	 * True after a Facebook ad was shown last, which sends the next show to Vungle or Unity first;
	 * cleared whenever Vungle or Unity is shown.
	 */
	private boolean lastShowFb = false;
	/**
	 * True after Vungle was shown; when Facebook is not ready it moves Unity ahead of Vungle so
	 * the two take turns. Showing Facebook leaves it unchanged.
	 */
	private boolean lastShowVungle = false;
	private AdApi() {

	}

	public static AdApi getInstance() {
		
		if(instance == null)
		{
			instance = new AdApi();

		}
		return instance;
	}

	/**
	 * Only the first call has any effect; later calls return at once, even with a different
	 * activity or listener.
	 */
	public void initAd(Activity mainActivity,  UnityRewardBasedVideoAdListener callBack) {
		if (isInit)
			return;

		Logger.i("initAd");
		isInit = true;

		mActivity = mainActivity;
		mCallback = callBack;
		// 依次初始化各广告平台，间隔5秒
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The sleeps run on a separate thread so the UI thread is not blocked, while each
				// message is handled on the main looper, giving Facebook at about 0 s, Vungle at
				// about 5 s and Unity at about 10 s.
				new Thread() {
					public void run() {
						try {
							AdApi.this.GetHandler().sendEmptyMessage(LOAD_FACEBOOK);

							Thread.sleep(5000);

							AdApi.this.GetHandler().sendEmptyMessage(LOAD_VUNGLE);

							Thread.sleep(5000);


							AdApi.this.GetHandler().sendEmptyMessage(LOAD_UNITY);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}.start();
			}
		});

	}

	/**
	 * Reads the flurryApiKey entry from the application's manifest meta-data and only logs it; a
	 * missing package is caught and printed.
	 */
	public void logInit() {
		try {

			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			String apiKey = appInfo.metaData.getString("flurryApiKey");
			Log.i("FlurryHelper", "flurryApiKey:" + apiKey);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a toast when none of Facebook rewarded video, Unity or Vungle reports ready; otherwise
	 * starts showVideo, unless a show happened in the last two seconds, in which case the tap is
	 * only logged.
	 */
	public void checkCanPlay(Activity activity) {
		if (!FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO)
				&& !UnityMgr.getInstance(activity).CanPlay()
				&& !VungleMgr.getInstance(activity).CanPlay()
				) {
			Toast.makeText(activity, "please try later!", Toast.LENGTH_SHORT).show();

		} else {
			if (isShowAllAd) {
				Logger.i("防止连播，广告延迟2s后点击");

			} else
			{
				isShowAllAd = true;
				showVideo();
			}

		}
	}

	/**
	 * Debounce flag set before a show and cleared by a helper thread two seconds later; while it
	 * is set, checkCanPlay and showAd ignore requests.
	 */
	private boolean isShowAllAd = false;
	/**
	 * Picks one network per call, rotating by the two last-shown flags. For example, with every
	 * network ready and both flags false: Facebook is shown (lastShowFb true), the next call shows
	 * Vungle (lastShowVungle true, lastShowFb false), and the call after that shows Facebook
	 * again; if Facebook is not ready at that point, lastShowVungle puts Unity before Vungle. When
	 * nothing is ready, nothing is shown and the flags stay as they were.
	 */
	public void showVideo() {

		// Clears the debounce flag two seconds after this call but never sets it, so direct
		// callers rely on checkCanPlay having set it.
		new Thread() {
			@Override
			public void run() {
				try {

					Thread.sleep(2000);
					isShowAllAd = false;

				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}.start();


		Logger.i("播放广告");
		if (!lastShowFb) {// 之前没播fb
			if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {// 有fb视屏
				FacebookMgr.getInstance(mActivity).ShowVideo();
				lastShowFb = true;
			} else {// 没有fb
				if (lastShowVungle) {// 之前播过vungle
					// The rewardedVideo placement is shown when ready, else the video placement.
					if (UnityAdsImplementation.isReady()) {// 有UnityAds视频
						Logger.i("播放广告UnityAds1");
						if (UnityAdsImplementation.isReady("rewardedVideo")){
							UnityAdsImplementation.show(mActivity, "rewardedVideo");
						} else if (UnityAdsImplementation.isReady("video")){
							UnityAdsImplementation.show(mActivity, "video");
						}
						// Both flags are cleared once the generic readiness check passes,
						// whichever placement was shown, so the next call starts again from
						// Facebook and then Vungle.
						lastShowVungle = false;
						lastShowFb = false;
					} else {
						if (VungleMgr.getInstance(mActivity).CanPlay()) {// 有vungle视频
							VungleMgr.getInstance(mActivity).ShowVideo();
							lastShowVungle = true;
							lastShowFb = false;
						} else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {// 有fb视屏
							FacebookMgr.getInstance(mActivity).ShowVideo();
							lastShowFb = true;
						}
					}
				} else {// 之前没播过vungle
					if (VungleMgr.getInstance(mActivity).CanPlay()) {// 有vungle视频
						VungleMgr.getInstance(mActivity).ShowVideo();
						lastShowVungle = true;
						lastShowFb = false;
					} else {// 没有vungle视频
						if (UnityAdsImplementation.isReady()) {// 有UnityAds视频
							Logger.i("播放广告UnityAds2");
							if (UnityAdsImplementation.isReady("rewardedVideo")){
								UnityAdsImplementation.show(mActivity, "rewardedVideo");
							} else if (UnityAdsImplementation.isReady("video")){
								UnityAdsImplementation.show(mActivity, "video");
							}
							lastShowVungle = false;
							lastShowFb = false;
						} else {
							if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {// 有fb视屏
								FacebookMgr.getInstance(mActivity).ShowVideo();
								lastShowFb = true;
							}
						}
					}
				}
			}
		} else {// 之前播过fb
			// After Facebook the order is Vungle, then Unity, then Facebook again, so Facebook
			// repeats only when neither other network is ready.
			if (VungleMgr.getInstance(mActivity).CanPlay()) {// 有vungle视频
				VungleMgr.getInstance(mActivity).ShowVideo();
				lastShowVungle = true;
				lastShowFb = false;
			} else {// 没有vungle视频
				if (UnityAdsImplementation.isReady()) {// 有UnityAds视频
					Logger.i("播放广告UnityAds3");
					if (UnityAdsImplementation.isReady("rewardedVideo")){

						UnityAdsImplementation.show(mActivity, "rewardedVideo");
					} else if (UnityAdsImplementation.isReady("video")){
						UnityAdsImplementation.show(mActivity, "video");
					}
					lastShowVungle = false;
					lastShowFb = false;
				} else {
					if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {// 有fb视屏
						FacebookMgr.getInstance(mActivity).ShowVideo();
						lastShowFb = true;
					}
				}
			}
		}
	}

	/**
	 * Same rotation as showVideo, but it uses the Facebook interstitial (SHOW_AD) and UnityMgr in
	 * place of the direct Unity Ads calls. It sets the debounce flag itself and does not check
	 * availability first, so with nothing ready the call shows nothing yet still starts the
	 * two-second block.
	 */
	public void showAd() {
			if (isShowAllAd) {
				Logger.i("防止连播，广告延迟2s后点击");

			} else {
				isShowAllAd = true;
				new Thread() {
					@Override
					public void run() {
						try {

							Thread.sleep(2000);
							isShowAllAd = false;

						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
					}
				}.start();
				Logger.i("播放广告");

				Logger.i("播放广告");

				if (!lastShowFb) {
					if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
						FacebookMgr.getInstance(mActivity).ShowAd();
						lastShowFb = true;
					} else {
						if (lastShowVungle) {
							if (UnityMgr.getInstance(mActivity).CanPlay()) {
								UnityMgr.getInstance(mActivity).ShowVideo();
								lastShowVungle = false;
								lastShowFb = false;
							} else {

								if (VungleMgr.getInstance(mActivity).CanPlay()) {
									VungleMgr.getInstance(mActivity).ShowVideo();
									lastShowVungle = true;
									lastShowFb = false;
								} else {
									if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
										FacebookMgr.getInstance(mActivity).ShowAd();
										lastShowFb = true;
									}
								}

							}
						} else {
							if (VungleMgr.getInstance(mActivity).CanPlay()) {
								VungleMgr.getInstance(mActivity).ShowVideo();
								lastShowVungle = true;
								lastShowFb = false;
							} else {
								if (UnityMgr.getInstance(mActivity).CanPlay()) {
									UnityMgr.getInstance(mActivity).ShowVideo();
									lastShowVungle = false;
									lastShowFb = false;
								} else {
									if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
										FacebookMgr.getInstance(mActivity).ShowAd();
										lastShowFb = true;
									}

								}
							}

						}
					}
				} else {
					if (VungleMgr.getInstance(mActivity).CanPlay()) {
						VungleMgr.getInstance(mActivity).ShowVideo();
						lastShowVungle = true;
						lastShowFb = false;
					} else {
						if (UnityMgr.getInstance(mActivity).CanPlay()) {
							UnityMgr.getInstance(mActivity).ShowVideo();
							lastShowVungle = false;
							lastShowFb = false;
						} else {
							if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
								FacebookMgr.getInstance(mActivity).ShowAd();
								lastShowFb = true;
							}
						}
					}
				}
			}
	}

	/**
	 * Message codes for the handler built in GetHandler; initAd sends the three load codes in this
	 * order.
	 */
	private final int LOAD_FACEBOOK = 1;
	private final int LOAD_VUNGLE = 2;
	private final int LOAD_UNITY = 3;
	private final int INIT = 4;

	private Handler mHandler = null;

	/**
	 * Builds the handler lazily on the main looper, so each load step runs on the main thread no
	 * matter which thread sent the message; dispatchMessage handles the code first and then defers
	 * to the base class.
	 */
	private Handler GetHandler() {
		if (null == mHandler) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
						case LOAD_FACEBOOK: {
							// Logs the manifest key before Facebook starts loading its rewarded
							// video.
							AdApi.this.logInit();
							// The handler already runs on the main thread, so runOnUiThread runs
							// the init immediately rather than queueing it.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FacebookMgr.getInstance(mActivity).InitVideo();


								}
							});
							break;
						}
						case LOAD_VUNGLE: {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									VungleMgr.getInstance(mActivity).InitVideo();
								}
							});
							break;
						}
						case LOAD_UNITY: {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UnityMgr.getInstance(mActivity).InitVideo();
								}
							});

							break;
						}
						case INIT:{
							Log.i("wanggang","跳转");
							Intent intent = new Intent(mActivity, TestActivity.class);
							mActivity.startActivity(intent);

						}
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}

	/**
	 * Forwards an event to the Unity scene object named IronSourceEvents via UnitySendMessage; any
	 * exception is printed and swallowed.
	 */
	private void sendUnityEvent(String method, String parameter) {
		try {
			Log.i("wanggang","sendUnityEvent"+ method);
			UnityPlayer.UnitySendMessage("IronSourceEvents", method, parameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the code and message as JSON, with the code stored as a string: error 3 with "no fill"
	 * gives error_code "3" and error_description "no fill", in no fixed key order. Returns an
	 * empty string if building the JSON fails.
	 */
	public String parseErrorToEvent(int error, String errorMsg) {
		String errorData = "";
		Map<String, String> errorMap = new HashMap<String, String>();
		try {
			errorMap.put("error_code", String.valueOf(error));
			errorMap.put("error_description", errorMsg);
			errorData = new JSONObject(errorMap).toString();
		} catch (Exception jsone) {
			jsone.printStackTrace();
		}
		return errorData;
	}
}
