package com.vungle.warren;

/** Stand-in for the Vungle SDK: init events. */
public interface InitCallback {
	void onSuccess();

	void onError(Throwable throwable);

	void onAutoCacheAdAvailable(String placementId);
}
