package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Send-mail outcome. */
public final class MailWriteResultMessage implements IncomingMessage {

    /** 0 = sent OK; any other value is a failure. */
    public static final int OK = 0;

    /**
     * Keeps the raw code, so callers can still tell failure codes apart.
     */
    public int result;

    /** True when the mail went through. */
    public boolean ok() { return result == OK; }
}
