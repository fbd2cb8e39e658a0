package com.zenbevio.purchasing.googleplay.ad;

import android.util.Log;

/**
 * The ad code's log, over android.util.Log with one tag.
 */
public class Logger {
	/**
	 * Every message goes out under this one tag, whichever class logs it.
	 */
	private static final String TAG = "AdApi";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
