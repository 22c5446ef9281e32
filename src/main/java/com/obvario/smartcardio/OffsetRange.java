package com.obvario.smartcardio;

/**
 * The Class OffsetRange defines an offset range.
 */
final class OffsetRange {

	/** The start offset. */
	private int startOffset;

	/** The end offset. */
	private int endOffset;

	/**
	 * Instantiates a new offset range.
	 */
	public OffsetRange() {
	}

	/**
	 * Gets the start offset.
	 *
	 * @return the start offset
	 */
	public final int getStartOffset() {
		return startOffset;
	}

	/**
	 * Sets the start offset.
	 *
	 * @param startOffset the new start offset
	 */
	public final void setStartOffset(int startOffset) {
		// Nothing checks that start does not exceed end; both are stored as given.
		this.startOffset = startOffset;
	}

	/**
	 * Gets the end offset.
	 *
	 * @return the end offset
	 */
	public final int getEndOffset() {
		return endOffset;
	}

	/**
	 * Sets the end offset.
	 *
	 * @param endOffset the new end offset
	 */
	public final void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	/**
	 * Reset.
	 */
	public final void reset() {
		// Gives the range 0..0, the same as a new instance.
		startOffset = 0;
		endOffset = 0;
	}

}
