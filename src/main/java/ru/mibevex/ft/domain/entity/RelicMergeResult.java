/*
 * Immutable holder for the server's merge reply: a status code plus mode, item id, roll and
 * outcome values, all stored as given.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Ответ сервера на слияние.
 */
public final class RelicMergeResult {

	/** Бросок состоялся. */
	public static final int STATUS_ROLLED = 0;
	/** Отказ. */
	public static final int STATUS_REJECTED = 1;

	private final int status;
	private final int mode;
	private final int itemId;
	private final int roll;
	private final int outcome;

	public RelicMergeResult(int status, int mode, int itemId, int roll, int outcome) {
		this.status = status;
		this.mode = mode;
		this.itemId = itemId;
		this.roll = roll;
		this.outcome = outcome;
	}

	public boolean rolled() {
		// Only STATUS_ROLLED counts as rolled, so status 1 or any other unexpected code reads as
		// not rolled.
		return status == STATUS_ROLLED;
	}

	public int status() {
		return status;
	}

	public int mode() {
		return mode;
	}

	public int itemId() {
		return itemId;
	}

	public int roll() {
		return roll;
	}

	public int outcome() {
		return outcome;
	}
}
