/*
 * Carries a decoded inbox update, made of a mode that says how to apply it and the mail rows it
 * applies to.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Mail inbox. */
public final class MailListMessage implements IncomingMessage {

    /** full refresh, update, remove, insert. */
    public static final int MODE_FULL = 0;
    public static final int MODE_UPDATE = 1;
    public static final int MODE_REMOVE = 2;
    public static final int MODE_NEW = 3;

    /**
     * This is the raw wire int. Decoding does not check that it matches one of the four MODE
     * constants.
     */
    public int mode;
    public final List<MailBean> mails = new ArrayList<>();
}
