/*
 * Holds the decoded crystal use result. Its fields are filled directly by
 * MaturityCrystalUseDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class MaturityCrystalUseMessage implements IncomingMessage {
    public String requestId;
    public boolean success;
    public String message;
    public int consumed;
}
