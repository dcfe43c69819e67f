package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Список Капитанов гильдии. Переиспользует {@link ru.mibevex.ft.adapters.net.codec.GuildMemberMessage.Entry}.
 */
public final class GuildCaptainMessage implements IncomingMessage {

    /** Список Капитанов. */
    public final List<GuildMemberMessage.Entry> entries = new ArrayList<>();
}
