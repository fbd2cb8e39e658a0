package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK: rewarded video events. */
public interface RewardedVideoAdListener extends AdListener {
	void onRewardedVideoCompleted();

	void onRewardedVideoClosed();
}
