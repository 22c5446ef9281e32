package com.obvario.smartcardio;

/**
 * Package settings. logLevel is read by the ATR parser before its debug output, which is off (0).
 */
final class Constants {

	static final int logLevel = 0;

	private Constants() {
	}
}
