/*
 * Mutable result of ChapterEnteredDecoder. The chapterId field stays 0 until it is decoded.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class ChapterEnteredMessage implements IncomingMessage {

    /** Target chapter id. */
    public int chapterId;
}
