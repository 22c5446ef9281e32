package com.obvario.smartcardio;

/**
 * Helpers for the numbered states of the frame exchange in SecureChannelReader: states run from 1
 * (send) to 4 (done), and ordinal() gives the 0-based position used by its switch.
 */
final class StateMachine {

	private StateMachine() {
	}

	public static int compare(int state, int other) {
		return Integer.compare(state, other);
	}

	public static int ordinal(int state) {
		return state - 1;
	}
}
