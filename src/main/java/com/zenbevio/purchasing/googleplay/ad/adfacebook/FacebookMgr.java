/*
 * Loads and shows Facebook rewarded videos and interstitials for AdApi and forwards their events
 * to AdApi's listener. InitVideo and InitAd create each ad and start it loading, CanPlay reports
 * whether one is ready, and ShowVideo or ShowAd shows it only when it is loaded. The two ad
 * listeners schedule reloads through a main-looper handler, either immediately or after a 30 or 60
 * second delay. That handler calls RequestVideo or RequestAd, so a new ad is fetched after a close
 * or a load error.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;

public class FacebookMgr {
	
	/**
	 * Private handler message codes, kept distinct from SHOW_VIDEO and SHOW_AD, which are the type
	 * argument that CanPlay takes.
	 */
	private final static int MSG_LOAD_VIDEO = 4;
	private final static int MSG_LOAD_AD = 5;
	public final static int SHOW_VIDEO = 1;
	public final static int SHOW_AD = 2;
	/**
	 * Keeps the first activity passed to getInstance; later calls return this instance and ignore
	 * their argument.
	 */
	private static FacebookMgr _instance = null;
	
	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedVideoAd;
	
	private String fbVideoId = "YOUR_VIDEO_PLACEMENT_ID";
	
	private Activity mActivity = null;
	private String id = "";
	private FacebookMgr(Activity act)
	{
		mActivity = act;
	}
	
	public static FacebookMgr getInstance(Activity act)
	{
		if(_instance == null)
		{
			_instance = new FacebookMgr(act);
 		}
		
		return _instance;
	}
	
	/**
	 * Creates the rewarded video and starts it loading; CanPlay(SHOW_VIDEO) becomes true once the
	 * load finishes.
	 */
	public void InitVideo()
	{
		Logger.d("FB init");
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}
	
	/**
	 * The only place that creates the interstitial; until it runs, CanPlay(SHOW_AD) returns false
	 * and RequestAd does nothing.
	 */
	public void InitAd()
	{
		Logger.d("Facebook AD开始初始化:" + placementId);
		interstitialAd = new InterstitialAd(mActivity, placementId);
		interstitialAd.setAdListener(interstitialAdListener);

		interstitialAd.loadAd();
	}
	
	/**
	 * Silently does nothing when no interstitial is loaded, so callers check CanPlay first.
	 */
	public void ShowAd()
	{
		Logger.i("播放FB插屏广告");
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}
	
	public void ShowVideo()
	{
		Logger.i("播放FB广告");
		// Exceptions from show are logged rather than thrown to the caller.
		if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}

		}
	}
	
	/**
	 * Destroys the old rewarded video and replaces it with a fresh object, which then loads with
	 * the same listener.
	 */
	private void RequestVideo()
	{
		if (this.rewardedVideoAd != null) {
			this.rewardedVideoAd.destroy();
			this.rewardedVideoAd = null;
		}
		
		this.rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		this.rewardedVideoAd.setAdListener(videoAdListener);
		this.rewardedVideoAd.loadAd();
	}
	
	/**
	 * Reloads the existing interstitial object instead of replacing it.
	 */
	private void RequestAd()
	{
		if (this.interstitialAd != null) {
			this.interstitialAd.loadAd();

		}
	}
	
	/* fb reward video result listener start */
	RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {
			Logger.d("onError:" + adError.getErrorMessage());
			// For the five listed error codes the next load waits 60 seconds, while any other code
			// reloads at once; in both cases the listener then hears onAdFailedToLoad.
			if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE
					|| adError.getErrorCode() == AdError.NETWORK_ERROR_CODE
					|| adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE
					|| adError.getErrorCode() == AdError.SERVER_ERROR_CODE
					|| adError.getErrorCode() == AdError.INTERNAL_ERROR_CODE) {
				 GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 60*1000);
			}
			else
			{
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
			if (AdApi.getInstance().mCallback != null) 
			{
		        AdApi.getInstance().mCallback.onAdFailedToLoad("failde");
		    }

		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d("onAdLoaded:" + ad.getPlacementId());
			if (AdApi.getInstance().mCallback != null) 
			{
		        AdApi.getInstance().mCallback.onAdLoaded();
		    }
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.d("onAdClicked:" + ad.getPlacementId());
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.d("onFbRewardDisplayed:" + ad.getPlacementId());
			// The impression is reported to the listener as both opened and started.
			if (AdApi.getInstance().mCallback != null) 
			{
				AdApi.getInstance().mCallback.onAdOpened();
		        AdApi.getInstance().mCallback.onAdStarted();
		    }
		}

		@Override
		public void onRewardedVideoCompleted() {
			Logger.i("发奖");
			if (AdApi.getInstance().mCallback != null) 
			{
				// Completion grants one reward, with amount 1.0 under the label RewardItem.
				AdApi.getInstance().mCallback.onAdRewarded("RewardItem", 1.0f);
		    }
		}

		@Override
		public void onRewardedVideoClosed() {
			// A new video is requested as soon as this one closes, before the listener hears
			// onAdClosed.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			if (AdApi.getInstance().mCallback != null)
			{
				AdApi.getInstance().mCallback.onAdClosed();
			}
		}
	};
	/* fb reward video result listener end */
	
	/*  fb ad result listener start */
	String placementId = "YOUR_PLACEMENT_ID";
	
	InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        	Logger.d("onInterstitialDisplayed:" + ad.getPlacementId());
        	if (AdApi.getInstance().mCallback != null) 
    		{
    	        AdApi.getInstance().mCallback.onAdOpened();
    	        AdApi.getInstance().mCallback.onAdStarted();
    	    }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        	Logger.d("onInterstitialDismissed:" + ad.getPlacementId());
        	
        	// Dismissing the interstitial queues a reload in 30 seconds and, if a listener is set,
        	// grants the same 1.0 reward as a completed video; no onAdClosed is sent.
        	GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 30*1000);
        	if (AdApi.getInstance().mCallback != null) 
    		{
        		Logger.i("发奖");
    	        AdApi.getInstance().mCallback.onAdRewarded("RewardItem", 1.0f);
    	    }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        	Logger.d("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
        	
        	// Only these five codes schedule a retry after 60 seconds; other errors leave the
        	// interstitial unloaded until something calls RequestAd, and no failure reaches the
        	// listener.
        	if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE 
        			|| adError.getErrorCode() == AdError.NETWORK_ERROR_CODE 
        			|| adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE
        			|| adError.getErrorCode() == AdError.SERVER_ERROR_CODE
        			|| adError.getErrorCode() == AdError.INTERNAL_ERROR_CODE) {

        		GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 60*1000);
        	}
        }

        @Override
        public void onAdLoaded(Ad ad) {
        	Logger.d("onAdLoaded:" + ad.getPlacementId());
        	
        	if (AdApi.getInstance().mCallback != null) 
    		{
    	        AdApi.getInstance().mCallback.onAdLoaded();
    	    }
        }

        @Override
        public void onAdClicked(Ad ad) {
        	Logger.d("onAdClicked:" + ad.getPlacementId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        	Logger.d("onLoggingImpression:" + ad.getPlacementId());
        }
    };
	/* fb ad result listener end */
	
	
	private Handler mHandler = null;
	/**
	 * Created lazily on the main looper, so reloads run on the main thread even when they are
	 * queued from another thread.
	 */
	private Handler GetHandler()
    {
		if(null == mHandler)
		{
			mHandler = new Handler(Looper.getMainLooper())
			        {
			            @Override
			            public void dispatchMessage(Message msg)
			            {
			                switch (msg.what)
			                {
			                    case MSG_LOAD_VIDEO:
			            		{
			            			FacebookMgr.this.RequestVideo();
			                        break;
			            		}
			                    case MSG_LOAD_AD:
			            		{
			            			FacebookMgr.this.RequestAd();
			                        break;
			            		}
			            		default:
			            			break;
			                }
			                super.dispatchMessage(msg);
			            }
			        };
		}
		return mHandler;
    }
	
	/**
	 * Returns true only for a loaded ad of the given type, and false for unknown types. For
	 * SHOW_AD, a loaded but invalidated interstitial triggers an immediate reload and counts as
	 * not ready, so this check can have that side effect.
	 */
	public boolean CanPlay(int type) {
		boolean res = true;
		switch(type)
		{
		case SHOW_VIDEO:
			if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
				res = false;
			}
			break;
		case SHOW_AD:
			if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
				res = false;
			}
			else
			{
				if (interstitialAd.isAdInvalidated()) {
					GetHandler().sendEmptyMessage(MSG_LOAD_AD);
					res = false;
				}
			}
			break;
		default:
			res = false;
			break;
		}
		return res;
	}
	
	/**
	 * Cuts the name at the first '&', so "com.example.app&ref=x" is looked up as
	 * "com.example.app". Returns true when the package manager finds the package, and false on any
	 * exception, including a package that is not installed or a null name.
	 */
	public boolean isInstall(final Context context, String pkgName) {
        try {
            if(pkgName.contains("&")){
            	pkgName = pkgName.substring(0, pkgName.indexOf("&"));
            }
            
            PackageManager pmManager = context.getPackageManager();
            PackageInfo packInfo = pmManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (packInfo != null) {
                return true;
            }
		} catch (Exception e) {
		}
        return false;
	}
}
