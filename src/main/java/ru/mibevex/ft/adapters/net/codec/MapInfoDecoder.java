/*
 * Decodes protocol 302 into a MapInfoMessage: the map id and then a counted list of actors, each
 * read by ActorInfoBean.read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class MapInfoDecoder implements MessageDecoder<MapInfoMessage> {
    public static final int PROTOCOL_ID = 302;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public MapInfoMessage decode(ByteReader in) {
        MapInfoMessage m = new MapInfoMessage();
        m.mapId = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Actors are read back to back in wire order. A count of zero or less leaves actors
            // empty.
            m.actors.add(ActorInfoBean.read(in));
        }
        return m;
    }
}
