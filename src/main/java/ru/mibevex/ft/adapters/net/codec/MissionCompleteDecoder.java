/*
 * Reads the protocol 605 payload as a single int into a MissionCompleteMessage. It never returns
 * null, does no validation, and ignores any bytes after the first four.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер ответа на сдачу миссии (протокол 605): один int — идентификатор миссии.
 */
public final class MissionCompleteDecoder implements MessageDecoder<MissionCompleteMessage> {

    public static final int PROTOCOL_ID = 605;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public MissionCompleteMessage decode(ByteReader in) {
        MissionCompleteMessage msg = new MissionCompleteMessage();
        msg.missionId = in.readInt();
        return msg;
    }
}
