package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Состояние подарка (протокол 3608): окно действия, текущее время
 * и таблица клеток цикла.
 */
public final class CashGiftStateMessage implements IncomingMessage {

    /**
     * The list is final and never null. It stays empty when the count is zero.
     */
    public final List<CashGiftDayBean> list = new ArrayList<>();
    public long start;
    public long end;
    public long time;
    public int day;
}
