package com.vungle.warren;

/** Stand-in for the Vungle SDK: play events. */
public interface PlayAdCallback {
	void onAdStart(String id);

	void onAdEnd(String id, boolean completed, boolean isCTAClicked);

	void onError(String id, Throwable cause);
}
