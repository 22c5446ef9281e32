package com.drarivia.reader.devicecontrol;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * CCID XfrBlock exchange with slot 0 of a USB reader over its bulk endpoints. A message is a
 * 10-byte header (type, little-endian length, slot, sequence, BWI, level parameter) and the data.
 * Results: 0 on success, 612 when a transfer fails or the reply is too short, 613 when the reader
 * reports the command as failed (its error code is byte 8 of the reply kept in the buffer).
 */
public class CardCmd {
	private static final int TIMEOUT_MS = 3000;

	private final UsbDeviceConnection connection;
	private final UsbEndpoint bulkOut;
	private final UsbEndpoint bulkIn;
	private byte[] command = new byte[10];
	private int sequence;

	public CardCmd(UsbDeviceConnection connection, UsbEndpoint bulkOut, UsbEndpoint bulkIn) {
		this.connection = connection;
		this.bulkOut = bulkOut;
		this.bulkIn = bulkIn;
	}

	/**
	 * Builds the PC_to_RDR_XfrBlock message for the first len bytes of data (none when data is
	 * null). levelParameter is the chaining code: 0 whole block, 1 first, 3 middle, 2 last chunk,
	 * 0x10 for the next piece of a response.
	 */
	public void BuildApdu(byte[] data, int len, int levelParameter, int bwi) {
		if (data == null) {
			len = 0;
		}
		command = new byte[10 + len];
		command[0] = 0x6F;
		command[1] = (byte) len;
		command[2] = (byte) (len >> 8);
		command[3] = (byte) (len >> 16);
		command[4] = (byte) (len >> 24);
		command[5] = 0;
		command[6] = (byte) sequence;
		command[7] = (byte) bwi;
		command[8] = (byte) levelParameter;
		command[9] = (byte) (levelParameter >> 8);
		if (len > 0) {
			System.arraycopy(data, 0, command, 10, len);
		}
	}

	/** Sends the message built last. */
	public int CmdSend() {
		int sent = connection.bulkTransfer(bulkOut, command, command.length, TIMEOUT_MS);
		return sent == command.length ? 0 : 612;
	}

	/**
	 * Reads the reply to the message sent last, header included, into buf; len[0] gets its size.
	 * Replies to earlier messages and time-extension requests are read past.
	 */
	public int CmdRecv(byte[] buf, int[] len) {
		while (true) {
			int read = connection.bulkTransfer(bulkIn, buf, buf.length, TIMEOUT_MS);
			if (read < 10) {
				return 612;
			}
			len[0] = read;
			if (buf[6] != command[6] || (buf[7] & 0xC0) == 0x80) {
				continue;
			}
			sequence = (sequence + 1) & 0xFF;
			return (buf[7] & 0xC0) == 0x40 ? 613 : 0;
		}
	}

	/** Sends the first sendLen bytes of send as one XfrBlock and reads the reply into recv. */
	public int Transmit(byte[] send, int sendLen, byte[] recv, int[] recvLen) {
		BuildApdu(send, sendLen, 0, 0);
		int result = CmdSend();
		return result != 0 ? result : CmdRecv(recv, recvLen);
	}
}
