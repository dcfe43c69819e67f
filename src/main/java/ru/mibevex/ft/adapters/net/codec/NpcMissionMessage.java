package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** NPC со своими списками пар {@code (миссия, флаг)}. */
public final class NpcMissionMessage implements IncomingMessage {
    /**
     * Keeps the order of NPCs in the frame.
     */
    public final List<NpcMissionBean> npcs = new ArrayList<>();
}
