package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK: interstitial events. */
public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
