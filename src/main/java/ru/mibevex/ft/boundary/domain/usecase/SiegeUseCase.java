package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.SiegeBoard;
import ru.mibevex.ft.domain.entity.SiegeCosts;
import ru.mibevex.ft.domain.entity.SiegeFightRecord;
import ru.mibevex.ft.domain.entity.SiegeFighter;
import ru.mibevex.ft.domain.entity.SiegeGuildScore;
import ru.mibevex.ft.domain.entity.SiegeOutcome;
import ru.mibevex.ft.domain.entity.SiegeRankEntry;
import ru.mibevex.ft.domain.entity.SiegeStructure;
import ru.mibevex.ft.domain.entity.SiegeTeam;
import ru.mibevex.ft.domain.entity.SkillConfig;

public interface SiegeUseCase {
    void join();

    void leave();

    void viewFight(long fightId);

    FigureMark figureMark(MapActor actor);

    SiegeFighter self();

    SiegeFighter fighter(String id);

    List<SiegeFighter> fighters();

    List<SiegeRankEntry> attackers();

    List<SiegeRankEntry> defenders();

    List<SiegeGuildScore> guilds();

    List<SiegeFightRecord> fights();

    SiegeTeam myTeam();

    SiegeBoard board();

    SiegeCosts costs();

    long deathCdEndsAt();

    long bossCdEndsAt();

    SkillConfig bombSkill();

    String cityOwnerGuildId();

    String cityOwnerGuildName();

    boolean onSiegeMap();

    /**
     * gold comes from the caller and must cover the cost of clearing the cooldown.
     */
    boolean clearAttackCooldown(long gold);

    boolean attack(MapActor target);

    /**
     * attackStructure targets a structure by npc id, not by actor like attack.
     */
    boolean attackStructure(int npcId);

    void battleClosed();

    boolean revive(long gold);

    int clampX(int x);

    /**
     * ownerGuildName is a String while daysHeld is an int, so keep the argument types in this
     * order.
     */
    void onRank(int endsInMs, String ownerGuildName, int daysHeld, List<SiegeRankEntry> attackerKings, List<SiegeRankEntry> defenderKings, List<SiegeGuildScore> guildRank);

    void onOutcome(SiegeOutcome outcome);

    void onFighters(List<SiegeFighter> fighters);

    /**
     * onFighter also carries deathCdMs and bossCdMs, which the list form onFighters does not.
     */
    void onFighter(SiegeFighter fighter, int deathCdMs, int bossCdMs);

    void onStructures(List<SiegeStructure> structures, List<SiegeFightRecord> recent);

    void onCityOwner(String guildId, String guildName);
}
