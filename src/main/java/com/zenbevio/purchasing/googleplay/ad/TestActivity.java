package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;

/**
 * Opened by AdApi's handler on its INIT message; it only opens.
 */
public class TestActivity extends Activity {
}
