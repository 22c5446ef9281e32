/*
 * Holds five mutable int values, each with a getter and a setter that stores any value unchecked;
 * with no reset method, a reused instance keeps its old values until each one is overwritten.
 */
package com.obvario.smartcardio;

final class RegisterSet {

	private int offset;

	private int length;

	private int checksum;

	private int flags;

	private int status;

	/**
	 * All five values start at zero, the Java default for int fields, because the constructor sets
	 * nothing.
	 */
	public RegisterSet() {

	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getLength() {
		return length;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	public final int getChecksum() {
		return checksum;
	}

	public final void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}
}
