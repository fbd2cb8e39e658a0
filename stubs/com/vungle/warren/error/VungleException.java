package com.vungle.warren.error;

/** Stand-in for the Vungle SDK (ads are not rebuilt): an error with its code. */
public class VungleException extends Exception {
	public static final int NO_SERVE = 1;
	public static final int VUNGLE_NOT_INTIALIZED = 9;

	private final int exceptionCode;

	public VungleException(int exceptionCode) {
		super("Vungle error " + exceptionCode);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
