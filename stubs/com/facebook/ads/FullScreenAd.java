package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, with no network: what the rewarded video and
 * the interstitial share. loadAd fills the ad at once; show plays a loaded one and empties it.
 */
abstract class FullScreenAd<L extends AdListener> implements Ad {
	private final String placementId;
	L listener;
	private boolean loaded;

	FullScreenAd(String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(L listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = true;
		if (listener != null)
			listener.onAdLoaded(this);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded)
			return false;
		loaded = false;
		if (listener != null) {
			listener.onLoggingImpression(this);
			play();
		}
		return true;
	}

	/** The events of a show after its impression. */
	abstract void play();

	public void destroy() {
		loaded = false;
		listener = null;
	}
}
