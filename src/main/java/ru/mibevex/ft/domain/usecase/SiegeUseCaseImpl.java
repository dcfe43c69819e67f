/*
 * Keeps a client-side cache of siege state built from server frames, answers panel and map queries
 * from it, and sends the player's siege actions. Ingest methods replace or merge the cached
 * fighters, board, ranks and city owner, then publish change events on the bus so views re-read
 * the getters. The board comes from two separate frames: structures from one and owner, days and
 * end time from the other, each rebuild keeping the other's fields. Most commands go through the
 * siege gateway, but attacks go through the combat gateway. The map side derives self and team
 * from the map repository's own actor, then clamps movement and picks figure frames.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.boundary.net.DarkWorldGateway;
import ru.mibevex.ft.boundary.net.SiegeGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.SiegeBoard;
import ru.mibevex.ft.domain.entity.SiegeCosts;
import ru.mibevex.ft.domain.entity.SiegeFightRecord;
import ru.mibevex.ft.domain.entity.SiegeFighter;
import ru.mibevex.ft.domain.entity.SiegeGuildScore;
import ru.mibevex.ft.domain.entity.SiegeOutcome;
import ru.mibevex.ft.domain.entity.SiegeRankEntry;
import ru.mibevex.ft.domain.entity.SiegeStage;
import ru.mibevex.ft.domain.entity.SiegeStructure;
import ru.mibevex.ft.domain.entity.SiegeTeam;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.event.SiegeChanged;
import ru.mibevex.ft.domain.event.SiegeFighterChanged;
import ru.mibevex.ft.domain.event.SiegeFinished;
import ru.mibevex.ft.domain.event.SiegeStageAdvanced;
import ru.mibevex.ft.domain.service.SiegePlan;

/**
 * {@link SiegeUseCase} default: caches the latest fighter/board frames, owns the personal
 * cooldown end-times, guards the actions, sends them, and exposes a merged read model
 * for the panel and map — with the map's movement clamp.
 */
public final class SiegeUseCaseImpl implements SiegeUseCase {

    /** Map ids of the siege fight map and its wait map. */
    public static final int MAP_SIEGE = 60_000;
    /**
     * onSiegeMap accepts either id, but figureMark reads team data only on MAP_SIEGE.
     */
    public static final int MAP_SIEGE_WAIT = 60_001;

    private final SiegeGateway gateway;
    private final DarkWorldGateway combat;
    private final MapRepository maps;
    private final GameDataRepository gameData;
    private final SiegeCosts costs;
    private final EventBus bus;

    /**
     * Keyed by actorId; a LinkedHashMap keeps first-arrival order, and re-putting an existing key
     * keeps its slot.
     */
    private final Map<String, SiegeFighter> fighters = new LinkedHashMap<>();

    /**
     * Replaced, never mutated: onStructures and onRank each build a new board that carries over
     * the other's fields.
     */
    private SiegeBoard board = SiegeBoard.empty();
    private List<SiegeFightRecord> fights = Collections.emptyList();
    private List<SiegeRankEntry> attackers = Collections.emptyList();
    private List<SiegeRankEntry> defenders = Collections.emptyList();
    private List<SiegeGuildScore> guilds = Collections.emptyList();
    /**
     * An empty string stands for no owner; lord() rejects empty guild ids, so an empty owner never
     * matches anyone.
     */
    private String cityOwnerGuildId = "";
    private String cityOwnerGuildName = "";
    /**
     * Wall-clock end times in ms, with 0 meaning no cooldown; only frames about the local fighter
     * change them.
     */
    private long deathCdEndsAt;
    private long bossCdEndsAt;
    /** npcId of the structure we last announced as the live target — powers the stage-advanced event. */
    private int lastTargetNpcId;

    public SiegeUseCaseImpl(SiegeGateway gateway, DarkWorldGateway combat, MapRepository maps,
            GameDataRepository gameData, SiegeCosts costs, EventBus bus) {
        this.gateway = gateway;
        this.combat = combat;
        this.maps = maps;
        this.gameData = gameData;
        // A null costs argument falls back to NONE, so later reads of costs never hit null.
        this.costs = costs != null ? costs : SiegeCosts.NONE;
        this.bus = bus;
    }

    // ---- ingest ------------------------------------------------------------------------------

    @Override
    public void onFighters(List<SiegeFighter> next) {
        // Full replacement: fighters missing from the new list are dropped, and a null list leaves
        // the cache empty.
        fighters.clear();
        if (next != null) {
            for (SiegeFighter fighter : next) {
                fighters.put(fighter.actorId(), fighter);
            }
        }
        bus.publish(SiegeChanged.INSTANCE);
    }

    @Override
    public void onFighter(SiegeFighter fighter, int deathCdMs, int bossCdMs) {
        if (fighter == null) {
            return;
        }
        // A known fighter keeps its cached entry and only has its state fields refreshed.
        SiegeFighter prev = fighters.get(fighter.actorId());
        // A fighter not yet cached is stored exactly as received.
        SiegeFighter merged = prev == null ? fighter
                : prev.withState(fighter.team(), fighter.hp(), fighter.maxHp(), fighter.visible());
        fighters.put(merged.actorId(), merged);
        boolean self = isSelf(merged.actorId());
        if (self) {
            long now = System.currentTimeMillis();
            // Relative cooldowns become absolute times, e.g. deathCdMs 5000 at now 1,000,000 gives
            // 1,005,000, while 0 or a negative value clears the cooldown to 0.
            deathCdEndsAt = deathCdMs > 0 ? now + deathCdMs : 0L;
            bossCdEndsAt = bossCdMs > 0 ? now + bossCdMs : 0L;
        }
        // The fighter-specific event goes out before the general change event.
        bus.publish(new SiegeFighterChanged(merged, self));
        bus.publish(SiegeChanged.INSTANCE);
    }

    @Override
    public void onStructures(List<SiegeStructure> structures, List<SiegeFightRecord> records) {
        board = new SiegeBoard(structures, board.ownerGuildName(), board.daysHeld(), board.endsAt());
        fights = records == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(records));
        // Must run after board is replaced, because announceStage reads the new board's target.
        announceStage();
        bus.publish(SiegeChanged.INSTANCE);
    }

    @Override
    public void onRank(int endsInMs, String ownerGuildName, int daysHeld,
            List<SiegeRankEntry> attackerKings, List<SiegeRankEntry> defenderKings,
            List<SiegeGuildScore> guildRank) {
        // Example: endsInMs 60000 at now 1,000,000 stores 1,060,000, while a non-positive value
        // stores 0.
        long endsAt = endsInMs > 0 ? System.currentTimeMillis() + endsInMs : 0L;
        board = new SiegeBoard(board.structures(), ownerGuildName, daysHeld, endsAt);
        attackers = copy(attackerKings);
        defenders = copy(defenderKings);
        guilds = guildRank == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(guildRank));
        bus.publish(SiegeChanged.INSTANCE);
    }

    @Override
    public void onOutcome(SiegeOutcome outcome) {
        // The outcome is not cached; it is only forwarded to listeners.
        bus.publish(new SiegeFinished(outcome));
    }

    @Override
    public void onCityOwner(String guildId, String guildName) {
        cityOwnerGuildId = guildId != null ? guildId : "";
        cityOwnerGuildName = guildName != null ? guildName : "";
        bus.publish(SiegeChanged.INSTANCE);
    }

    // ---- commands ----------------------------------------------------------------------------

    @Override
    public void join() {
        gateway.sendSiegeJoin();
    }

    @Override
    public void leave() {
        gateway.sendSiegeLeave();
    }

    @Override
    public boolean revive(long gold) {
        // Refuses without sending when no death cooldown is recorded or the gold can't cover the
        // cost. The end time is not compared to the clock, so an elapsed cooldown still passes
        // until a self frame clears it.
        if (deathCdEndsAt <= 0 || !SiegePlan.affordable(gold, costs.clearDeathCdGold())) {
            return false;
        }
        gateway.sendSiegeRevive();
        return true;
    }

    @Override
    public boolean clearAttackCooldown(long gold) {
        // Same guard as revive, using the attack cooldown and its own price.
        if (bossCdEndsAt <= 0 || !SiegePlan.affordable(gold, costs.clearBossCdGold())) {
            return false;
        }
        gateway.sendSiegeClearAttackCooldown();
        return true;
    }

    @Override
    public void battleClosed() {
        gateway.sendSiegeBattleClosed();
    }

    @Override
    public boolean attack(MapActor target) {
        // A null target or the local player's own actor is rejected.
        if (target == null || isSelf(target.actorId())) {
            return false;
        }
        SiegeFighter me = self();
        // Only a cached fighter that is hidden is blocked; a player with no fighter entry may
        // still attack.
        if (me != null && !me.visible()) {
            return false; // hidden fighters can't attack
        }
        combat.sendSiegeAttack(target.actorId());
        return true;
    }

    @Override
    public boolean attackStructure(int npcId) {
        SiegeFighter me = self();
        if (me != null && !me.visible()) {
            return false; // hidden fighters can't attack
        }
        // The structure is addressed through the same string id as actors, e.g. npcId 42 is sent
        // as "42".
        combat.sendSiegeAttack(String.valueOf(npcId));
        return true;
    }

    @Override
    public void viewFight(long fightId) {
        gateway.sendSiegeFightView(fightId);
    }

    // ---- map ---------------------------------------------------------------------------------

    @Override
    public boolean onSiegeMap() {
        int map = maps.currentMapId();
        return map == MAP_SIEGE || map == MAP_SIEGE_WAIT;
    }

    @Override
    public int clampX(int targetX) {
        // The leash only applies on the siege maps.
        if (!onSiegeMap() || gameData == null) {
            return targetX;
        }
        // Without a known team there is no leash, so the move passes unchanged.
        SiegeTeam myTeam = myTeam();
        if (myTeam == null) {
            return targetX;
        }
        SiegeFighter me = self();
        if (me != null && !me.visible()) {
            // Hidden fighters aren't leashed.
            return targetX;
        }
        // Attackers are clamped against the live target structure's x and its avatar's left width.
        // Defenders are clamped against NPC 30005's x and its avatar's right width.
        if (myTeam == SiegeTeam.ATTACK) {
            SiegeStructure cur = board().target();
            // No live target leaves attackers free to move.
            if (cur == null) {
                return targetX;
            }
            MapNpc building = gameData.npc(cur.npcId());
            AvatarConfig avatar = building != null ? gameData.avatar(building.avatarId()) : null;
            // Missing NPC or avatar data disables the clamp rather than failing.
            if (building == null || avatar == null) {
                return targetX;
            }
            return SiegePlan.clampAttacker(targetX,
                    building.x(), avatar.leftWidth());
        }
        MapNpc gate = gameData.npc(30005);
        AvatarConfig avatar = gate != null ? gameData.avatar(gate.avatarId()) : null;
        if (gate == null || avatar == null) {
            return targetX;
        }
        return SiegePlan.clampDefender(targetX, gate.x(), avatar.rightWidth());
    }

    // ---- read model --------------------------------------------------------------------------

    @Override public SiegeBoard board() { return board; }

    @Override public List<SiegeFighter> fighters() {
        // Returns a snapshot in insertion order, so later frames don't change a list already
        // handed out.
        return Collections.unmodifiableList(new ArrayList<>(fighters.values()));
    }

    @Override public SiegeFighter fighter(String actorId) {
        return actorId == null ? null : fighters.get(actorId);
    }

    @Override public SiegeFighter self() {
        MapActor me = maps.self();
        // Null when the map has no self actor or that actor has no cached fighter entry.
        return me == null ? null : fighters.get(me.actorId());
    }

    @Override public SiegeTeam myTeam() {
        SiegeFighter me = self();
        return me == null ? null : me.team();
    }

    @Override public long deathCdEndsAt() { return deathCdEndsAt; }
    @Override public long bossCdEndsAt() { return bossCdEndsAt; }
    @Override public List<SiegeFightRecord> fights() { return fights; }
    @Override public List<SiegeRankEntry> attackers() { return attackers; }
    @Override public List<SiegeRankEntry> defenders() { return defenders; }
    @Override public List<SiegeGuildScore> guilds() { return guilds; }
    @Override public SiegeCosts costs() { return costs; }

    @Override public SkillConfig bombSkill() {
        int id = costs.bombSkillId();
        // A skill id of 0 or below means no bomb skill, and the result is then null.
        return gameData != null && id > 0 ? gameData.skill(id) : null;
    }

    @Override public String cityOwnerGuildId() { return cityOwnerGuildId; }
    @Override public String cityOwnerGuildName() { return cityOwnerGuildName; }

    @Override
    public FigureMark figureMark(MapActor actor) {
        if (actor == null) {
            return FigureMark.NONE;
        }
        boolean lord = lord(actor);
        // Team is only meaningful on the fight map: off it only the lord frame applies.
        SiegeFighter ext = maps.currentMapId() == MAP_SIEGE ? fighters.get(actor.actorId()) : null;
        if (ext == null) {
            return lord ? FigureMark.LORD : FigureMark.NONE;
        }
        // Hidden fighters are marked as such — except self.
        boolean hidden = !ext.visible() && !actor.self();
        // The final mark combines team, health fraction, hidden and lord flags.
        return FigureMark.siege(ext.team(), ext.healthFraction(), hidden, lord);
    }

    private boolean lord(MapActor actor) {
        String guild = actor.guildId();
        // Calls isEmpty directly, so actor guild ids are expected to be non-null, with "" for no
        // guild.
        return !guild.isEmpty() && guild.equals(cityOwnerGuildId);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Publishes the stage when the live target changes. */
    private void announceStage() {
        // npcId 0 stands for no target. Trace: 0 to 101 only records, 101 to 102 publishes, 102 to
        // none publishes with npcId 0, and 0 to 103 is treated as first again and stays silent.
        SiegeStructure cur = board.target();
        int npcId = cur == null ? 0 : cur.npcId();
        if (npcId == lastTargetNpcId) {
            return;
        }
        boolean first = lastTargetNpcId == 0;
        lastTargetNpcId = npcId;
        if (!first) {
            SiegeStage stage = board.stage();
            // The last argument flags whether the board's stage is CRYSTAL.
            bus.publish(new SiegeStageAdvanced(stage, npcId, stage == SiegeStage.CRYSTAL));
        }
    }

    private static List<SiegeRankEntry> copy(List<SiegeRankEntry> source) {
        // A null list becomes an empty list; otherwise the entries go into an unmodifiable copy
        // that later changes to the source can't reach.
        return source == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(source));
    }

    private boolean isSelf(String actorId) {
        MapActor me = maps.self();
        // False when the map has no self actor.
        return me != null && me.actorId().equals(actorId);
    }
}
