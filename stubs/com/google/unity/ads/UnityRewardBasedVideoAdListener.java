package com.google.unity.ads;

/**
 * Stand-in for the interface of the game's Unity ads plug-in: the game implements it and hands it
 * to AdApi.initAd.
 */
public interface UnityRewardBasedVideoAdListener {
	void onAdLoaded();

	void onAdFailedToLoad(String errorReason);

	void onAdOpened();

	void onAdStarted();

	void onAdClosed();

	void onAdRewarded(String rewardType, float rewardAmount);

	void onAdCompleted();
}
