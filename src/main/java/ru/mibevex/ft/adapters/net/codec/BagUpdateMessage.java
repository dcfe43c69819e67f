package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Обновление содержимого сумки, набор {@code 500}.
 *
 * <p>Хвост предмета читается по {@link #type}: у {@link #TYPE_MAGIC} — хвост магии, у остальных — по
 * таблице предметов клиента.</p>
 */
public final class BagUpdateMessage implements IncomingMessage {

    public static final int TYPE_BAG = 0;

    public static final int TYPE_STORE = 1;

    /**
     * This is the only type whose item tails are read without the client item table.
     */
    public static final int TYPE_MAGIC = 2;

    public static final int TYPE_RELIC = 3;

    /** Тип сумки — одно из {@code TYPE_*}. */
    public int type;

    /**
     * Read as a signed short, so values above 32767 arrive negative.
     */
    public int size;

    public boolean clear;

    public int func;

    /** Предметы в порядке кадра, включая пустые ({@link BagItemBean#present()} {@code == false}). */
    public final List<BagItemBean> items = new ArrayList<>();
}
