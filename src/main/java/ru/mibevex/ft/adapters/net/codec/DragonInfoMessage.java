/*
 * Mutable holder that DragonInfoDecoder fills field by field with the five integers of a 3803
 * frame.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 3803 — статус дракона (вопросы/cd). */
public final class DragonInfoMessage implements IncomingMessage {
    public int lastTimes; public int cdTime; public int questionId; public int state; public int answerId;
}
