/*
 * Wraps the Vungle SDK as a lazily created singleton that loads and plays video ads and forwards
 * their events to AdApi's shared callback. InitVideo starts Vungle.init; the first auto-cache
 * notification posts MSG_LOAD_VIDEO to a main-looper handler, which loads every placement in
 * VideoPlacementList. ShowVideo plays the first placement that can play and records it in showId,
 * so that when play ends the handler reloads that placement. CanPlay checks all placements and
 * requests loads when none is playable. Load and play errors whose code is "not initialized" run
 * init again.
 */
package com.zenbevio.purchasing.googleplay.ad.advungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleMgr {
    /**
     * Single instance; the activity from the first getInstance call is kept and later arguments
     * are ignored.
     */
    private static VungleMgr Instance = null;

    private VungleMgr(Activity activity) {
        mActivity = activity;
    }

    public static VungleMgr getInstance(Activity activity) {
        if (Instance == null) {
            Instance = new VungleMgr(activity);
        }
        return Instance;
    }

    private Activity mActivity = null;

    /**
     * Set on the first auto-cache notification and never reset, so that path requests loads only
     * once per instance.
     */
    private boolean isLoadRewarderVideo = false;
    /**
     * Message codes read by GetHandler's handler; MSG_LOAD_VIDEO_AD_ERROR expects the placement id
     * in msg.obj.
     */
    private final static int MSG_LOAD_VIDEO = 1;
    private final static int MSG_LOAD_VIDEO_AD = 2;
    private final static int MSG_LOAD_VIDEO_AD_ERROR = 5;

    /**
     * Last placement passed to playAd, read when an ad ends to reload it; while still empty,
     * RequestNextVideo does nothing.
     */
    private static String showId = "";


    private String vungleId = "YOUR_VUNGLE_APP_ID";

    /**
     * Order matters: getPlacementId returns the first playable entry, so the default placement
     * wins over the reward placement when both are loaded.
     */
    private String VideoPlacementList[] = {
            "YOUR_DEFAULT_PLACEMENT_ID",
            "YOUR_REWARD_PLACEMENT_ID"
    };


    /**
     * One config shared by every playAd call; RequestVungleVideos mutes it before loading.
     */
    private AdConfig globalAdConfig = new AdConfig();


    private void initVungleAd() {
        //  Vungle Initialization
        try {
            // Init gets the application context, not the activity itself.
            Vungle.init(vungleId, mActivity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    // Initialization has succeeded and the SDK is ready to load an advertisement
                    Logger.i("vungle init success");
                }

                @Override
                public void onError(Throwable throwable) {
                    // Initialization error occurred - throwable.getLocalizedMessage() contains error information
                    try {
                        Logger.i("vungle error:" + throwable.toString());
                        // A throwable that is not a VungleException throws ClassCastException
                        // here, which the catch below only logs.
                        VungleException VungleEx = (VungleException) throwable;
                        // error code 9: SDK not initialized, retry
                        if (VungleEx.getExceptionCode() == VungleException.VUNGLE_NOT_INTIALIZED) {
                            // Runs init again, registering a fresh copy of this callback, whenever
                            // the error code is "not initialized".
                            initVungleAd();
                        }
                    } catch (Exception ex) {
                        Logger.printStackTrace(ex);
                    }
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    Logger.i("vungle CacheAd:" + placementId);
                    if (!isLoadRewarderVideo) {//避免重复加载
                        isLoadRewarderVideo = true;
                        // Load requests go through the main-looper handler instead of running
                        // inside the SDK callback.
                        GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } catch (Error e) {
        }

    }

    public void InitVideo() {
        try {
            initVungleAd();
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } catch (Error e) {
        }
    }

    public void ShowVideo() {
        Logger.i("播放vungle激励视频广告");

        try {
            // If the SDK is not initialized or no placement can play, nothing is shown and no
            // callback fires.
            if (VideoPlacementList != null && VideoPlacementList.length > 0 && Vungle.isInitialized()) {
                String PLACEMENT_ID = getPlacementId();
                if (!"".equals(PLACEMENT_ID)) {
                    Logger.i("Vungle PLACEMENT_ID=" + PLACEMENT_ID);
                    // Recorded so onAdEnd can reload this same placement through
                    // MSG_LOAD_VIDEO_AD.
                    showId = PLACEMENT_ID;
                    Vungle.playAd(PLACEMENT_ID, globalAdConfig, vunglePlayAdCallback);
                }
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        } catch (Error e) {
        }
    }

    /**
     * Returns the first id that can play, or "" if none can; for example, if only the reward
     * placement is loaded, its id is returned.
     */
    private String getPlacementId() {
        for (String id : VideoPlacementList) {
            if (Vungle.canPlayAd(id) && Vungle.isInitialized()) {
                return id;
            }
        }
        return "";
    }

    /**
     * Scans every placement without stopping early, and as a side effect requests loads of all
     * placements when none is playable.
     */
    public boolean CanPlay() {
        boolean canplay = false;
        if (!"".equals(vungleId) && VideoPlacementList != null && VideoPlacementList.length > 0) {
            for (String id : VideoPlacementList) {
                if (Vungle.canPlayAd(id) && Vungle.isInitialized()) {
                    canplay = true;
                }
            }
        }
        if (!canplay)
            RequestVungleVideos();

        return canplay;
    }

    /**
     * Needs mActivity to be non-null; the work is posted to the UI thread, where the shared config
     * is muted and then each placement is loaded.
     */
    public void RequestVungleVideos() {
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (globalAdConfig != null) {
                        // Mutes the shared config, which ShowVideo hands to playAd.
                        globalAdConfig.setMuted(true);  // True if the ad should be played muted by default
                    }

                    for (String id : VideoPlacementList) {
                        // Each placement loads separately through vungleLoadAdCallback, so one
                        // request can produce several onAdLoaded or onAdFailedToLoad calls.
                        Vungle.loadAd(id, vungleLoadAdCallback);
                    }
                }
            });
        }
    }

    private void RequestNextVideo(String placementId) {
        // Skips an empty id, as when showId has not been set yet.
        if (!"".equals(placementId))
            Vungle.loadAd(placementId, vungleLoadAdCallback);
    }

    //vungle 广告加载回调
    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Logger.i("onAdLoad vungle id = " + id);
            if (AdApi.getInstance().mCallback != null) {
                // Fired once per placement that finishes loading.
                AdApi.getInstance().mCallback.onAdLoaded();
            }
        }

        @Override
        public void onError(String id, Throwable cause) {
            try {
                Logger.i("vungle error:" + cause.toString());
                // Because the cast and the failure callback share one try, a non-Vungle cause is
                // logged and onAdFailedToLoad is not called.
                VungleException VungleEx = (VungleException) cause;
                // error code 9: SDK not initialized, retry
                if (VungleEx.getExceptionCode() == VungleException.VUNGLE_NOT_INTIALIZED) {
                    initVungleAd();
                }
                if (AdApi.getInstance().mCallback != null) {
                    // Load failures are reported with the fixed code "1".
                    AdApi.getInstance().mCallback.onAdFailedToLoad("1");
                }
            } catch (ClassCastException ex) {
                Logger.i(ex.getMessage());
            } catch (Error e) {

            }
        }
    };
    //vungle 广告播放回调
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            Logger.i("Vungle开始");
            if (AdApi.getInstance().mCallback != null) {
                // Unlike the Unity manager, this reports onAdStarted before onAdOpened.
                AdApi.getInstance().mCallback.onAdStarted();
                AdApi.getInstance().mCallback.onAdOpened();
            }
        }

        @Override
        public void onAdEnd(String id, boolean isCompletedView, boolean isClickTolook) {
            if (AdApi.getInstance().mCallback != null) {
                // onAdCompleted fires on every end; a completed view then rewards ("RewardItem",
                // 1) before closing, otherwise the ad only closes.
                AdApi.getInstance().mCallback.onAdCompleted();
            }
            if (isCompletedView) {
                if (AdApi.getInstance().mCallback != null) {
                    Logger.i("Vungle发奖");
                    AdApi.getInstance().mCallback.onAdRewarded("RewardItem", 1);
                    AdApi.getInstance().mCallback.onAdClosed();
                }
            } else {
                if (AdApi.getInstance().mCallback != null) {
                    AdApi.getInstance().mCallback.onAdClosed();
                }
            }
            // Reloads the placement just shown, through the handler, using showId.
            GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO_AD);
        }

        @Override
        public void onError(String id, Throwable cause) {
            Logger.i("vungle error:" + cause.toString());
            try {
                // A play error retries init on code 9; any error closes the ad for the caller.
                VungleException VungleEx = (VungleException) cause;
                // error code 9: SDK not initialized, retry
                if (VungleEx.getExceptionCode() == VungleException.VUNGLE_NOT_INTIALIZED) {
                    initVungleAd();
                }
            } catch (ClassCastException ex) {
                Logger.i(ex.getMessage());
            }
            // Runs outside the try, so a play error always closes the ad for the caller, whatever
            // the type of the cause.
            if (AdApi.getInstance().mCallback != null) {
                AdApi.getInstance().mCallback.onAdClosed();
            }
        }
    };
    /**
     * Created on first use by GetHandler and bound to the main looper.
     */
    private Handler mHandler = null;

    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Messages are handled in dispatchMessage itself; super.dispatchMessage then
                    // runs Handler's default handling.
                    switch (msg.what) {
                        case MSG_LOAD_VIDEO:
                            RequestVungleVideos();
                            break;
                        case MSG_LOAD_VIDEO_AD:
                            RequestNextVideo(showId);
                            break;
                        case MSG_LOAD_VIDEO_AD_ERROR: {
                            // msg.obj must be a String placement id, or this cast throws.
                            String id = (String) msg.obj;
                            RequestNextVideo(id);
                        }
                        break;
                        default:
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }
}
