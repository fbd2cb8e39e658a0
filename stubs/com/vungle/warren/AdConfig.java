package com.vungle.warren;

/** Stand-in for the Vungle SDK: the play settings VungleMgr sets. */
public class AdConfig {
	private boolean muted;

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
}
