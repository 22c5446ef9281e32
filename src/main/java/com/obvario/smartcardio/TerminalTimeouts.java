package com.obvario.smartcardio;

/**
 * Time-outs in milliseconds that a Bluetooth terminal applies to its operations: connecting and
 * initialising the reader, powering the card, selecting the protocol, APDUs and control commands.
 */
public final class TerminalTimeouts {

	private final long connectionTimeout = 10000L;

	private final long powerTimeout = 10000L;

	private final long protocolTimeout = 10000L;

	private final long apduTimeout = 10000L;

	private final long controlTimeout = 10000L;

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public long getPowerTimeout() {
		return powerTimeout;
	}

	public long getProtocolTimeout() {
		return protocolTimeout;
	}

	public long getApduTimeout() {
		return apduTimeout;
	}

	public long getControlTimeout() {
		return controlTimeout;
	}
}
