package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): an ad with a placement. */
public interface Ad {
	String getPlacementId();
}
