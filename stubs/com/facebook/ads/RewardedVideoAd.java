package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network SDK: a show plays through to the reward and the close. */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
	public RewardedVideoAd(Context context, String placementId) {
		super(placementId);
	}

	void play() {
		listener.onRewardedVideoCompleted();
		listener.onRewardedVideoClosed();
	}
}
