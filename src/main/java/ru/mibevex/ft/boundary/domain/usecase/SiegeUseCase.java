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
     * nowMs comes from the caller, so it must be on the same clock as deathCdEndsAt and
     * bossCdEndsAt.
     */
    boolean clearAttackCooldown(long nowMs);

    boolean attack(MapActor target);

    /**
     * attackStructure targets a structure by position, not by actor like attack.
     */
    boolean attackStructure(int position);

    void battleClosed();

    boolean revive(long nowMs);

    int clampX(int x);

    /**
     * attackerUnion is a String while defenderUnion is an int, so keep the argument types in this
     * order.
     */
    void onRank(int siegeId, String attackerUnion, int defenderUnion, List<SiegeRankEntry> attackers, List<SiegeRankEntry> defenders, List<SiegeGuildScore> guilds);

    void onOutcome(SiegeOutcome outcome);

    void onFighters(List<SiegeFighter> fighters);

    /**
     * onFighter also carries mapId and x, which the list form onFighters does not.
     */
    void onFighter(SiegeFighter fighter, int mapId, int x);

    void onStructures(List<SiegeStructure> structures, List<SiegeFightRecord> recent);

    void onCityOwner(String guildId, String guildName);
}
