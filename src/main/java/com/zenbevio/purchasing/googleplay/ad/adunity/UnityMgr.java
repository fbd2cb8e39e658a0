/*
 * Wraps the Unity Ads SDK as a lazily created singleton that initializes the SDK once and forwards
 * its events to AdApi's shared callback. Whichever of InitAd or InitVideo runs first calls
 * UnityAds.initialize with a listener that turns start, ready, finish and error events into
 * mCallback calls. ShowVideo then plays the "rewardedVideo" placement, falling back to "video",
 * and CanPlay reports SDK readiness.
 */
package com.zenbevio.purchasing.googleplay.ad.adunity;

import android.app.Activity;

import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityMgr {

    /**
     * Holds the single instance; the activity given on the first getInstance call is the one kept,
     * and later activity arguments are ignored.
     */
    private static UnityMgr Manager = null;
    private Activity mActivity = null;
    private UnityMgr(Activity activity){
        mActivity = activity;
    }
    /**
     * Shared by InitAd and InitVideo and set before the SDK call, so only the first Init call of
     * either kind initializes and later ones do nothing.
     */
    private boolean isInitUnity = false;
    public static UnityMgr getInstance(Activity activity){
        if(Manager == null){
            Manager = new UnityMgr(activity);
        }
        return Manager;
    }


    public  void InitAd(){
        if(!isInitUnity){
            isInitUnity = true;
            initUnityAd2(AD);
        }
    }
    public void InitVideo(){
        if(!isInitUnity){
            isInitUnity = true;
            initUnityAd2(VIDEO);
        }
    }
    private void initUnityAd2(final int adType)
    {
        initUnityAd(adType);

    }
    /**
     * Type codes passed from the Init methods through initUnityAd2 to initUnityAd.
     */
    public static final int VIDEO = 1;
    public static final int AD = 2;
    private int curType;
    private void initUnityAd(int adType)
    {
        Logger.d("Unity init");
        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsStart(String placementId) {
                Logger.i("Unity onUnityAdsStart=" + placementId);
                // Every listener event checks mCallback first, so events that arrive while no
                // callback is set are only logged.
                if(AdApi.getInstance().mCallback != null){
                    AdApi.getInstance().mCallback.onAdOpened();
                    // A start is reported to the caller as onAdOpened followed by onAdStarted.
                    AdApi.getInstance().mCallback.onAdStarted();
                }

            }

            @Override
            public void onUnityAdsReady(String placementId) {

                Logger.i("Unity onUnityAdsReady=" + placementId);
                if(AdApi.getInstance().mCallback != null){
                    AdApi.getInstance().mCallback.onAdLoaded();
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Logger.i("Unity onUnityAdsFinish=" + finishState);
                if(AdApi.getInstance().mCallback != null){
                    // onAdCompleted fires for every finish state; the switch below adds the reward
                    // and close events.
                    AdApi.getInstance().mCallback.onAdCompleted();
                }
                switch (finishState) {
                    case COMPLETED:
                        if(AdApi.getInstance().mCallback != null){
                            // Only a fully watched ad rewards, with item "RewardItem" and amount
                            // 1, before closing; ERROR and SKIPPED just close.
                            AdApi.getInstance().mCallback.onAdRewarded("RewardItem", 1);
                            AdApi.getInstance().mCallback.onAdClosed();
                        }
                        break;
                    case ERROR:
                        if(AdApi.getInstance().mCallback != null){
                            AdApi.getInstance().mCallback.onAdClosed();
                        }
                        break;
                    case SKIPPED:
                        if(AdApi.getInstance().mCallback != null){
                            AdApi.getInstance().mCallback.onAdClosed();
                        }
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            Logger.i("Unity onUnityAdsError=" + message + "errorCode :" + error);

            if(AdApi.getInstance().mCallback != null){
                // Every SDK error is reported as a load failure with the same fixed code, whatever
                // the error type.
                AdApi.getInstance().mCallback.onAdFailedToLoad("11111");
            }
            }
        });
    }
    public void ShowVideo(){
        Logger.i("播放unity广告");

        // Prefers "rewardedVideo"; if neither placement is ready, nothing is shown and no callback
        // fires.
        if (UnityAds.isReady("rewardedVideo")) {
            // Shows on AdApi.mActivity rather than the activity stored in this manager.
            UnityAds.show(AdApi.mActivity, "rewardedVideo");
        }
        else if (UnityAds.isReady("video")) {
            UnityAds.show(AdApi.mActivity, "video");
        }
    }
    public boolean CanPlay(){
        Logger.i("unity广告canplay:" + UnityAds.isReady());
        // Uses the no-argument isReady, not the two placement names ShowVideo checks.
        return UnityAds.isReady();
    }
}
