package com.unity3d.services.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK, with no network: initialize fills the "video" (default) and
 * "rewardedVideo" placements, and a show of a ready one plays to completion and fills it again.
 */
public class UnityAdsImplementation {
	private static final String DEFAULT_PLACEMENT = "video";
	private static final Set<String> ready = new HashSet<String>();
	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		for (String placementId : new String[] { DEFAULT_PLACEMENT, "rewardedVideo" }) {
			ready.add(placementId);
			listener.onUnityAdsReady(placementId);
		}
	}

	public static boolean isReady() {
		return isReady(DEFAULT_PLACEMENT);
	}

	public static boolean isReady(String placementId) {
		return ready.contains(placementId);
	}

	public static void show(Activity activity, String placementId) {
		if (listener == null)
			return;
		if (!isReady(placementId)) {
			listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, placementId + " is not ready");
			return;
		}
		listener.onUnityAdsStart(placementId);
		listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
		listener.onUnityAdsReady(placementId);
	}
}
