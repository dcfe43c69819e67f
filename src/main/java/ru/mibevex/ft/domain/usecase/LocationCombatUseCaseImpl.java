/*
 * Tracks combat on a location map: who is present, which target the player is auto-attacking, the
 * selected enemy's information panel, boulder and shaman-cast animations, and a server clock
 * estimate. Server messages (snapshot, update, despawn, strike, policy, labels, protection, roots,
 * boulders, casts, information) are accepted only while the map is active and their map id matches
 * the current one. tick advances the local clock and timers and then calls advanceAttack, which
 * walks toward the target and sends attack requests. Event-bus subscriptions reset or re-enter the
 * state on map and connection events, and almost every state change ends by publishing
 * LocationInformationChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.LocationCombatGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;
import ru.mibevex.ft.domain.entity.CucumberBasket;
import ru.mibevex.ft.domain.entity.LocationBoulder;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.LocationPlayerLabel;
import ru.mibevex.ft.domain.entity.LocationShamanCast;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.CucumberBasketChanged;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.LocationInformationChanged;
import ru.mibevex.ft.domain.event.LocationStrike;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.SelfMoveStarted;
import ru.mibevex.ft.domain.service.BuffTimer;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;
import ru.mibevex.ft.domain.service.WesternSpruceMine;

/** Combat availability and selected-target information for the location protocol. */
public final class LocationCombatUseCaseImpl implements LocationCombatUseCase {

    /**
     * Squared-distance threshold for melee: the avatar stops walking and attacks once the target
     * is within this radius, or within 100 while rooted.
     */
    private static final float APPROACH_RADIUS = 75f;
    private final LocationCombatGateway gateway;
    private final GameDataRepository data;
    private final EventBus bus;
    private final MapRepository maps;
    private final MoveUseCase moves;
    private final IntPredicate westCountryMap;
    private final OnlineGiftClock.Ticks buffClock;
    /** True only while a client-ordered walk toward a selected target owns the running flag. */
    private boolean orderingApproach;
    private boolean active;
    private int mapId = -1;
    /** Keyed by the entity's own server-scoped identity, never by server-local id alone. */
    private final Map<LocationKey, LocationCombatant> participants = new LinkedHashMap<>();
    /**
     * Combatants in insertion order, kept in step with participants; each add or remove on one is
     * mirrored on the other.
     */
    private final List<LocationCombatant> visible = new ArrayList<>();
    private final List<LocationCombatant> view = Collections.unmodifiableList(visible);
    /**
     * Guild string per combatant from the PvP policy; an empty string and a missing entry are
     * treated differently by the attack checks.
     */
    private final Map<LocationKey, String> guilds = new LinkedHashMap<>();
    private final List<LocationBoulder> boulders = new ArrayList<>();
    private final List<LocationBoulder> boulderView = Collections.unmodifiableList(boulders);
    /**
     * Boulders that reached impact, kept for 1200 ms after impactAt so their impact can still be
     * shown.
     */
    private final List<LocationBoulder> boulderImpacts = new ArrayList<>();
    private final List<LocationBoulder> impactView = Collections.unmodifiableList(boulderImpacts);
    private final List<LocationShamanCast> shamanCasts = new ArrayList<>();
    private final List<LocationShamanCast> shamanCastView =
            Collections.unmodifiableList(shamanCasts);
    /**
     * Server time of the last accepted shaman roster; older rosters are dropped, and it is zeroed
     * on map change and reset.
     */
    private long lastShamanSnapshot;
    private boolean policyKnown;
    private boolean peaceful;
    /** Server-scoped key of the own avatar in this location. */
    private LocationKey selfKey;
    private LocationKey autoAttackTarget;
    private LocationKey informationKey;
    private boolean informationWasInCombat;
    /**
     * The own combatant whose strike was already animated locally by advanceAttack, so strike does
     * not replay that animation.
     */
    private LocationCombatant locallyAnimatedAttacker;
    private ContinentEnemyInfo information;
    private boolean informationVisible;
    private boolean informationCollapsed;
    private boolean loadingInformation;
    /**
     * Seconds left before a pending information request is given up, counted down in tick.
     */
    private float informationWait;
    /**
     * Last server time seen; clockElapsedMillis adds local time since then to form the estimate.
     */
    private long serverClock;
    private double clockElapsedMillis;
    /**
     * Seconds until another attack request may be sent; set to 3 after each send.
     */
    private float requestCooldown;
    /**
     * Wall-clock millis when the debuff ends, or 0 when there is none; enterMap leaves it, only
     * debuff and reset change it.
     */
    private long debuffEndsAt;
    private CucumberBasket basketChange;
    /**
     * Seconds before an idle avatar may be ordered to walk toward the target again.
     */
    private float approachRetry;
    private boolean approaching;
    /**
     * Point the last approach walk was ordered to, used to detect a target that moved away.
     */
    private int approachX, approachY;
    /**
     * Count and maturity the enemy had when its information was last requested, used to spot
     * changes while a request is in flight.
     */
    private int requestedCount, requestedMaturity;
    /** Sleeping boss the player explicitly chose to start fighting. */
    private LocationKey bossStartTarget;

    public LocationCombatUseCaseImpl(LocationCombatGateway gateway, GameDataRepository data,
                                     EventBus bus, MapRepository maps, MoveUseCase moves) {
        // With this predicate no map is a PvP map, so pvpMap and every player and mine attack
        // check are false.
        this(gateway, data, bus, maps, moves, mapId -> false);
    }

    public LocationCombatUseCaseImpl(LocationCombatGateway gateway, GameDataRepository data,
                                     EventBus bus, MapRepository maps, MoveUseCase moves,
                                     IntPredicate westCountryMap) {
        this(gateway, data, bus, maps, moves, westCountryMap, BuffTimer.CLOCK);
    }

    public LocationCombatUseCaseImpl(LocationCombatGateway gateway, GameDataRepository data,
                                     EventBus bus, MapRepository maps, MoveUseCase moves,
                                     IntPredicate westCountryMap, OnlineGiftClock.Ticks buffClock) {
        this.gateway = gateway;
        this.data = data;
        this.bus = bus;
        this.maps = maps;
        this.moves = moves;
        this.westCountryMap = westCountryMap;
        this.buffClock = buffClock;

        // Both map events call enterMap; its same-id guard makes the second call for one map a
        // no-op.
        bus.subscribe(MapLoadRequested.class, event -> enterMap(event.mapId()));
        bus.subscribe(MapEntered.class, event -> enterMap(event.mapId()));
        bus.subscribe(GameServerConnecting.class, event -> reset());
        bus.subscribe(ConnectionFailed.class, event -> reset());
        // Any walk the player starts drops the pending attack and boss start, unless the walk was
        // ordered by advanceAttack itself.
        bus.subscribe(SelfMoveStarted.class, event -> {
            if (orderingApproach) return;
            autoAttackTarget = null;
            bossStartTarget = null;
            approaching = false;
        });
    }

    @Override public void enterMap(int requested) {
        // Re-entering the current map keeps all state, so repeated events for one map don't wipe
        // it.
        if (mapId == requested) return;
        cancelAttack(); clearInformation(); mapId = requested; clearShamanCasts(); basketChange = null;
        boulders.clear();
        boulderImpacts.clear();
        MapConfig map = data.map(requested);
        // Only maps whose config marks them as a location enable message handling; an unknown map
        // id leaves the use case inactive.
        active = map != null && map.location();
        participants.clear(); visible.clear(); guilds.clear(); policyKnown = false; peaceful = false;
        selfKey = null; locallyAnimatedAttacker = null; serverClock = 0L; clockElapsedMillis = 0.0;
        requestCooldown = 0f;
        // Listeners are told even when the new map is inactive so any shown panel can be hidden.
        informationChanged();
    }

    /**
     * Treats the entity list as the complete set for the map: anything absent is dropped before
     * the entries are merged by update.
     */
    @Override public void snapshot(int requested, long serverTime,
                                   List<LocationEntity> entities, LocationKey self) {
        if (!active || requested != mapId) return;
        selfKey = self;
        Set<LocationKey> present = new HashSet<>();
        for (LocationEntity entity : entities) present.add(entity.key);
        // Casts are removed only for casters that were known and are now absent; casts of
        // never-seen casters stay until their end time.
        shamanCasts.removeIf(cast -> participants.containsKey(cast.caster)
                && !present.contains(cast.caster));
        participants.keySet().retainAll(present); guilds.keySet().retainAll(present);
        visible.removeIf(combatant -> !participants.containsKey(combatant.key()));
        // The self key is set first so update can pass the own server id to each combatant.
        update(requested, serverTime, entities);
    }

    @Override public void update(int requested, long serverTime,
                                 List<LocationEntity> entities) {
        if (!active || requested != mapId) return;
        // All combatants in this batch share one frame time, the server clock after syncing.
        long frameTime = syncClock(serverTime);
        for (LocationEntity state : entities) {
            LocationCombatant current = participants.get(state.key);
            // For entities whose kind is 0 and for mine guards the avatar id is mapped through
            // avatarIdOfRole; other entities use their avatar id as sent.
            int avatar = state.kind != 0 && !WesternSpruceMine.guard(state)
                    ? state.avatarId : data.avatarIdOfRole(state.avatarId);
            // New keys get a fresh combatant appended to both collections; known keys update the
            // existing object, so references held elsewhere stay valid.
            if (current == null) {
                current = new LocationCombatant(state, avatar, frameTime);
                participants.put(state.key, current); visible.add(current);
            } else {
                current.update(state, avatar, frameTime);
            }
            // The boss fight has started on the server; the pending start request is done.
            if (state.inCombat && state.key.equals(bossStartTarget)) bossStartTarget = null;
            // Combatants learn the own server id, or an empty string before the self key is known.
            current.nativeServer(selfKey == null ? "" : selfKey.serverId);
        }
        updateShamanCasts(frameTime);
        // Reconciling after the merge lets the panel close when its target died or left.
        reconcileInformation();
        informationChanged();
    }

    @Override public void despawn(int requested, List<LocationKey> targets) {
        if (!active || requested != mapId) return;
        for (LocationKey key : targets) {
            // An unknown key makes participants.remove return null, and removing null from visible
            // changes nothing.
            visible.remove(participants.remove(key));
            guilds.remove(key);
        }
        shamanCasts.removeIf(cast -> targets.contains(cast.caster));
        reconcileInformation();
        informationChanged();
    }

    @Override public void strike(int requested, long serverTime, LocationKey attacker,
                                 LocationKey target, long damage, List<LocationEntity> entities) {
        if (!active || requested != mapId) return;
        // Positions and health from the strike message are merged first so the animation uses
        // current state.
        update(requested, serverTime, entities);
        LocationCombatant source = find(attacker);
        LocationCombatant victim = find(target);
        // A strike by the combatant already animated by advanceAttack is not animated again; the
        // event still carries the flag so listeners can tell.
        boolean own = source != locallyAnimatedAttacker;
        if (source != null && own) source.strike(victim);
        if (victim != null) victim.hit();
        bus.publish(new LocationStrike(source, victim, damage, own));
    }

    @Override public void debuff(int seconds) {
        // A positive duration sets the end time on the buff clock, so 30 seconds at millis
        // 1_000_000 ends at 1_030_000; zero or less clears it.
        debuffEndsAt = seconds <= 0 ? 0L : buffClock.millis() + seconds * 1000L;
        // A new debuff drops the attack and the information panel.
        if (seconds > 0) { cancelAttack(); clearInformation(); informationChanged(); }
    }

    @Override public void tick(float delta) {
        // Zero, negative or infinite frame deltas are ignored so the clock and timers never run
        // backwards or jump.
        if (delta <= 0f || Float.isInfinite(delta)) return;
        clockElapsedMillis += delta * 1000.0;
        // Windup is reset on all combatants first, so only bosses with a live boulder show one
        // below.
        for (LocationCombatant entity : visible) entity.boulderWindup(-1f);
        long current = estimatedServerClock();
        for (LocationBoulder boulder : boulders) {
            // A boulder past its impact time is recorded as an impact only while its boss is
            // present and alive.
            if (current >= boulder.impactAt && find(boulder.boss) != null
                    && find(boulder.boss).state().hp > 0)
                rememberImpact(boulder, current);
        }
        // Boulders past impact, or whose boss is gone or dead, are dropped; so in the loop below
        // every remaining boulder has a present boss.
        boulders.removeIf(boulder -> current >= boulder.impactAt
                || find(boulder.boss) == null || find(boulder.boss).state().hp <= 0);
        boulderImpacts.removeIf(boulder -> current >= boulder.impactAt + 1_200L);
        for (LocationBoulder boulder : boulders) {
            LocationCombatant boss = find(boulder.boss);
            if (current < boulder.launchAt) boss.face(boulder.toX);
            // Before launch the boulder supplies its own windup value; for 600 ms after launch the
            // value runs from 1 to 2, so 300 ms after launch gives 1.5; later it is -1, meaning no
            // windup.
            float shot = current < boulder.launchAt ? boulder.windup(current)
                    : current < boulder.launchAt + 600L
                    ? (current - boulder.launchAt) / 600f + 1f : -1f;
            boss.boulderWindup(shot);
        }
        for (LocationCombatant entity : visible) entity.tick(delta);
        updateShamanCasts(current);
        // Counts the attack request cooldown down to zero without going negative.
        requestCooldown = Math.max(0f, requestCooldown - Math.max(0f, delta));
        approachRetry = Math.max(0f, approachRetry - delta);
        // When a pending information request times out, it is dropped and re-sent only if the
        // enemy has changed since.
        if (loadingInformation) {
            informationWait -= delta;
            if (informationWait <= 0f) {
                loadingInformation = false; refreshInformationIfNeeded(); informationChanged();
            }
        }
        // Runs last so it sees updated positions, timers and cooldown.
        advanceAttack();
    }

    /**
     * Only sets the target and calls advanceAttack; the walk and the attack request happen there
     * and on later ticks.
     */
    @Override public void attack(LocationCombatant target) {
        // A sleeping boss that is not fighting can be targeted only when it is the boss chosen in
        // startBossFight.
        if (target != null && SleepingLocationBoss.isBoss(target.state())
                && !target.combat() && !target.key().equals(bossStartTarget)) return;
        // Rejects targets that are inactive, dead, or not the object stored under their key, and
        // those that are neither kind 1 nor an attackable player or mine.
        if (!active || target == null
                || target.state().kind != 1 && !canAttackPlayer(target.key()) && !canAttackMine(target)
                || participants.get(target.key()) != target || target.state().hp <= 0) return;
        // Switching targets stops the walk toward the previous one.
        if (!target.key().equals(autoAttackTarget)) stopApproach();
        if (!target.key().equals(bossStartTarget)) bossStartTarget = null;
        autoAttackTarget = target.key();
        advanceAttack();
    }

    /** Re-targets each cycle so a moving enemy can be approached without manual clicks. */
    private void advanceAttack() {
        if (autoAttackTarget == null) return;
        MapActor self = maps.self();
        LocationCombatant target = find(autoAttackTarget);
        LocationCombatant ownAvatar = self == null ? null : player(self.actorId());
        // Leaving the map or losing the own actor cancels the attack outright, while the checks
        // below only stop the walk and keep the target.
        if (!active || self == null || maps.currentMapId() != mapId) { cancelAttack(); return; }
        // Stop approaching once the target is no longer attackable or the own avatar is dead.
        if (target == null || target.state().hp <= 0
                || target.state().kind == 0 && !canAttackPlayer(target.key())
                || WesternSpruceMine.guildTarget(target.state()) && !canAttackMine(target)
                || ownAvatar != null && ownAvatar.state().hp <= 0) {
            stopApproach();
            return;
        }
        if (SleepingLocationBoss.isBoss(target.state()) && !target.combat()
                && !target.key().equals(bossStartTarget)) { stopApproach(); return; }
        // Example: dx 60 and dy 50 give 6100, above 75 squared (5625), so the avatar walks;
        // rooted, the limit is 10000 and it attacks.
        float dx = target.x() - self.x(), dy = target.y() - self.y();
        // A rooted avatar may attack from a little further away.
        float radius = ownAvatar != null && ownAvatar.rootRemaining() > 0f ? 100f : APPROACH_RADIUS;
        if (dx * dx + dy * dy > radius * radius) {
            // A rooted avatar out of range cannot walk, so it just waits with the target kept.
            if (ownAvatar != null && ownAvatar.rootRemaining() > 0f) return;
            // Order a new walk when idle after the retry delay, or when the target has moved
            // noticeably away from the spot the last walk was ordered to.
            if ((!approaching || !self.running()) && approachRetry <= 0f
                    || approaching && Math.abs(target.x() - approachX) + Math.abs(target.y() - approachY) > 50) {
                approachX = target.x(); approachY = target.y(); approaching = true;
                approachRetry = 1f;
                orderingApproach = true;
                // The finally clears the guard even if the walk call throws, so later player walks
                // still cancel attacks.
                try { moves.onMapClick(approachX, approachY); } finally { orderingApproach = false; }
            }
            return;
        }
        // In range: stop walking before attacking.
        if (approaching || self.running()) moves.stopWalk();
        approaching = false;
        // While the cooldown runs the avatar stays in range but sends nothing.
        if (requestCooldown > 0f) return;
        requestCooldown = 3f;
        // The own avatar is animated at once, and remembered so the server's echo of the strike is
        // not animated twice.
        if (ownAvatar != null) {
            ownAvatar.strike(target);
            self.strike();
            self.facingLeft(ownAvatar.facingLeft());
            locallyAnimatedAttacker = ownAvatar;
        }
        // The request carries the target's server id and its server-local id.
        gateway.sendLocationAttack(target.key().serverId, target.key().id);
    }

    /**
     * Drops both the auto-attack target and the pending boss start, then stops any walk.
     */
    @Override public void cancelAttack() { autoAttackTarget = null; bossStartTarget = null; stopApproach(); }

    private void stopApproach() {
        // Only a walk this use case ordered is stopped.
        if (approaching) moves.stopWalk();
        approaching = false;
        approachRetry = 0f;
    }

    @Override public LocationKey autoAttackTarget() { return autoAttackTarget; }
    @Override public List<LocationCombatant> entities() { return view; }
    @Override public void onCucumberBasket(CucumberBasket next) {
        if (!active || next == null || next.mapId != mapId) return;
        // Ignore older or repeated basket changes.
        if (basketChange != null && (next.serverTime < basketChange.serverTime
                || next.sameChange(basketChange))) return;
        basketChange = next; bus.publish(new CucumberBasketChanged(next));
    }
    @Override public CucumberBasket cucumberBasket() {
        // Returns null when there is no basket, its id is empty or its count is zero or below.
        return basketChange == null || basketChange.id.isEmpty() || basketChange.count <= 0
                ? null : basketChange;
    }
    @Override public LocationCombatant find(LocationKey key) { return participants.get(key); }
    @Override public LocationCombatant player(String id) {
        if (selfKey == null) return null;
        // Builds a key on the own server with the given id, so only players of the own server are
        // found, and only kind-0 combatants are returned.
        LocationCombatant own = find(new LocationKey(selfKey.serverId, id));
        return own == null || own.state().kind != 0 ? null : own;
    }
    @Override public boolean active() { return active; }
    @Override public boolean pvpMap() { return active && westCountryMap.test(mapId); }
    /** @return Seconds left on the debuff, measured on the wall clock. */
    @Override public float debuffRemaining() {
        // Example: 2500 ms left gives 2.5; once the end time has passed the result is 0 rather
        // than negative.
        return debuffEndsAt == 0L ? 0f : Math.max(0L, debuffEndsAt - buffClock.millis()) / 1_000f;
    }

    @Override public void onPvpPolicy(int requested, boolean isPeaceful, Map<LocationKey, String> data) {
        // Accepted only on PvP maps; guild entries are merged, never cleared, until a map change
        // or reset.
        if (!pvpMap() || requested != mapId) return;
        policyKnown = true; peaceful = isPeaceful; guilds.putAll(data);
        reconcileInformation(); informationChanged();
    }

    /** Applies player labels to already visible player avatars. */
    @Override public void onPlayerLabels(int requested, Map<LocationKey, LocationPlayerLabel> data) {
        if (!active || requested != mapId) return;
        for (Map.Entry<LocationKey, LocationPlayerLabel> row : data.entrySet()) {
            // Only player combatants take labels.
            LocationCombatant player = find(row.getKey());
            if (player != null && player.state().kind == 0) player.label(row.getValue());
        }
    }

    /**
     * A mine target needs a PvP map with known policy, a live self with a non-empty guild, and a
     * target guild of the form "x/y" with text on both sides of the first slash. Example: self
     * server "a" with guild "Oaks" gives "a/Oaks"; a target labelled "a/Oaks" is refused, "b/Oaks"
     * is allowed.
     */
    @Override public boolean canAttackMine(LocationCombatant target) {
        return target != null && WesternSpruceMine.guildTarget(target.state())
                && pvpMap() && policyKnown && target.state().hp > 0
                && find(target.key()) == target && find(selfKey) != null && find(selfKey).state().hp > 0
                && guilds.get(selfKey) != null && !guilds.get(selfKey).isEmpty()
                && guilds.get(target.key()) != null
                && guilds.get(target.key()).indexOf('/') > 0
                && guilds.get(target.key()).indexOf('/') < guilds.get(target.key()).length() - 1
                && !(selfKey.serverId + "/" + guilds.get(selfKey)).equals(guilds.get(target.key()));
    }

    /**
     * Both sides must be live kind-0 combatants with guild entries, the target must have no
     * arrival protection left, and the map must not be peaceful. Players on the same server with
     * the same non-empty guild cannot attack each other; the same guild name on different servers
     * can.
     */
    private boolean canAttackPlayer(LocationKey targetKey) {
        LocationCombatant own = find(selfKey), target = find(targetKey);
        return pvpMap() && policyKnown && !peaceful && selfKey != null
                && !selfKey.equals(targetKey) && own != null && own.state().kind == 0 && own.state().hp > 0
                && target != null && target.state().kind == 0 && target.state().hp > 0
                && !(target.protectionRemaining() > 0f) && guilds.containsKey(selfKey)
                && guilds.containsKey(targetKey) && !(selfKey.serverId.equals(targetKey.serverId)
                && !guilds.get(selfKey).isEmpty() && !guilds.get(targetKey).isEmpty()
                && guilds.get(selfKey).equals(guilds.get(targetKey)));
    }
    @Override public void onArrivalProtection(int requested, long mapTime, Map<LocationKey, Long> data) {
        if (!active || requested != mapId) return;
        // Protection end times are read against the synced server clock.
        long now = syncClock(mapTime);
        for (Map.Entry<LocationKey, Long> row : data.entrySet()) {
            LocationCombatant target = find(row.getKey());
            if (target != null && target.state().kind == 0) target.arrivalProtection(row.getValue(), now);
        }
        // Protection can make the shown player unattackable, which closes the panel.
        reconcileInformation(); informationChanged();
    }
    @Override public void onRoots(int requested, long mapTime, Map<LocationKey, Long> data) {
        if (!active || requested != mapId) return;
        long now = syncClock(mapTime);
        for (Map.Entry<LocationKey, Long> row : data.entrySet()) {
            LocationCombatant target = find(row.getKey());
            if (target == null || target.state().kind != 0) continue;
            target.roots(row.getValue(), now);
            if (row.getKey().equals(selfKey)) {
                // The own root is passed to movement even when zero, so an expired root releases
                // it; an active root also ends the approach state.
                moves.root(target.rootRemaining(), target.state().x, target.state().y);
                if (target.rootRemaining() > 0f) approaching = false;
            } else if (selfKey != null && row.getKey().serverId.equals(selfKey.serverId)
                    && target.rootRemaining() > 0f) {
                // Pin a rooted player of the own server to its reported position.
                moves.onActorPosition(row.getKey().id, target.state().x, target.state().y);
            }
        }
    }
    /**
     * Clicking the current player target while still attackable just advances the attack; any
     * other click clears the panel and, if the player is attackable, selects and attacks it.
     */
    private void onPlayerClick(LocationCombatant player) {
        if (player.key().equals(autoAttackTarget) && canAttackPlayer(player.key())) advanceAttack();
        else { clearInformation(); if (canAttackPlayer(player.key())) { informationKey = player.key(); informationWasInCombat = find(selfKey).combat(); attack(player); } informationChanged(); }
    }

    @Override public void onEnemyClick(LocationKey entityKey) {
        LocationCombatant target = find(entityKey);
        // Mine guards are handled first and only ever attacked, never shown in the panel.
        if (target != null && WesternSpruceMine.guildTarget(target.state())) {
            if (canAttackMine(target)) {
                clearInformation();
                attack(target);
                informationChanged();
            }
            return;
        }
        if (active && target != null && target.state().kind == 0) { onPlayerClick(target); return; }
        if (!active || target == null || target.state().kind != 1 || target.state().hp <= 0) return;
        if (SleepingLocationBoss.isBoss(target.state())) {
            // A boss that is already fighting is attacked directly.
            if (target.combat()) {
                clearInformation(); informationKey = entityKey; attack(target);
                informationChanged(); return;
            }
            // A second click on a sleeping boss already shown does nothing; starting it needs
            // startBossFight.
            if (informationVisible && entityKey.equals(informationKey)) return;
        }
        // Clicking the enemy whose information is shown attacks it.
        if (informationVisible && entityKey.equals(informationKey)) {
            if (!entityKey.equals(autoAttackTarget)) attack(target);
            return;
        }
        // Read before the panel changes, so an existing attack carries over to the new enemy.
        boolean attacking = autoAttackTarget != null;
        informationKey = entityKey; information = null; informationVisible = true;
        LocationCombatant own = find(selfKey);
        // Records whether the player was already fighting so reconcileInformation can close the
        // panel when the fight ends.
        informationWasInCombat = own != null && own.combat();
        requestInformation(target.state());
        // Attack right away when already attacking or with the panel collapsed;
        // sleeping bosses wait for startBossFight.
        if ((attacking || informationCollapsed) && !SleepingLocationBoss.isBoss(target.state()))
            attack(target);
        informationChanged();
    }

    /** Begins the sleeping boss through the ordinary client target-attack path. */
    @Override public void startBossFight() {
        LocationCombatant boss = find(informationKey);
        if (boss == null || !informationVisible || !SleepingLocationBoss.isBoss(boss.state())
                || boss.state().moveState == 4) return;
        bossStartTarget = boss.key();
        attack(boss);
        closeInformation();
    }

    private void requestInformation(LocationEntity enemy) {
        // Remembers the enemy's count and maturity at request time and allows 6 seconds for the
        // answer.
        loadingInformation = true; informationWait = 6f; requestedCount = enemy.count;
        requestedMaturity = enemy.maturityPermille; gateway.requestLocationInformation(enemy.key);
    }
    @Override public void closeInformation() {
        informationVisible = false; loadingInformation = false; information = null; informationChanged();
    }

    @Override public void collapseInformation(boolean next) {
        if (informationCollapsed == next) return;
        informationCollapsed = next; informationChanged();
    }

    /**
     * Clears the panel when either side is missing or dead, a shown player became unattackable, or
     * the player left a fight they were in.
     */
    private void reconcileInformation() {
        if (informationKey == null) return;
        LocationCombatant own = find(selfKey), target = find(informationKey);
        if (own == null || target == null || target.state().hp <= 0 || own.state().hp <= 0
                || target.state().kind == 0 && !canAttackPlayer(target.key())) { clearInformation(); return; }
        if (own.combat()) informationWasInCombat = true;
        else if (informationWasInCombat) { clearInformation(); return; }
        // Close the panel once the boss fight has started.
        if (SleepingLocationBoss.isBoss(target.state()) && target.combat() && informationVisible) closeInformation();
        // Keeps loaded information in step with the live entity between answers.
        if (information != null) information = information.withEntity(target.state());
        refreshInformationIfNeeded();
    }

    private void refreshInformationIfNeeded() {
        LocationCombatant current = find(informationKey);
        // Does nothing while hidden, while a request is pending, or when the enemy is gone.
        if (!informationVisible || loadingInformation || current == null) return;
        LocationEntity enemy = current.state();
        // Request again when the enemy changed since the last request.
        if (enemy.count != requestedCount || enemy.maturityPermille != requestedMaturity)
            requestInformation(enemy);
    }

    @Override public void onInformation(ContinentEnemyInfo next) {
        LocationCombatant current = find(informationKey);
        // Answers for another map, another enemy or a hidden panel are dropped.
        if (!informationVisible || current == null || next.mapId != mapId
                || !current.key().equals(next.key)) return;
        LocationEntity entity = current.state();
        // The enemy changed while the request was in flight and the answer doesn't match its
        // newer state: keep that state and request again.
        boolean deltaArrivedDuringRequest = entity.count != requestedCount
                || entity.maturityPermille != requestedMaturity;
        boolean stillDifferentFromDelta = next.count != entity.count
                || next.maturityPermille != entity.maturityPermille;
        boolean changedDuringRequest = deltaArrivedDuringRequest && stillDifferentFromDelta;
        information = changedDuringRequest ? next.withEntity(entity) : next;
        if (!changedDuringRequest) {
            // Apply the loaded information to the live combatant.
            current.update(entity.withInformation(next), current.avatarId(), estimatedServerClock());
        }
        // The answer's values become the baseline for the next change check.
        requestedCount = next.count; requestedMaturity = next.maturityPermille;
        loadingInformation = false; if (changedDuringRequest) refreshInformationIfNeeded();
        informationChanged();
    }

    /**
     * Server time of the last sync plus local time elapsed since then.
     */
    private long estimatedServerClock() { return serverClock + (long) clockElapsedMillis; }
    @Override public long serverTime() { return estimatedServerClock(); }
    @Override public List<LocationBoulder> boulders() { return boulderView; }
    @Override public List<LocationBoulder> boulderImpacts() { return impactView; }
    private void rememberImpact(LocationBoulder boulder, long now) {
        // Only records impacts within their 1200 ms display window and ignores a boulder id
        // already recorded.
        if (now < boulder.impactAt || now >= boulder.impactAt + 1_200L) return;
        for (LocationBoulder previous : boulderImpacts)
            if (previous.id.equals(boulder.id)) return;
        boulderImpacts.add(boulder);
    }
    @Override public void onBoulders(int requested, long serverTime, List<LocationBoulder> next) {
        if (!active || requested != mapId) return;
        syncClock(serverTime);
        // Windup is cleared here; tick sets it again for the boulders in the new roster.
        for (LocationCombatant entity : visible) entity.boulderWindup(-1f);
        // A boulder missing from the new roster counts as landed, if its boss is still present and
        // alive.
        for (LocationBoulder previous : boulders) {
            boolean stillActive = false;
            for (LocationBoulder current : next) if (current.id.equals(previous.id)) stillActive = true;
            if (!stillActive && find(previous.boss) != null && find(previous.boss).state().hp > 0)
                rememberImpact(previous, estimatedServerClock());
        }
        // The roster is the complete per-map active set; an omitted id is already expired.
        boulders.clear(); boulders.addAll(next);
    }
    @Override public List<LocationShamanCast> shamanCasts() { return shamanCastView; }
    @Override public void onShamanCasts(int requested, long serverTime,
                                         List<LocationShamanCast> next) {
        // A roster older than the last accepted one is ignored; an equal time is accepted.
        if (!active || requested != mapId || serverTime < lastShamanSnapshot) return;
        lastShamanSnapshot = serverTime;
        shamanCasts.clear(); shamanCasts.addAll(next);
        updateShamanCasts(syncClock(serverTime));
    }
    /** Drops finished shaman casts and updates the casters' animation phase. */
    private void updateShamanCasts(long now) {
        // Combatants with avatar id 200_045 have their cast phase cleared first, so only active
        // casters show one.
        for (LocationCombatant entity : visible)
            if (entity.avatarId() == 200_045) entity.shamanCastPhase(-1f);
        // Removes ended casts and casts whose caster is known but dead or no longer has avatar id
        // 200_045; unknown casters are left in place and skipped below.
        shamanCasts.removeIf(cast -> now >= cast.endsAt || find(cast.caster) != null
                && (find(cast.caster).state().hp <= 0
                || find(cast.caster).avatarId() != 200_045));
        for (LocationShamanCast cast : shamanCasts) {
            LocationCombatant caster = find(cast.caster);
            if (caster == null || cast.targets.isEmpty()) continue;
            float phase = cast.phase(now);
            // A negative phase means the cast shows nothing at this time.
            if (phase < 0f) continue;
            LocationShamanCast.Target first = cast.targets.get(0);
            LocationCombatant target = find(first.key);
            // The caster faces its first target's live position, or the position stored in the
            // cast when that target isn't present.
            caster.face(target == null ? first.x : target.x());
            caster.shamanCastPhase(phase);
        }
    }
    private void clearShamanCasts() { shamanCasts.clear(); lastShamanSnapshot = 0; }
    private long syncClock(long serverTime) {
        // The clock never goes back: with 10_000 synced and 250 ms elapsed the estimate is 10_250,
        // so a message at 10_100 keeps 10_250; the elapsed time restarts at zero.
        serverClock = Math.max(serverTime, estimatedServerClock()); clockElapsedMillis = 0;
        return serverClock;
    }

    private void clearInformation() {
        informationKey = null;
        information = null;
        informationVisible = false;
        loadingInformation = false;
        informationWasInCombat = false;
    }

    @Override public LocationKey selectedKey() { return informationKey; }
    @Override public LocationCombatant selectedEnemy() { return find(informationKey); }
    @Override public ContinentEnemyInfo information() { return information; } @Override public boolean informationVisible() { return informationVisible; } @Override public boolean informationCollapsed() { return informationCollapsed; }
    @Override public boolean loadingInformation() { return loadingInformation; }
    @Override public int currentMap() { return mapId; }
    @Override public long attackRemainingMillis(LocationKey key) {
        // For the own key the remaining request cooldown is reported, so 1.25 s gives 1250;
        // otherwise the combatant's remaining value in millis, or 0 when unknown.
        if (key != null && key.equals(selfKey) && requestCooldown > 0f)
            return Math.round(requestCooldown * 1000.0);
        LocationCombatant target = find(key);
        return target == null ? 0L : Math.round(target.remaining() * 1000.0);
    }

    @Override public void reset() {
        // Releases any root on the movement side first, then clears all map, combat, debuff and
        // clock state and marks the use case inactive.
        moves.root(0f, 0, 0); cancelAttack(); clearInformation(); participants.clear(); visible.clear();
        guilds.clear(); policyKnown = false; peaceful = false; selfKey = null;
        locallyAnimatedAttacker = null; active = false; mapId = -1; clearShamanCasts();
        basketChange = null; boulders.clear(); boulderImpacts.clear(); requestCooldown = 0f;
        debuffEndsAt = 0L; serverClock = 0L; clockElapsedMillis = 0.0; informationChanged();
    }

    private void informationChanged() { bus.publish(new LocationInformationChanged()); }
}
