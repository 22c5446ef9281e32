package com.obvario.smartcardio;

/**
 * The Class CounterState defines a counter state.
 */
final class CounterState {

	/** The pending. */
	private int pending;

	/** The retries. */
	private int retries;

	/** The remaining. */
	private int remaining;

	/** The total. */
	private int total;

	/** The limit. */
	private int limit;

	/** The reserved. */
	private int reserved;

	/**
	 * Instantiates a new counter state.
	 */
	public CounterState() {
	}

	/**
	 * Gets the pending.
	 *
	 * @return the pending
	 */
	public final int getPending() {
		// Fields start at zero, and setters store any value unchecked; no relation among pending,
		// retries, remaining, total and limit is enforced.
		return pending;
	}

	/**
	 * Sets the pending.
	 *
	 * @param pending the new pending
	 */
	public final void setPending(int pending) {
		this.pending = pending;
	}

	/**
	 * Gets the retries.
	 *
	 * @return the retries
	 */
	public final int getRetries() {
		return retries;
	}

	/**
	 * Sets the retries.
	 *
	 * @param retries the new retries
	 */
	public final void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * Gets the remaining.
	 *
	 * @return the remaining
	 */
	public final int getRemaining() {
		return remaining;
	}

	/**
	 * Sets the remaining.
	 *
	 * @param remaining the new remaining
	 */
	public final void setRemaining(int remaining) {
		this.remaining = remaining;
	}

	/**
	 * Sets the reserved.
	 *
	 * @param reserved the new reserved
	 */
	public final void setReserved(int reserved) {
		this.reserved = reserved;
	}

	/**
	 * Gets the total.
	 *
	 * @return the total
	 */
	public final int getTotal() {
		return total;
	}

	/**
	 * Sets the total.
	 *
	 * @param total the new total
	 */
	public final void setTotal(int total) {
		this.total = total;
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
	 * Decrement retries.
	 */
	public final void decrementRetries() {
		// Retries has no lower bound and goes below zero if decremented past it.
		retries--;
	}

	/**
	 * Decrement remaining.
	 */
	public final void decrementRemaining() {
		// Remaining has no lower bound and goes below zero if decremented past it.
		remaining--;
	}

	/**
	 * Reset.
	 */
	public final void reset() {
		// Clears all six fields, reserved included, back to the state of a new instance.
		pending = 0;
		retries = 0;
		remaining = 0;
		total = 0;
		limit = 0;
		reserved = 0;
	}

}
