/*
 * Runs a client-side canoe session against a server: open sends an initial request, start asks for
 * a run under a fresh token, aim and update send steering targets stamped with server ticks, and
 * receive applies server snapshots. Each accepted snapshot resets the confirmed simulation and
 * refines the server clock offset. predict then replays the still unconfirmed targets from pending
 * on top of it, up to the current server tick. Every method takes the caller's now, so all calls
 * must share one clock.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.TreeMap;
import java.util.UUID;

import ru.mibevex.ft.boundary.net.CanoeGateway;
import ru.mibevex.ft.domain.entity.CanoeSimulation;
import ru.mibevex.ft.domain.entity.CanoeSnapshot;

public final class CanoeUseCase {
    /**
     * Targets sent but not yet confirmed, keyed by the tick they take effect; kept sorted so
     * receive can drop all confirmed ticks with one headMap call.
     */
    private final TreeMap<Integer, Target> pending = new TreeMap<>();
    private final CanoeSimulation prediction = new CanoeSimulation();
    private final CanoeSimulation confirmed = new CanoeSimulation();
    private final CanoeGateway gateway;
    private CanoeSnapshot snapshot;
    private String startToken = "";
    private boolean visible;
    /**
     * Fastest round trip seen so far; the offset is only re-estimated from replies at least this
     * fast and no slower than 2000 ms.
     */
    private long bestRtt;
    private long serverOffset;
    private long sentAt;
    private long lastReply;
    private boolean paid;
    private int sentTick;
    private int desiredX;
    private int desiredY;
    private int targetX;
    private int targetY;
    private int confirmedX;
    private int confirmedY;

    public CanoeUseCase(CanoeGateway gateway) {
        this.gateway = gateway;
    }

    public void open(long now) {
        if (visible) {
            return;
        }
        visible = true;
        snapshot = null;
        bestRtt = Long.MAX_VALUE;
        lastReply = now;
        send(0, "", false, 0, 0, 0, now);
    }

    public void close(long now) {
        if (!visible) {
            return;
        }
        // A pending start token wins; otherwise the last snapshot's token is used, and nothing is
        // sent if neither exists.
        String token = startToken.isEmpty() && snapshot != null ? snapshot.token : startToken;
        if (!token.isEmpty()) {
            send(3, token, false, 0, 0, 0, now);
        }
        reset();
    }

    public void reset() {
        visible = false;
        startToken = "";
        snapshot = null;
        pending.clear();
    }

    public void start(boolean confirm, long now) {
        if (!visible || snapshot == null || snapshot.phase == 1 || !startToken.isEmpty()) {
            return;
        }
        paid = confirm;
        startToken = UUID.randomUUID().toString();
        send(1, startToken, paid, 0, 0, 0, now);
    }

    public void aim(int x, int y, long now) {
        // Points outside 0..333 by 0..570 are dropped; valid ones are then clamped to 60..300 by
        // 60..510, so x = 20 becomes 60.
        if (!running() || serverOffset + now < snapshot.startAt || x < 0 || x > 333 || y < 0 || y > 570) {
            return;
        }
        desiredX = Math.max(60, Math.min(300, x));
        desiredY = Math.max(60, Math.min(510, y));
        update(now);
    }

    public void update(long now) {
        if (!visible) {
            return;
        }
        // The start request repeats every 1.5 s until a kind 1 reply clears startToken in receive.
        if (!startToken.isEmpty() && now - sentAt >= 1500) {
            send(1, startToken, paid, 0, 0, 0, now);
        }
        if (!running()) {
            return;
        }
        if (serverOffset + now < snapshot.startAt) {
            if (now - sentAt >= 250) {
                send(2, snapshot.token, false, 0, desiredX, desiredY, now);
            }
            return;
        }
        // Inputs target the tick after the current one: 1230 ms past start is tick 24, so the
        // input is tagged 25; sentTick allows at most one send per tick.
        int send = clockTick(now) + 1;
        boolean changed = desiredX != targetX || desiredY != targetY;
        if (send > sentTick && (changed || now - sentAt >= 200)) {
            sentTick = send;
            pending.put(send, new Target(desiredX, desiredY));
            targetX = desiredX;
            targetY = desiredY;
            send(2, snapshot.token, false, send, targetX, targetY, now);
        }
        predict(now);
    }

    public void receive(CanoeSnapshot next, long now) {
        if (!visible) {
            return;
        }
        // A kind 2 snapshot with another non-empty token belongs to a different run and is
        // ignored, without refreshing lastReply.
        if (next.kind == 2
                && snapshot != null
                && !next.token.isEmpty()
                && !snapshot.token.equals(next.token)) {
            return;
        }
        lastReply = now;
        if (next.kind == 1) {
            startToken = "";
        }
        // Assumes a symmetric trip: delay 100, serverNow 5000 and now 2000 give serverOffset 5000
        // + 50 - 2000 = 3050.
        long delay = now - next.echo;
        if (delay >= 0 && delay <= bestRtt && delay <= 2000) {
            bestRtt = delay;
            serverOffset = next.serverNow + delay / 2 - now;
        }
        boolean reset = snapshot == null || !snapshot.token.equals(next.token);
        snapshot = next;
        if (next.phase == 0) {
            return;
        }
        confirmed.reset(next.tick, next.distance, next.x, next.y, next.phase == 2);
        confirmedX = next.targetX;
        confirmedY = next.targetY;
        if (reset) {
            sentTick = next.lastInput;
            pending.clear();
            desiredX = targetX = confirmedX;
            desiredY = targetY = confirmedY;
        }
        // Inputs at or before the confirmed tick are already part of the confirmed state.
        pending.headMap(next.tick, true).clear();
        predict(now);
    }

    private void predict(long now) {
        prediction.reset(confirmed.tick, confirmed.distance, confirmed.x, confirmed.y, confirmed.crashed);
        if (!running()) {
            return;
        }
        // Prediction stops 40 ticks past the confirmed state or at a crash, which bounds the
        // replay when replies stall.
        int target = Math.min(clockTick(now), confirmed.tick + 40);
        int x = confirmedX;
        int y = confirmedY;
        for (int tick = confirmed.tick + 1; tick <= target && !prediction.crashed; tick++) {
            Target t = pending.get(tick);
            if (t != null) {
                x = t.x;
                y = t.y;
            }
            prediction.step(snapshot.day, x, y);
        }
    }

    private void send(int requestType, String token, boolean withPaid, int tick, int x, int y, long now) {
        sentAt = now;
        gateway.sendCanoe(requestType, token, withPaid, tick, x, y, now);
    }

    private int clockTick(long now) {
        return (int) Math.max(0, (serverOffset + now - snapshot.startAt) / 50);
    }

    public int countdown(long now) {
        // Rounds up to whole seconds: 1001 ms left shows 2, exactly 1000 shows 1.
        return !running() ? 0 : (int) Math.max(0, (snapshot.startAt - now - serverOffset + 999) / 1000);
    }

    public boolean visible() {
        return visible;
    }

    public boolean running() {
        return snapshot != null && snapshot.phase == 1;
    }

    public boolean waiting() {
        return !startToken.isEmpty();
    }

    public boolean delayed(long now) {
        return now - lastReply > 1600;
    }

    public CanoeSnapshot snapshot() {
        return snapshot;
    }

    public CanoeSimulation prediction() {
        return prediction;
    }

    private static final class Target {
        final int x;
        final int y;

        Target(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
