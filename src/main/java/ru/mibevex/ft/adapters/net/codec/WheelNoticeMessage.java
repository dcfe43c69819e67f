package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 6003: объявление колеса: {@code text:UTF} — готовая строка от сервера. */
public final class WheelNoticeMessage implements IncomingMessage {

    /**
     * The empty default is always replaced by the decoded string.
     */
    public String text = "";
}
