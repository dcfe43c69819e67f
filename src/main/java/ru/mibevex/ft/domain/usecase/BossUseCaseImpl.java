package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.BossUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.BossGateway;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.BossAutoAttack;
import ru.mibevex.ft.domain.entity.BossMapState;
import ru.mibevex.ft.domain.entity.BossSelfState;
import ru.mibevex.ft.domain.entity.BossVitals;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.event.BossChanged;
import ru.mibevex.ft.domain.event.BossClosed;
import ru.mibevex.ft.domain.event.BossHit;
import ru.mibevex.ft.domain.event.BossOpened;
import ru.mibevex.ft.domain.event.BossRefused;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * The boss-fight event use case: tracks the event state, whether the player is on a boss map and
 * the vitals the server sends, and decides whether joining, striking and auto-battle are allowed,
 * publishing {@link BossRefused} when a request is turned down.
 */
public final class BossUseCaseImpl implements BossUseCase {

    private static final String EVENT_OVER = "Событие «Бой с боссом» уже закончилось.";
    private static final String IN_CHAPTER = "Сначала выйдите из подземелья.";
    private static final String IN_COOLDOWN = "Вы ещё не восстановились после удара.";
    private static final String BOSS_DEAD = "Босс уже повержен.";

    private final BossGateway gateway;
    private final MapGateway maps;
    private final GameDataRepository gameData;
    private final ChapterUseCase chapters;
    private final MoveUseCase moves;
    private final MapRepository world;
    private final EventBus bus;
    private final OnlineGiftClock.Ticks ticks;

    private final BossAutoAttack auto = new BossAutoAttack();

    private BossMapState map = BossMapState.NONE;
    private BossVitals vitals = BossVitals.NONE;
    private BossSelfState self = BossSelfState.NONE;

    private boolean onBossMap;
    private int bossMapId;
    /** A strike out on the wire: held until the server answers, or we give up on it. */
    private long strikeInFlightUntilMs;

    public BossUseCaseImpl(BossGateway gateway, MapGateway maps, GameDataRepository gameData,
                           ChapterUseCase chapters, MoveUseCase moves, MapRepository world,
                           EventBus bus, OnlineGiftClock.Ticks ticks) {
        this.gateway = gateway;
        this.maps = maps;
        this.gameData = gameData;
        this.chapters = chapters;
        this.moves = moves;
        this.world = world;
        this.bus = bus;
        this.ticks = ticks;

        bus.subscribe(MapEntered.class, event -> onMapEntered(event.mapId()));
    }

    public BossUseCaseImpl(BossGateway gateway, MapGateway maps, GameDataRepository gameData,
                           ChapterUseCase chapters, MoveUseCase moves, MapRepository world,
                           EventBus bus) {
        // Without a clock, the system tick source is used.
        this(gateway, maps, gameData, chapters, moves, world, bus, OnlineGiftClock.Ticks.SYSTEM);
    }

    // --- inputs -------------------------------------------------------------------------------

    @Override
    public void onMapState(BossMapState state) {
        if (state == null) {
            return;
        }
        this.map = state;
        publish();
    }

    @Override
    public void onVitals(BossVitals snapshot) {
        if (snapshot == null) {
            return;
        }
        BossVitals before = vitals;
        vitals = snapshot;
        auto.follow(snapshot);
        // A drop in the boss's HP while we are on its map is reported as a hit.
        if (onBossMap && before.known() && snapshot.nowHp() < before.nowHp()) {
            bus.publish(new BossHit(bossMapId, before.nowHp() - snapshot.nowHp()));
        }
        publish();
    }

    @Override
    public void onSelfState(BossSelfState snapshot) {
        if (snapshot == null) {
            return;
        }
        self = snapshot;
        // The server has answered the strike in flight.
        strikeInFlightUntilMs = 0;
        auto.answered();
        publish();
    }

    @Override
    public void onMapEntered(int mapId) {
        boolean boss = gameData.bossFight(mapId) != null;
        // Moving between two boss maps only updates bossMapId and republishes without another
        // BossOpened. Moving between two ordinary maps does nothing.
        if (boss == onBossMap) {
            if (boss) {
                bossMapId = mapId;
                publish();
            }
            return;
        }
        onBossMap = boss;
        if (boss) {
            bossMapId = mapId;
            bus.publish(new BossOpened());
            publish();
            return;
        }
        // Leaving a boss map clears vitals, self state, auto-battle and the strike in flight, so
        // none of them carry over to the next boss map. Only BossClosed is published here, not
        // BossChanged.
        bossMapId = 0;
        vitals = BossVitals.NONE;
        self = BossSelfState.NONE;
        auto.reset();
        strikeInFlightUntilMs = 0;
        bus.publish(new BossClosed());
    }

    // --- intents ------------------------------------------------------------------------------

    @Override
    public void join() {
        if (!eventRunning()) {
            bus.publish(new BossRefused(EVENT_OVER));
            return;
        }
        if (chapters.open()) {
            bus.publish(new BossRefused(IN_CHAPTER));
            return;
        }
        // The boss id comes from the last map state received. Before any state arrives, it comes
        // from BossMapState.NONE.
        maps.sendTestJoinMap(map.bossId());
    }

    @Override
    public void attack() {
        // Strikes only on a boss map with known vitals; a strike still unanswered blocks new
        // ones for up to 30 seconds.
        if (!onBossMap || !vitals.known()) {
            return;
        }
        if (vitals.dead()) {
            bus.publish(new BossRefused(BOSS_DEAD));
            return;
        }
        long now = ticks.millis();
        if (now < strikeInFlightUntilMs) {
            return;
        }
        // While auto-battle is on, a strike that is not ready is skipped silently.
        if (!self.ready(now)) {
            // Auto-battle retries on its own, so only manual presses get the cooldown hint.
            if (!auto.on()) {
                bus.publish(BossRefused.inChat(IN_COOLDOWN));
            }
            return;
        }
        // The animation plays locally before the request is sent and does not wait for the server.
        swing();
        gateway.sendBossAttack();
        // If no self-state answer arrives, strikes unblock after 30 000 ms.
        strikeInFlightUntilMs = now + 30_000;
        auto.struck(now);
    }

    /**
     * Turns the player towards the boss, then plays the strike animation.
     */
    private void swing() {
        MapActor me = world.self();
        if (me == null) {
            return;
        }
        MapNpc npc = gameData.npc(bossMapId);
        // Facing is left as it is when the player and the boss share the same x.
        if (npc != null && npc.x() != me.x()) {
            me.facingLeft(npc.x() < me.x());
        }
        me.strike();
    }

    @Override
    public void auto(boolean on) {
        // Auto-battle is not switched on without a living boss on the current map.
        if (on && (!onBossMap || !vitals.known() || vitals.dead())) {
            // Publishes even when the request is refused, so listeners see auto-battle still off.
            publish();
            return;
        }
        auto.turn(on);
        publish();
    }

    @Override
    public boolean auto() {
        return auto.on();
    }

    /**
     * Walks towards the boss whenever auto-battle asks to approach it.
     */
    @Override
    public void tick(float delta) {
        if (!onBossMap) {
            return;
        }
        // Auto-battle decides whether to approach from the vitals, the self state and the current
        // time.
        if (auto.approach(vitals, self, ticks.millis())) {
            approach();
        }
    }

    private void approach() {
        MapNpc npc = gameData.npc(bossMapId);
        if (npc == null) {
            return;
        }
        moves.onNpcClick(npc);
    }

    /**
     * Sends the boost request; only on a boss map.
     */
    @Override
    public void boost() {
        if (!onBossMap) {
            return;
        }
        gateway.sendBossBoost();
    }

    @Override
    public void clearCooldown() {
        if (!onBossMap || self.ready(ticks.millis())) {
            // Nothing to clear while the strike is ready.
            return;
        }
        gateway.sendBossClearCooldown();
    }

    @Override
    public void leave() {
        if (!onBossMap) {
            return;
        }
        // Auto-battle is switched off before the exit request, so tick stops walking towards the
        // boss.
        auto.turn(false);
        gateway.sendBossExit();
        publish();
    }

    // --- reads --------------------------------------------------------------------------------

    @Override
    public BossMapState mapState() {
        return map;
    }

    @Override
    public BossVitals vitals() {
        return vitals;
    }

    @Override
    public BossSelfState self() {
        return self;
    }

    @Override
    public boolean onBossMap() {
        return onBossMap;
    }

    @Override
    public boolean eventRunning() {
        return map.active();
    }

    private void publish() {
        bus.publish(new BossChanged(map, vitals, self, onBossMap, auto.on()));
    }
}
