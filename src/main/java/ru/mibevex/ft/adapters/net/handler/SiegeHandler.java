/*
 * Adapts siege packets to SiegeUseCase, with one public method per packet type. Each method maps
 * beans into domain types and makes a single use-case call. Fighter lists, single fighter updates,
 * structures with fight records, rankings, the siege outcome and the city owner are forwarded.
 * Fight-info packets are accepted and dropped. Private helpers map rank entries and guild scores
 * and turn string NPC ids into ints.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.SiegeActorBean;
import ru.mibevex.ft.adapters.net.codec.SiegeEndMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeFightBean;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeNpcBean;
import ru.mibevex.ft.adapters.net.codec.SiegeNpcsMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeOwnerMessage;
import ru.mibevex.ft.adapters.net.codec.SiegePlayerMessage;
import ru.mibevex.ft.adapters.net.codec.SiegePlayersMessage;
import ru.mibevex.ft.adapters.net.codec.SiegeRankActorBean;
import ru.mibevex.ft.adapters.net.codec.SiegeRankGuildBean;
import ru.mibevex.ft.adapters.net.codec.SiegeRankMessage;
import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.domain.entity.SiegeFightRecord;
import ru.mibevex.ft.domain.entity.SiegeFighter;
import ru.mibevex.ft.domain.entity.SiegeGuildScore;
import ru.mibevex.ft.domain.entity.SiegeOutcome;
import ru.mibevex.ft.domain.entity.SiegeRankEntry;
import ru.mibevex.ft.domain.entity.SiegeStructure;
import ru.mibevex.ft.domain.entity.SiegeTeam;

// Пакеты осады: маппинг в доменные типы и передача в [SiegeUseCase].
public final class SiegeHandler {

    private final SiegeUseCase siege;

    public SiegeHandler(SiegeUseCase siege) {
        this.siege = siege;
    }

    public void onFighters(SiegePlayersMessage m) {
        List<SiegeFighter> out = new ArrayList<>(m.actors.size());
        // SiegeTeam.of converts the numeric team id. show equal to 1 marks the fighter as shown;
        // any other value hides it.
        for (SiegeActorBean a : m.actors)
            out.add(new SiegeFighter(a.actorId, SiegeTeam.of(a.teamId), a.con, a.hp, a.maxHp, a.show == 1));
        siege.onFighters(out);
    }

    public void onFighter(SiegePlayerMessage m) {
        // очков вклада в этом пакете нет — передаём 0
        SiegeFighter f = new SiegeFighter(m.actorId, SiegeTeam.of(m.teamId), 0, m.hp, m.maxHp, m.show == 1);
        // The death and boss cooldowns travel next to the fighter rather than inside it.
        siege.onFighter(f, m.deathCd, m.bossCd);
    }

    public void onStructures(SiegeNpcsMessage m) {
        List<SiegeStructure> structures = new ArrayList<>(m.npcs.size());
        for (SiegeNpcBean n : m.npcs)
            structures.add(new SiegeStructure(parseNpcId(n.npcId), n.hp, n.maxHp));
        List<SiegeFightRecord> fights = new ArrayList<>(m.fights.size());
        for (SiegeFightBean f : m.fights)
            fights.add(new SiegeFightRecord(f.id, f.attackerName, f.defenderName, f.winner == 0));
        siege.onStructures(structures, fights);
    }

    public void onRank(SiegeRankMessage m) {
        // Attackers and defenders go through the same entries helper, so both lists keep actor id,
        // name, contribution and level in packet order.
        siege.onRank(
            m.remainMs, m.ownerGuildName, m.days,
            entries(m.attackers), entries(m.defenders), guilds(m.guilds));
    }

    public void onOutcome(SiegeEndMessage m) {
        // mode equal to 1 becomes true; any other mode becomes false.
        siege.onOutcome(new SiegeOutcome(m.mode == 1, m.guildName));
    }

    public void onCityOwner(SiegeOwnerMessage m) {
        siege.onCityOwner(m.guildId, m.guildName);
    }

    // пакет принимается, но не обрабатывается
    public void onFightInfo(SiegeFightInfoMessage m) {}

    /**
     * Maps rank beans one to one, in order; an empty source list gives an empty list.
     */
    private static List<SiegeRankEntry> entries(List<SiegeRankActorBean> src) {
        List<SiegeRankEntry> out = new ArrayList<>(src.size());
        for (SiegeRankActorBean a : src) out.add(new SiegeRankEntry(a.actorId, a.actorName, a.con, a.level));
        return out;
    }

    private static List<SiegeGuildScore> guilds(List<SiegeRankGuildBean> src) {
        List<SiegeGuildScore> out = new ArrayList<>(src.size());
        for (SiegeRankGuildBean g : src) out.add(new SiegeGuildScore(g.name, g.score));
        return out;
    }

    /**
     * Surrounding whitespace is trimmed before parsing, so " 12 " gives 12. Text such as "abc", or
     * an empty string, raises NumberFormatException and gives 0, which looks the same as a real id
     * of 0. Only NumberFormatException is caught.
     */
    private static int parseNpcId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0; // нечисловой id → 0
        }
    }
}
