package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 2600: состояние календаря ежедневных бонусов. */
public final class DailySignMessage implements IncomingMessage {

    /** Число отметок. */
    public int signTimes;
    /** Флаг отметки. */
    public int signFlag;
}
