/*
 * Keeps a drawn position that trails the latest network snapshot. update() stores each new
 * LocationEntity as the target and resets the attack countdown. tick(delta) counts the timers down
 * and slides x and y toward that target at the snapshot's speed. The getters round the float
 * position and derive facing, running, health share and a display name from it and the snapshot.
 * The constructor calls update(), so state is set before any tick() reads it.
 */
package ru.mibevex.ft.domain.entity;

import ru.mibevex.ft.domain.service.WesternSpruceMine;

/** Быстрое визуальное состояние, которое интерполирую между сетевыми кадрами. */
public final class LocationCombatant implements SceneActor {
    private LocationEntity state;
    /**
     * Float drawn position; it reaches state.x and state.y only through tick() or the snap in
     * update().
     */
    private float x;
    private float y;
    private int visualId;
    /**
     * Facing flag; it changes only when a new x differs, so a purely vertical move keeps the last
     * facing.
     */
    private boolean left;
    private String nativeServerId = "";
    private String serverName = "";
    private String guildName = "";
    private boolean hasLabel;
    /**
     * Seconds until the next attack, lowered by tick() and never below zero.
     */
    private float remaining;
    private int hits;
    private int strikes;
    // Раскрутка камня; -1 — нет.
    private float boulderWindup = -1f;
    // Фаза каста шамана; -1 — не кастует.
    private float shamanCastPhase = -1f;
    private float protectionRemaining;
    private float rootRemaining;

    public LocationCombatant(LocationEntity state, int visualId, long now) {
        this.visualId = visualId;
        // Placing x and y at the snapshot first makes update() see no horizontal change, so a new
        // combatant starts facing right.
        this.x = state.x;
        this.y = state.y;
        update(state, visualId, now);
    }

    public float boulderWindup() { return boulderWindup; }
    public void boulderWindup(float phase) { boulderWindup = phase; }
    public float shamanCastPhase() { return shamanCastPhase; }
    public void shamanCastPhase(float phase) { shamanCastPhase = phase; }

    public void face(int targetX) {
        if (targetX != x) left = targetX < x;
    }
    public void nativeServer(String id) { nativeServerId = id; }

    public void label(LocationPlayerLabel label) {
        serverName = label.serverName;
        guildName = label.guildName;
        hasLabel = true;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public void update(LocationEntity next, int visualId, long now) {
        this.visualId = visualId;
        if (next.x != x) left = next.x < x;
        state = next;
        // Milliseconds left become seconds: nextAttackAt 1500 ms after now gives 1.5, while a past
        // time or no combat gives 0.
        remaining = next.inCombat ? Math.max(0, next.nextAttackAt - now) / 1000f : 0f;
        // Неподвижная сущность сразу встаёт в свою точку, без плавного скольжения.
        if (next.speed <= 0 || next.moveState == 0) { x = next.x; y = next.y; }
    }

    public void tick(float delta) {
        // A negative delta counts as zero, so timers never grow back.
        float elapsed = Math.max(0f, delta);
        remaining = Math.max(0f, remaining - elapsed);
        protectionRemaining = Math.max(0f, protectionRemaining - elapsed);
        rootRemaining = Math.max(0f, rootRemaining - elapsed);
        float dx = state.x - x;
        float dy = state.y - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Kind 2 with a positive speed moves at a fixed 62.5 units per second; a speed at or below
        // zero was already snapped by update(), which leaves dist at 0.
        float speed = state.kind == 2 && state.speed > 0
                ? 62.5f : state.speed;
        float step = speed * elapsed;
        if (dist > 0f) {
            // k is capped at 1 so the step never overshoots: dist 10, speed 100 and delta 0.05
            // give step 5 and k 0.5, which is halfway.
            float k = Math.min(1f, step / dist);
            x += dx * k;
            y += dy * k;
        }
    }

    public LocationEntity state() {
        return state;
    }

    public LocationKey key() {
        return state.key;
    }

    public float remaining() {
        return remaining;
    }

    /** Оставшееся время защиты после прибытия, в секундах. */
    public float protectionRemaining() { return protectionRemaining; }
    public float rootRemaining() { return rootRemaining; }
    /**
     * until and now are milliseconds; an expired time gives 0 seconds.
     */
    public void roots(long until, long now) { rootRemaining = Math.max(0L, until - now) / 1000f; }
    public void arrivalProtection(long until, long now) {
        protectionRemaining = until <= now ? 0f : (until - now) / 1000f;
    }

    @Override
    public int hits() {
        return hits;
    }

    public void hit() {
        hits++;
    }

    public void strike(LocationCombatant target) {
        strikes++;
        // A null target only counts the strike and keeps the facing.
        if (target != null && target.x != x) left = target.x < x;
    }

    public float health() {
        // Share of hp clamped to 0..1: hp 50 of 200 gives 0.25, and an hpMax of 0 or below gives
        // 0.
        return state.hpMax > 0 ? Math.max(0f, Math.min(1f, (float) state.hp / state.hpMax)) : 0f;
    }

    @Override
    public int x() {
        return Math.round(x);
    }

    @Override
    public int y() {
        return Math.round(y);
    }

    @Override
    public int avatarId() {
        return visualId;
    }

    @Override
    public int carId() {
        return state.carModelId;
    }

    // Машина шахты смотрит влево правее x = 9600.
    @Override
    public boolean facingLeft() {
        return WesternSpruceMine.machine(state) ? x > 9600f : left;
    }

    @Override
    public boolean running() {
        // Uses the Manhattan gap, so running stops once the drawn point is within half a unit of
        // the target.
        return state.moveState != 0
                && Math.abs(state.x - x) + Math.abs(state.y - y) > 0.5f;
    }

    @Override
    public boolean combat() {
        return state.inCombat;
    }

    @Override
    public int strikes() {
        return strikes;
    }

    @Override
    public String name() {
        // Only kind 0 from a known native server other than its key's serverId gets a prefix:
        // serverName "North" gives "[North] Name", and an empty serverName falls back to the key's
        // serverId.
        return state.kind == 0 && !nativeServerId.isEmpty() && !nativeServerId.equals(key().serverId)
                ? "[" + (serverName.isEmpty() ? key().serverId : serverName) + "] " + state.name : state.name;
    }

    @Override
    public String guildName() {
        return state.kind == 0 ? guildName : "";
    }

}
