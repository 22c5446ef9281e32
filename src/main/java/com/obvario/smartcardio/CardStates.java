package com.obvario.smartcardio;

/**
 * Names of the BluetoothCard states: 1 connected, 2 removed, 3 disconnected.
 */
final class CardStates {

	private CardStates() {
	}

	public static String toString(int state) {
		switch (state) {
		case 1:
			return "connected";
		case 2:
			return "removed";
		case 3:
			return "disconnected";
		default:
			return "unknown (" + state + ")";
		}
	}
}
