package ru.mibevex.ft.adapters.net.codec;

/**
 * Строка подарка за день.
 */
public final class CashGiftDayBean {

    /** День цикла. */
    public int day;
    /** Значение клетки дня. */
    public int value;
}
