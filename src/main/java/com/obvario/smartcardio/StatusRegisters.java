package com.obvario.smartcardio;

/**
 * The Class StatusRegisters defines the status registers.
 */
final class StatusRegisters {

	/** The sequence. */
	private int sequence;

	/** The length. */
	private int length;

	/** The count. */
	private int count;

	/** The offset. */
	private int offset;

	/** The limit. */
	private int limit;

	/** The flags. */
	private int flags;

	/**
	 * Instantiates new status registers.
	 */
	public StatusRegisters() {
	}

	/**
	 * Gets the sequence.
	 *
	 * @return the sequence
	 */
	public final int getSequence() {
		// All fields start at zero. Setters store any value unchecked, and nothing keeps sequence,
		// length, count, offset and limit consistent with each other.
		return sequence;
	}

	/**
	 * Sets the sequence.
	 *
	 * @param sequence the new sequence
	 */
	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	public final int getLength() {
		return length;
	}

	/**
	 * Sets the length.
	 *
	 * @param length the new length
	 */
	public final void setLength(int length) {
		this.length = length;
	}

	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Sets the count.
	 *
	 * @param count the new count
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * Gets the offset.
	 *
	 * @return the offset
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * Sets the offset.
	 *
	 * @param offset the new offset
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public final int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit.
	 *
	 * @param limit the new limit
	 */
	public final void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Gets the flags.
	 *
	 * @return the flags
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * Sets the flags.
	 *
	 * @param flags the new flags
	 */
	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Reset.
	 */
	public final void reset() {
		// Zeroes all six fields, so a reused instance matches a freshly constructed one.
		sequence = 0;
		length = 0;
		count = 0;
		offset = 0;
		limit = 0;
		flags = 0;
	}

}
