package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 5520: результат смены класса. */
public final class ClassChangeResultMessage implements IncomingMessage {

    /** При отсутствии поля = -1. */
    public int status;

    /**
     * 0 if the payload ended before this field.
     */
    public int job;
    public int mageId;
}
