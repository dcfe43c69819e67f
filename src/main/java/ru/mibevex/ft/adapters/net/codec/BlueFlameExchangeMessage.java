package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Итог посылки {@link BlueFlameExchangeRequest}. */
public final class BlueFlameExchangeMessage implements IncomingMessage {

    /** Код ответа, от {@code 0} до {@code 9}. */
    public int status;
    public String requestId;
    public int mapId;
}
