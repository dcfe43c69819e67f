package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер входящего сообщения одного протокола. */
public interface MessageDecoder<T extends IncomingMessage> {
    int protocolId();

    T decode(ByteReader body);
}
