package com.syvivel.PhoneUtil;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by PhoneUtil.showAccountPicker: shows the system chooser for Google accounts and hands
 * the chosen name, or "" when cancelled, to PhoneUtil.OnActivityResult.
 */
public class DummyActivity extends Activity {
	private static final int REQUEST_ACCOUNT_PICKER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only accounts of type com.google are offered. The pick arrives in onActivityResult.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null);
		startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel, missing data and a missing name all become "", so the game always gets one
		// answer.
		String accountName = resultCode == RESULT_OK && data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
		PhoneUtil.OnActivityResult(accountName == null ? "" : accountName);
		finish();
	}
}
