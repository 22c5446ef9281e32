package com.drarivia.readerdk.Tool;

/**
 * A first-in first-out byte queue. The size given is the starting capacity; adding more grows it.
 */
public class Fifobytebuff {

	private byte[] buffer;
	private int length;

	public Fifobytebuff(int size) {
		buffer = new byte[Math.max(size, 1)];
	}

	/** Appends the first len bytes of data. */
	public void addData(byte[] data, int len) {
		if (length + len > buffer.length) {
			byte[] grown = new byte[Math.max(buffer.length * 2, length + len)];
			System.arraycopy(buffer, 0, grown, 0, length);
			buffer = grown;
		}
		System.arraycopy(data, 0, buffer, length, len);
		length += len;
	}

	public int getDataLen() {
		return length;
	}

	/**
	 * Moves the oldest len bytes (at most as many as are queued) into the start of dest and
	 * removes them from the queue.
	 */
	public void getData(byte[] dest, int len) {
		int count = Math.min(len, length);
		System.arraycopy(buffer, 0, dest, 0, count);
		System.arraycopy(buffer, count, buffer, 0, length - count);
		length -= count;
	}
}
