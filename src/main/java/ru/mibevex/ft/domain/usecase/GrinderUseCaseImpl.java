/*
 * Keeps the client-side state of the grinder mode and turns UI commands into server requests.
 * Server packets arrive through the on* methods, which replace snapshots (fighters, board, tops,
 * crowns, boost counters) and publish a change event on the bus. UI queries read those snapshots,
 * while rule decisions go to GrinderPlan and daily entry checks to GrinderDailyAccess. Bus
 * subscriptions set up in the constructor reset daily access and crowns on reconnect or actor
 * selection, and clear attacks on every map change. Heal requests are held back until the server
 * answers or stays silent long enough.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.DarkWorldGateway;
import ru.mibevex.ft.boundary.net.GrinderGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.GrinderBoard;
import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderCrown;
import ru.mibevex.ft.domain.entity.GrinderCrowns;
import ru.mibevex.ft.domain.entity.GrinderDailyState;
import ru.mibevex.ft.domain.entity.GrinderFighter;
import ru.mibevex.ft.domain.entity.GrinderOutcome;
import ru.mibevex.ft.domain.entity.GrinderRankStep;
import ru.mibevex.ft.domain.entity.GrinderTops;
import ru.mibevex.ft.domain.event.ActivityChanged;
import ru.mibevex.ft.domain.event.ActivityOpened;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GrinderAttackEnded;
import ru.mibevex.ft.domain.event.GrinderAttackStarted;
import ru.mibevex.ft.domain.event.GrinderChanged;
import ru.mibevex.ft.domain.event.GrinderDailyStateChanged;
import ru.mibevex.ft.domain.event.GrinderFinished;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.service.GrinderDailyAccess;
import ru.mibevex.ft.domain.service.GrinderPlan;

/**
 * {@link GrinderUseCase}. Тонкий: правила живут в {@link GrinderPlan}, сборка пакетов — в
 * {@link GrinderGateway} (net), эта часть лишь тянет сессию и UI к одной ручке.
 */
public final class GrinderUseCaseImpl implements GrinderUseCase {

    /**
     * Молчание сервера, после которого отправленное лечение считается оставшимся без ответа.
     * Таймаут считается по часам.
     */
    static final long AUTO_HEAL_SILENCE_MS = 5_000L;

    /**
     * Sends join, leave, heal, inspire, death-seen, daily-state and fight-view requests.
     */
    private final GrinderGateway gateway;
    /** Атака идёт через обычный боевой шлюз. */
    private final DarkWorldGateway combat;
    /**
     * Supplies the current map id, our own actor and actors by id; attack animation changes those
     * actors directly.
     */
    private final MapRepository maps;
    /**
     * Rank thresholds for GrinderPlan.rank; never null after construction.
     */
    private final List<GrinderRankStep> ranks;
    /**
     * GrinderCosts.NONE when the constructor was given null.
     */
    private final GrinderCosts costs;
    private final EventBus bus;
    /**
     * May be null when the shorter constructor is used; then attackers are not stopped through the
     * movement use case.
     */
    private final MoveUseCase moves;
    /**
     * Milliseconds source shared by crown aging, the protection countdown and daily access.
     */
    private final java.util.function.LongSupplier clock;
    private final GrinderDailyAccess daily;
    /** Актёры с запущенной анимацией удара. См. {@link #onAttack}. */
    private final Map<String, ru.mibevex.ft.domain.entity.MapActor> attacking = new java.util.HashMap<>();
    /** Снимок боёвки; на него опирается {@link #figureMark}. */
    private final Map<String, GrinderFighter> fighters = new LinkedHashMap<>();
    /**
     * Board, tops and crowns start as empty values, so readers never get null before the first
     * packet.
     */
    private GrinderBoard board = GrinderBoard.empty();
    private GrinderTops tops = GrinderTops.empty();
    private GrinderCrowns crownSnapshot = GrinderCrowns.empty();
    /**
     * Round and sequence of the last accepted crown snapshot; a new one needs a higher round, or
     * the same round with a higher sequence.
     */
    private long crownRound;
    private int crownSequence;
    /**
     * Highest round ended by onOutcome; snapshots of that round or earlier are ignored, so a late
     * packet cannot bring crowns back after the finish.
     */
    private long closedCrownRound;
    /**
     * Clock time the crown snapshot was taken or last trimmed; crowns() ages the snapshot from
     * this point.
     */
    private long crownReceivedAt;
    /**
     * protectionSeconds counts protectMillis down from this time.
     */
    private long fightersReceivedAt;
    /**
     * False off the grinder map and after a reconnect, until join, actor selection or entering a
     * grinder map allows snapshots again.
     */
    private boolean crownSnapshotsAllowed = true;
    private int inspireTimes;
    private int recoverTimes;
    private int waiting;
    private int rank;
    /**
     * True between an attack and its result when our hero is one of the sides; it blocks new
     * attacks and is passed to the heal rules.
     */
    private boolean fighting;
    /** Наш герой, если он только что погиб. См. {@link #onAttackResult}. */
    private ru.mibevex.ft.domain.entity.MapActor fallenSelf;
    /** Счётчик снимков боёвки: отделяет «ответ пришёл» от «пакет ещё ползёт». */
    private int fighterSnapshots;
    /** Пока лечение ушло, но итог ещё не пришёл, — повторное не посылаем. */
    private boolean autoHealAwaiting;
    /** Когда ушло лечение. Ответ сервера не адресуем, таймаут — по часам стены. */
    private long autoHealSentAtMs;
    /** {@code -1} — ответ ещё не пришёл, иначе — номер снимка боёвки, при котором он пришёл. */
    private int autoHealAnsweredAt = -1;
    /**
     * Recover counter at the moment a heal was sent; onBoost treats any different value as the
     * answer.
     */
    private int autoHealRecoverAtSend;
    /** Урон последнего удара по каждому участнику идущего боя. */
    private final Map<String, Long> fightDamage = new HashMap<>();
    /** Убыль полосы здоровья, накопленная показанными ударами с последнего снимка. */
    private final Map<String, Float> healthDrop = new HashMap<>();

    public GrinderUseCaseImpl(GrinderGateway gateway, DarkWorldGateway combat, MapRepository maps,
                              List<GrinderRankStep> ranks, GrinderCosts costs, EventBus bus) {
        // Without a movement use case, attacking actors only have their running flag cleared.
        this(gateway, combat, maps, ranks, costs, bus, null);
    }

    public GrinderUseCaseImpl(GrinderGateway gateway, DarkWorldGateway combat, MapRepository maps,
                              List<GrinderRankStep> ranks, GrinderCosts costs, EventBus bus,
                              MoveUseCase moves) {
        // The default clock is System.nanoTime in milliseconds, which is monotonic and not tied to
        // the calendar time.
        this(gateway, combat, maps, ranks, costs, bus, moves, () -> System.nanoTime() / 1_000_000L);
    }

    public GrinderUseCaseImpl(GrinderGateway gateway, DarkWorldGateway combat, MapRepository maps,
                              List<GrinderRankStep> ranks, GrinderCosts costs, EventBus bus,
                              MoveUseCase moves, java.util.function.LongSupplier clock) {
        this.gateway = gateway;
        this.combat = combat;
        this.maps = maps;
        // A null rank list becomes an empty list, so rankOf still works.
        this.ranks = ranks == null ? new java.util.ArrayList<>() : ranks;
        this.costs = costs == null ? GrinderCosts.NONE : costs;
        this.bus = bus;
        this.moves = moves;
        this.clock = clock;
        // Daily access uses the same clock as the rest of this class.
        this.daily = new GrinderDailyAccess(clock);
        // Любой новый вход сбрасывает дневное состояние.
        bus.subscribe(
                GameServerConnecting.class,
                e -> resetDaily()
        );
        // ConnectionRecovering is subscribed again below for crowns; both handlers run.
        bus.subscribe(
                ConnectionRecovering.class,
                e -> resetDaily()
        );
        bus.subscribe(
                ActorSelected.class,
                e -> resetDaily()
        );
        bus.subscribe(
                MapEntered.class,
                e -> {
                    // The connection is marked before the refresh, which sends a query only when
                    // daily.request() allows it.
                    daily.connected();
                    refreshDailyState();
                }
        );
        bus.subscribe(
                ActivityOpened.class,
                e -> refreshDailyState()
        );
        bus.subscribe(
                ActivityChanged.class,
                e -> {
                    // Only when the activity state has entry 8 is its open flag passed to daily
                    // access; the daily state is refreshed either way.
                    ActivityEntry grinder = e.state()
                            .entry(8);
                    if (grinder != null) {
                        daily.legacyOpen(grinder.open());
                    }
                    refreshDailyState();
                }
        );
        // Смена карты сбрасывает атаки и решает, принимать ли снимки корон.
        bus.subscribe(MapLoadRequested.class, e -> {
            clearAttacks();
            crownMapChanged(e.mapId());
        });
        // MapEntered also has the daily handler above; both run on the same event.
        bus.subscribe(MapEntered.class, e -> {
            clearAttacks();
            crownMapChanged(e.mapId());
        });
        // Новая сессия не должна унаследовать короны экземпляра, покинутого при reconnect.
        bus.subscribe(ConnectionRecovering.class, e -> resetCrowns(false));
        // Selecting an actor also clears the rounds, but it allows snapshots, while a reconnect
        // blocks them until join or a grinder map.
        bus.subscribe(ActorSelected.class, e -> resetCrowns(true));
    }

    @Override
    public void onFighters(List<GrinderFighter> next) {
        // The receipt time is taken first, so protectionSeconds counts from this packet.
        fightersReceivedAt = clock.getAsLong();
        // The whole map is replaced, so fighters missing from the new list disappear; the
        // LinkedHashMap keeps the packet's order.
        fighters.clear();
        for (GrinderFighter f : next) fighters.put(f.actorId(), f);
        // autoHealAwaiting compares this counter with autoHealAnsweredAt: a heal counts as settled
        // once a snapshot arrives after the boost answer.
        fighterSnapshots++;
        // Свежий снимок — свежий итог по здоровью, копить поверх старого значит считать удары дважды.
        healthDrop.clear();
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void onAttack(String attacker, String defender, long attackerDamage, long defenderDamage) {
        // fighting is set only when our hero is one side; fights between other players are only
        // animated.
        if (isSelf(attacker) || isSelf(defender)) {
            fighting = true;
        }
        // Each side's damage is kept for strikeShown; a repeated attack by the same actors
        // overwrites it.
        fightDamage.put(attacker, attackerDamage);
        fightDamage.put(defender, defenderDamage);
        // Animation runs only on the grinder map; each actor turns to the other, and startAttack
        // skips an actor that is not found.
        if (onGrinderMap()) {
            ru.mibevex.ft.domain.entity.MapActor a = maps.find(attacker),
                    d = maps.find(defender);
            startAttack(a, d);
            startAttack(d, a);
        }
        bus.publish(
                new GrinderAttackStarted(
                        attacker, defender, attackerDamage, defenderDamage
                )
        );
    }

    @Override
    public void onAttackResult(String attacker, String defender, boolean attackerDead, boolean defenderDead) {
        if (isSelf(attacker) || isSelf(defender)) {
            fighting = false;
        }
        // Our actor is remembered by identity, so figureMark hides that exact figure.
        if ((attackerDead && isSelf(attacker)) || (defenderDead && isSelf(defender))) {
            fallenSelf = maps.self();
        }
        // Бой кончился, удары больше не ползут следом.
        fightDamage.remove(attacker);
        fightDamage.remove(defender);
        endAttack(attacker);
        endAttack(defender);
        // Погибший теряет корону.
        if (attackerDead) removeCrown(attacker);
        if (defenderDead) removeCrown(defender);
        bus.publish(
                new GrinderAttackEnded(
                        attacker, defender, attackerDead, defenderDead
                )
        );
    }

    @Override
    public void onBoost(int inspire, int recover) {
        // Изменившийся счётчик лечений — ответ на отправленное лечение.
        if (autoHealAwaiting && autoHealAnsweredAt < 0 && recover != autoHealRecoverAtSend) {
            autoHealAnsweredAt = fighterSnapshots;
        }
        this.inspireTimes = inspire;
        this.recoverTimes = recover;
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void onTops(GrinderTops next) {
        this.tops = next;
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void onScore(GrinderBoard next) {
        this.board = next;
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void onOutcome(GrinderOutcome outcome) {
        // The finished round is closed so its late crown packets are rejected; max keeps the
        // closed round from moving back.
        clearAttacks();
        closedCrownRound = Math.max(closedCrownRound, crownRound);
        clearCrowns();
        bus.publish(
                new GrinderFinished(outcome)
        );
    }

    @Override
    public void onCrowns(GrinderCrowns next) {
        // Example: with round 4, sequence 2 and closed round 3, snapshots 4/2 and 3/9 are dropped,
        // while 4/3 and 5/1 are accepted. Null snapshots, and any that arrive while snapshots are
        // not allowed, are dropped too.
        if (next == null
            || !crownSnapshotsAllowed
            || next.roundId() <= closedCrownRound
            || next.roundId() < crownRound
            || (next.roundId() == crownRound && next.sequence() <= crownSequence)) return;
        crownRound = next.roundId();
        crownSequence = next.sequence();
        crownSnapshot = next;
        crownReceivedAt = clock.getAsLong();
        bus.publish(GrinderChanged.INSTANCE);
    }

    @Override
    public ru.mibevex.ft.domain.entity.GrinderCrowns crowns() {
        // Снимок стареет по часам с момента получения.
        return crownSnapshot.after(Math.max(0, clock.getAsLong() - crownReceivedAt));
    }

    @Override
    public ru.mibevex.ft.domain.entity.GrinderCrown carrierFor(String actorId) {
        return crowns().carrierFor(actorId);
    }

    /** Убитый корону не носит — иначе она до следующего пакета висела бы на покойнике. */
    private void removeCrown(String actorId) {
        // The raw snapshot is checked, then the aged one is trimmed and its age restarts from now,
        // so time already used is not subtracted twice.
        if (crownSnapshot.carrierFor(actorId) == null) return;
        crownSnapshot = crowns().without(actorId);
        crownReceivedAt = clock.getAsLong();
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    /** Снимает все короны. */
    private void clearCrowns() {
        crownSnapshot = GrinderCrowns.empty();
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    private void resetCrowns(boolean allowSnapshots) {
        // The ordering is zeroed so the next session's first snapshot is accepted whatever its
        // round, if snapshots are allowed.
        this.crownRound = 0;
        this.crownSequence = 0;
        this.closedCrownRound = 0;
        this.crownSnapshotsAllowed = allowSnapshots;
        clearCrowns();
    }

    private void crownMapChanged(int mapId) {
        // Leaving the grinder map blocks snapshots and drops crowns; entering one allows snapshots
        // and keeps any crowns already held.
        crownSnapshotsAllowed = GrinderPlan.grinderMap(mapId);
        if (!crownSnapshotsAllowed) clearCrowns();
    }

    /** Останавливает актёра, разворачивает к противнику и зацикливает анимацию удара. */
    private void startAttack(ru.mibevex.ft.domain.entity.MapActor a, ru.mibevex.ft.domain.entity.MapActor target) {
        if (a == null) return;
        // The movement use case stops the actor's path first, then the running flag is cleared
        // locally.
        if (moves != null) moves.stopActor(a.actorId());
        a.running(false);
        // The actor faces left when the target has a smaller x; with equal x it faces right.
        if (target != null) a.facingLeft(a.x() > target.x());
        a.attackRepeating(true);
        // Registered by id so endAttack and clearAttacks can find it later.
        attacking.put(a.actorId(), a);
    }

    /** Останавливает анимацию удара. */
    private void endAttack(String actorId) {
        var a = attacking.remove(actorId);
        if (a != null) a.attackRepeating(false);
    }

    /** Бой сброшен — все бьющиеся встают и прекращают анимацию удара. */
    private void clearAttacks() {
        // Clears the running flag of each registered actor and forgets them; fightDamage and
        // fighting are reset so a map change or an outcome leaves no fight in progress.
        for (var a : attacking.values()) a.running(false);
        attacking.clear();
        fightDamage.clear();
        fighting = false;
    }

    @Override
    public void onWaiting(int person) {
        this.waiting = person;
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void onRank(int r) {
        this.rank = r;
        bus.publish(
                GrinderChanged.INSTANCE
        );
    }

    @Override
    public void join() {
        // Граница дня могла пройти без нового пакета.
        tickDailyState();
        // A refused join publishes the refusal text as a server notice and sends nothing.
        refreshDailyState();
        if (!daily.allowed()) {
            bus.publish(
                    new ServerNotice(daily.refusal())
            );
            return;
        }
        // Joining allows crown snapshots again, even after a reconnect blocked them.
        crownSnapshotsAllowed = true;
        gateway.sendJoin();
    }

    private void resetDaily() {
        daily.reset();
        // Every daily change publishes GrinderDailyStateChanged so the UI reads dailyState again.
        bus.publish(GrinderDailyStateChanged.INSTANCE);
    }

    @Override
    public void onDailyState(GrinderDailyState state) {
        daily.accept(state);
        bus.publish(GrinderDailyStateChanged.INSTANCE);
    }

    @Override
    public GrinderDailyState dailyState() {
        return daily.snapshot();
    }

    @Override
    public boolean dailyStateFresh() {
        return daily.fresh();
    }

    @Override
    public boolean dailyJoinAllowed() {
        return daily.allowed();
    }

    @Override
    public String dailyJoinRefusal() {
        return daily.refusal();
    }

    @Override
    public void refreshDailyState() {
        // The query is sent only when daily.request() returns true.
        if (daily.request()) {
            gateway.sendDailyStateQuery();
        }
    }

    @Override
    public void tickDailyState() {
        // After a day boundary, a query may be sent and listeners are told before the answer
        // arrives.
        if (daily.boundaryPassed()) {
            refreshDailyState();
            bus.publish(GrinderDailyStateChanged.INSTANCE);
        }
    }

    @Override
    public void leave() {
        gateway.sendLeave();
    }

    @Override
    public GrinderPlan.BuyStep checkInspire(boolean ten, long gold) {
        return GrinderPlan.inspire(costs, ten, gold);
    }

    @Override
    public GrinderPlan.BuyStep checkHeal(long gold) {
        GrinderFighter self = self();
        // Without our fighter entry, both hp and max are 0 and GrinderPlan decides on those
        // values.
        long hp = self == null ? 0 : self.hp(), max = self == null ? 0 : self.maxHp();
        return GrinderPlan.heal(costs, hp, max, fighting, gold);
    }

    @Override
    public void inspire(boolean ten) {
        gateway.sendInspire(ten);
    }

    @Override
    public void heal() {
        // A manual heal goes through the same bookkeeping, so autoHeal sends nothing more until
        // that heal settles.
        sendHeal(System.currentTimeMillis());
    }

    @Override
    public GrinderPlan.AutoHealStep autoHeal(long gold, long nowMs) {
        GrinderFighter self = self();
        long hp = self == null ? 0 : self.hp(), max = self == null ? 0 : self.maxHp();
        // The awaiting check runs first and may clear the flag; only a SEND result sends a heal
        // and restarts the tracking.
        GrinderPlan.AutoHealStep step = GrinderPlan.autoHeal(
                costs, hp, max, fighting, gold, autoHealAwaiting(nowMs)
        );
        if (step == GrinderPlan.AutoHealStep.SEND) sendHeal(nowMs);
        return step;
    }

    private void sendHeal(long nowMs) {
        // State is set before the packet goes out, so a boost sent in reply is compared with the
        // counter saved here.
        autoHealAwaiting = true;
        autoHealSentAtMs = nowMs;
        autoHealRecoverAtSend = recoverTimes;
        autoHealAnsweredAt = -1;
        gateway.sendHeal();
    }

    /** Ответ пришёл (счётчик сдвинулся) или молчит уже пять секунд. */
    private boolean autoHealAwaiting(long nowMs) {
        if (!autoHealAwaiting) return false;
        // Example: sent at 10000 ms with no answer, it is still waiting at 14999 and settled at
        // 15000. Once an answer is recorded at snapshot 7, it waits for a later snapshot and the
        // timeout no longer applies.
        boolean settled = autoHealAnsweredAt >= 0
                ? fighterSnapshots > autoHealAnsweredAt : nowMs - autoHealSentAtMs >= AUTO_HEAL_SILENCE_MS;
        if (settled) autoHealAwaiting = false;
        return !settled;
    }

    @Override
    public boolean attack(ru.mibevex.ft.domain.entity.MapActor target) {
        // No attack while our hero is already fighting, and none without a target or our own
        // actor.
        if (target == null || fighting) return false;
        ru.mibevex.ft.domain.entity.MapActor self = maps.self();
        if (self == null) return false;
        // GrinderPlan gets the squared distance and whether either side is moving; for example dx
        // 3 and dy 4 give 25.
        float dx = (float) target.x() - self.x(), dy = (float) target.y() - self.y();
        if (!GrinderPlan.canAttack(
                self.actorId(),
                target.actorId(),
                self.running() || target.running(),
                dx * dx + dy * dy
        )) return false;
        // Игрока атакуем через общий боевой шлюз.
        combat.sendGrinderAttack(target.actorId());
        return true;
    }

    @Override
    public void deathSeen() {
        gateway.sendDeathSeen();
    }

    @Override
    public void strikeShown(String actorId) {
        GrinderFighter f = fighter(actorId);
        Long hit = actorId == null ? null : fightDamage.get(actorId);
        // Nothing is added for an unknown fighter, a missing hit or a non-positive max; the last
        // check avoids dividing by zero.
        if (f == null || hit == null || f.maxHp() <= 0) return;
        // Каждый показанный удар снимает четверть урона в долях полосы.
        float drop = (float) (hit / (double) f.maxHp() / 4f);
        Float accumulated = healthDrop.get(actorId);
        healthDrop.put(actorId, (accumulated == null ? 0f : accumulated) + drop);
    }

    @Override
    public ru.mibevex.ft.domain.entity.FigureMark figureMark(ru.mibevex.ft.domain.entity.MapActor figure) {
        // Off the grinder map every figure is unmarked.
        if (figure == null || !onGrinderMap()) return FigureMark.NONE;
        // Только что погибший герой не отмечается.
        if (figure == fallenSelf) return FigureMark.HIDDEN;
        GrinderFighter f = fighters.get(figure.actorId());
        if (f == null) return FigureMark.NONE;
        // Здоровье из снимка за вычетом уже показанных ударов.
        Float dropped = healthDrop.get(figure.actorId());
        // No clamping is done here; FigureMark.grinder receives the raw difference.
        float drawn = f.hpFraction() - (dropped == null ? 0f : dropped);
        GrinderCrown crown = carrierFor(figure.actorId());
        // Crown time comes from the aged snapshot, and is 0 when the figure carries no crown.
        return FigureMark.grinder(
                f.team(),
                rankOf(f.killing()),
                drawn,
                crown == null ? 0 : crown.remainingSeconds()
        );
    }

    @Override
    public void viewFight(long fightId) {
        gateway.sendFightView(fightId);
    }

    @Override
    public boolean onGrinderMap() {
        return GrinderPlan.grinderMap(maps.currentMapId());
    }

    @Override
    public boolean onArena() {
        return maps.currentMapId() == 50000;
    }

    @Override
    public GrinderFighter self() {
        // Our fighter entry is looked up by our map actor's id; it is null until a snapshot
        // includes us.
        ru.mibevex.ft.domain.entity.MapActor me = maps.self();
        return me == null ? null : fighters.get(me.actorId());
    }

    @Override
    public int protectionSeconds() {
        GrinderFighter s = self();
        if (s == null || !onGrinderMap()) return 0;
        // Example: protectMillis 3200 and 1500 ms since the snapshot leave 1700, rounded up to 2
        // seconds; the result is 0 once elapsed reaches protectMillis.
        long elapsed = Math.max(
                0,
                clock.getAsLong() - fightersReceivedAt
        );
        long left = Math.max(0, s.protectMillis() - elapsed);
        return (int) ((left + 999) / 1000);
    }

    @Override
    public GrinderFighter fighter(String actorId) {
        return actorId == null ? null : fighters.get(actorId);
    }

    @Override
    public GrinderBoard board() {
        return board;
    }

    @Override
    public GrinderTops tops() {
        return tops;
    }

    @Override
    public int inspireTimes() {
        return inspireTimes;
    }

    @Override
    public int recoverTimes() {
        return recoverTimes;
    }

    @Override
    public int waiting() {
        return waiting;
    }

    @Override
    public int rank() {
        return rank;
    }

    @Override
    public boolean fighting() {
        return fighting;
    }

    @Override
    public int rankOf(int killing) {
        return GrinderPlan.rank(ranks, killing);
    }

    @Override
    public GrinderCosts costs() {
        return costs;
    }

    private boolean isSelf(String actorId) {
        // Returns false when our actor is missing or the id is null.
        ru.mibevex.ft.domain.entity.MapActor self = maps.self();
        return self != null && self.actorId()
                .equals(actorId);
    }
}
