/*
 * Passes every call straight to UnityAdsImplementation, which holds placement state.
 */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.UnityAdsImplementation;

/** Stand-in for the Unity Ads SDK: the public face of UnityAdsImplementation. */
public class UnityAds {
	public enum FinishState {
		COMPLETED, SKIPPED, ERROR
	}

	public enum UnityAdsError {
		SHOW_ERROR
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAdsImplementation.initialize(activity, gameId, listener);
	}

	public static boolean isReady() {
		return UnityAdsImplementation.isReady();
	}

	public static boolean isReady(String placementId) {
		return UnityAdsImplementation.isReady(placementId);
	}

	public static void show(Activity activity, String placementId) {
		UnityAdsImplementation.show(activity, placementId);
	}
}
