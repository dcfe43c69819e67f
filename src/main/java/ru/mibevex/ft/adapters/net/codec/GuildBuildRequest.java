/*
 * Outgoing protocol 1503 request carrying a name string and an icon int, which encode writes in
 * that order with no checks on either value.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос на создание гильдии (protocol 1503). Тело: String name, int icon.
 */
public final class GuildBuildRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1503;

    private final String name;
    private final int icon;

    public GuildBuildRequest(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Order matters: the body is the name string followed by the icon int.
        out.writeUTF(name);
        out.writeInt(icon);
    }
}
