package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK, with no network: init succeeds, a load after init fills the
 * placement at once, and a play of a loaded placement runs to its end and empties it.
 */
public class Vungle {
	private static boolean initialized;
	private static final Set<String> loaded = new HashSet<String>();

	/**
	 * Calls back at once; the real SDK answers later, after network work.
	 */
	public static void init(String appId, Context context, InitCallback callback) {
		initialized = true;
		callback.onSuccess();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean canPlayAd(String id) {
		return loaded.contains(id);
	}

	public static void loadAd(String id, LoadAdCallback callback) {
		if (!initialized) {
			callback.onError(id, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
			return;
		}
		loaded.add(id);
		callback.onAdLoad(id);
	}

	public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
		if (!loaded.remove(id)) {
			callback.onError(id, new VungleException(initialized ? VungleException.NO_SERVE : VungleException.VUNGLE_NOT_INTIALIZED));
			return;
		}
		callback.onAdStart(id);
		callback.onAdEnd(id, true, false);
	}
}
