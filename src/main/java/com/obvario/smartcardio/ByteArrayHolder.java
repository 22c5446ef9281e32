package com.obvario.smartcardio;

/**
 * The Class ByteArrayHolder defines a byte array holder.
 */
final class ByteArrayHolder {

	/** The data. */
	private byte[] data;

	/**
	 * Instantiates a new byte array holder.
	 */
	public ByteArrayHolder() {
	}

	/**
	 * Returns the data.
	 *
	 * @return the data
	 */
	public final byte[] getData() {
		return data;
	}

	/**
	 * Sets the data.
	 *
	 * @param data the new data
	 */
	public final void setData(byte[] data) {
		// Keeps the caller's array reference without copying, so later changes show through
		// getData. Starts as null.
		this.data = data;
	}
}
