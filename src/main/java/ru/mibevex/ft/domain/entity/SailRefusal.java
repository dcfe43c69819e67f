package ru.mibevex.ft.domain.entity;

/**
 * Коды ответа сервера; {@link #OK} — успех, остальные — причины отказа.
 */
public final class SailRefusal {

	/**
	 * These values must match the server codes exactly, since renumbering changes which refusal a
	 * reply maps to. Only 0 means success.
	 */
	public static final int OK = 0;

	/** Гильдии нет. */
	public static final int NO_GUILD = 1;

	/** Неподходящая стадия. */
	public static final int WRONG_STAGE = 2;

	/** Неверная строка. */
	public static final int BAD_ROW = 3;

	/** Вкладывать нечего. */
	public static final int NOTHING_TO_CONTRIBUTE = 4;

	/** Слишком часто. */
	public static final int TOO_OFTEN = 5;

	/** Распродано. */
	public static final int SOLD_OUT = 6;

	/** Не хватает серебра. */
	public static final int NO_SILVER = 7;

	/** Не главарь гильдии. */
	public static final int NOT_MASTER = 8;

	/** Неверная цена. */
	public static final int BAD_PRICE = 9;

	/** Билета нет. */
	public static final int NO_TICKET = 10;

	/** Не у моря. */
	public static final int NOT_COASTAL = 11;

	/** Закрыто. */
	public static final int CLOSED = 12;

	/** Неверная цель. */
	public static final int BAD_TARGET = 13;

	/** Недоступно. */
	public static final int UNAVAILABLE = 14;

	/** Мешает членство в гильдии. */
	public static final int GUILD_MEMBER = 15;

	/** Покупка закрыта. */
	public static final int PURCHASE_CLOSED = 16;

	/** Неверная скидка. */
	public static final int BAD_DISCOUNT = 17;

	/** Неверный предел продажи. */
	public static final int BAD_SALE_LIMIT = 18;

	/**
	 * The class holds only constants and is never instantiated.
	 */
	private SailRefusal() {
	}
}
