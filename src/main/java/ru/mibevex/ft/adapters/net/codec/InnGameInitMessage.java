/*
 * Mutable holder that InnGameInitDecoder fills field by field. result is stored as read, so a
 * value outside the three RESULT_ constants passes through unchanged.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 1203. {@code result}: 1 проигрыш / 2 ничья / 3 выигрыш.
 */
public final class InnGameInitMessage implements IncomingMessage {

    public static final int RESULT_LOSE = 1;
    public static final int RESULT_DRAW = 2;
    public static final int RESULT_WIN = 3;

    public int step;
    public int result;
    public int moneyType;
    public int count;
}
