package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network SDK: a show displays the ad and dismisses it. */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
	public InterstitialAd(Context context, String placementId) {
		super(placementId);
	}

	/**
	 * Always false here; the real SDK returns true once a loaded ad expires.
	 */
	public boolean isAdInvalidated() {
		return false;
	}

	void play() {
		listener.onInterstitialDisplayed(this);
		listener.onInterstitialDismissed(this);
	}
}
