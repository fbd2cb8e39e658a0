package com.syvivel.PhoneUtil;

/**
 * Implemented by the game and handed to PhoneUtil; every answer comes back through it.
 */
public interface IPhoneUtilListener {
	void onResult(String result);

	/**
	 * Gets the account name from showAccountPicker, or "" when cancelled.
	 */
	void onActivityResult(String result);
}
