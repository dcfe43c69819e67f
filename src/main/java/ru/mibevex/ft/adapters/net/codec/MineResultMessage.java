/*
 * Mutable holder filled by MineResultDecoder, with one public int per wire field in read order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Результат добычи руды. */
public final class MineResultMessage implements IncomingMessage {
    public int mode;
    public int times;
    public int num;
    public int crit;
}
