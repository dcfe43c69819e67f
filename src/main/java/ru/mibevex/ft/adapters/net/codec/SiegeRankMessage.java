/*
 * Result of SiegeRankDecoder. The three lists are final and start empty, so a zero count gives an
 * empty list rather than null, and the guild name defaults to an empty string.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ 5106: текущий рейтинг осады. */
public final class SiegeRankMessage implements IncomingMessage {
    public int remainMs;
    public String ownerGuildName = "";
    public int days;
    public final List<SiegeRankActorBean> attackers = new ArrayList<>();
    public final List<SiegeRankActorBean> defenders = new ArrayList<>();
    public final List<SiegeRankGuildBean> guilds = new ArrayList<>();
}
