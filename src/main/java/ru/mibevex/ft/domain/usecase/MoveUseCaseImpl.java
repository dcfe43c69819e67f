/*
 * Moves the local player and other map actors in response to clicks, held direction keys, server
 * move notices and reconnect or map-entry events. Every target ends up in start(), which builds
 * either a straight-line Motion or, for walk-area maps, a multi-leg route through startPolygon.
 * tick() counts down the root timer, re-arms keyboard gate crossing in dark mode, fires repeated
 * key steps, then advance() moves every Motion by speed times delta and removes finished ones.
 * When self arrives, arrive() runs the pending callback and then the gate and road-sign checks.
 * State shared across these paths includes the motions map, the held-key array, pendingArrival and
 * the marker.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveLimit;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.MoveGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorKind;
import ru.mibevex.ft.domain.entity.Direction;
import ru.mibevex.ft.domain.entity.GateRules;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapGate;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MoveMarker;
import ru.mibevex.ft.domain.entity.NpcApproach;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.RoadSignRules;
import ru.mibevex.ft.domain.entity.WalkArea;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.NpcReached;
import ru.mibevex.ft.domain.event.RoadSignReached;
import ru.mibevex.ft.domain.event.SelfMoveStarted;

public final class MoveUseCaseImpl implements MoveUseCase {
    /**
     * Base speed in pixels per second of tick delta; speedOf scales it by carSpeed, e.g. carSpeed
     * 50 gives (0.5 + 1) * 250 = 375.
     */
    private static final float SPEED = 250f;
    private static final float SPIRIT_SPEED = 20f;
    private static final float THIEF_SPEED = 500f;

    /**
     * Seconds between repeated key steps while a direction is held; the first step fires on the
     * next tick because key changes reset keyTimer to 0.
     */
    private static final float KEY_REPEAT = 0.3f;

    /**
     * Self moves that would take less than this are treated as already arrived, so at speed 250
     * any target under 25 px away is not walked or sent to the server.
     */
    private static final float MIN_SELF_DURATION = 0.1f;
    private static final float MIN_DISTANCE = 1f;
    /**
     * Each key step aims 176 px along the held axes, further than the 75 px covered in 0.3 s at
     * base speed, so the walk is retargeted by the next repeat before it ends.
     */
    private static final int KEY_STEP = 176;
    private ChapterUseCase chapters;
    private DarkWorldUseCase darkWorld;
    /**
     * Radius passed to GateRules.indexAt in tick; the player must be outside it around every gate
     * before keyboard crossing is re-armed.
     */
    private static final int KEY_GATE_RELEASE_RADIUS = 60;
    private final MoveGateway gateway;
    private final MapRepository maps;
    private final GameDataRepository gameData;
    private final EventBus bus;
    /**
     * One Motion per moving actor id; an actor with no entry is standing.
     */
    private final Map<String, Motion> motions = new HashMap<>();
    private final MoveMarker marker = new MoveMarker();
    /**
     * Indexed by Direction ordinal; recomputeKeys folds it into keyX/keyY.
     */
    private final boolean[] held = new boolean[Direction.values().length];
    private MoveLimit limit;
    /**
     * Callback for the current self walk, run at most once by arrive and dropped whenever the walk
     * is stopped or replaced.
     */
    private Runnable pendingArrival;
    private int keyX;
    private int keyY;
    private float keyTimer;
    /**
     * Seconds during which self cannot start moves or press keys.
     */
    private float rootRemaining;
    private int lastKeyX;
    private int lastKeyY;
    /**
     * True while self movement comes from held keys; in dark mode it makes checkGate skip arrival
     * checks and lets tick check the walked segment.
     */
    private boolean keepKey;
    /**
     * True only while stepHeldKeys is inside start(), so start neither clears the keys driving it
     * nor routes around the walk area.
     */
    private boolean keyStep;
    private boolean keyboardGateArmed;

    public MoveUseCaseImpl(MoveGateway gateway, MapRepository maps, GameDataRepository gameData, EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.gameData = gameData;
        this.bus = bus;
        // On reconnect the current self position is reapplied, which stops any motion and clears
        // keys and the pending arrival.
        bus.subscribe(ConnectionRecovering.class, event -> {
            MapActor self = maps.self();
            if (self != null) {
                onActorPosition(self.actorId(), self.x(), self.y());
            }
        });
        // Entering a map cancels self movement and all keyboard state; keyboard crossing stays
        // disarmed until tick sees the player clear of every gate.
        bus.subscribe(MapEntered.class, event -> {
            if (event.self() != null) {
                stop(event.self(), true);
            }
            pendingArrival = null;
            clearKeys();
            keepKey = false;
            lastKeyX = 0;
            lastKeyY = 0;
            keyboardGateArmed = false;
        });
    }

    public void chapters(ChapterUseCase chapters) {
        this.chapters = chapters;
    }

    public void darkWorld(DarkWorldUseCase darkWorld) {
        this.darkWorld = darkWorld;
    }

    /**
     * A null limit leaves target x unrestricted.
     */
    public void setMoveLimit(MoveLimit value) {
        this.limit = value;
    }

    @Override
    public void onMapClick(int x, int y) {
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        start(self, x, y, true, null);
    }

    @Override
    public void onNpcClick(MapNpc npc) {
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        // NpcReached is published only if this walk completes through arrive; a stop or a newer
        // walk discards it.
        start(self, NpcApproach.x(npc), NpcApproach.y(npc), true, () -> bus.publish(new NpcReached(npc)));
    }

    @Override
    public void onMapObjectClick(int x, int y, Runnable arrived) {
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        start(self, x, y, true, arrived);
    }

    @Override
    public void onGateClick(MapGate gate) {
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        // In dark mode held keys are dropped so the next key step does not override the walk, and
        // keepKey is cleared so checkGate runs on arrival.
        if (darkWorld != null && darkWorld.dark()) {
            clearKeys();
            keepKey = false;
        }
        start(self, gate.x(), gate.approachY(), true, null);
    }

    @Override
    public void onDirectionPressed(Direction direction) {
        // Presses during a root are ignored; keys already held still call start, which returns
        // early while rooted.
        if (rootRemaining > 0f) {
            return;
        }
        int index = direction.ordinal();
        // Repeated press events for an already held key change nothing.
        if (held[index]) {
            return;
        }
        held[index] = true;
        keyTimer = 0f;
        recomputeKeys();
    }

    @Override
    public void onDirectionReleased(Direction direction) {
        if (!held[direction.ordinal()]) {
            return;
        }
        held[direction.ordinal()] = false;
        keyTimer = 0f;
        recomputeKeys();
        // Releasing the last held direction ends the key walk and reports the final position.
        if (keyX == 0 && keyY == 0) {
            stopKeyMove();
        }
    }

    @Override
    public void stopWalk() {
        pendingArrival = null;
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        // Evaluated before clearKeys zeroes keyX/keyY; an idle player sends no server message.
        boolean walking = motions.containsKey(self.actorId()) || keyX != 0 || keyY != 0;
        clearKeys();
        keepKey = false;
        lastKeyX = 0;
        lastKeyY = 0;
        if (!walking) {
            return;
        }
        stop(self, true);
        gateway.sendActorMove(self.x(), self.y());
    }

    @Override
    public void onActorMove(String actorId, int x, int y) {
        MapActor self = maps.self();
        // The server's echo of self moves is ignored because self is driven locally.
        if (self != null && self.actorId().equals(actorId)) {
            return;
        }
        MapActor actor = maps.find(actorId);
        if (actor == null) {
            return;
        }
        start(actor, x, y, false, null);
    }

    @Override
    public void stopActor(String actorId) {
        MapActor actor = maps.find(actorId);
        if (actor == null) {
            return;
        }
        if (actor.self()) {
            stopWalk();
        } else {
            stop(actor, false);
        }
    }

    @Override
    public void onActorPosition(String actorId, int x, int y) {
        MapActor actor = maps.find(actorId);
        if (actor == null) {
            return;
        }
        // A position from outside is authoritative: any motion is dropped before snapping.
        stop(actor, actor.self());
        actor.position(x, y);
        if (actor.self()) {
            pendingArrival = null;
            clearKeys();
            keepKey = false;
            keyboardGateArmed = false;
        }
    }

    @Override
    public void tick(float delta) {
        // Negative deltas are treated as zero so the root timer never grows here.
        rootRemaining = Math.max(0f, rootRemaining - Math.max(0f, delta));
        MapActor self = maps.self();
        if (self != null && darkWorld != null && darkWorld.dark()) {
            // Keyboard gate crossing is re-armed once the player is outside every gate's radius.
            MapConfig m = gameData.map(maps.currentMapId());
            // A negative index means no gate lies within the radius.
            if (GateRules.indexAt(m, self.x(), self.y(), KEY_GATE_RELEASE_RADIUS) < 0) {
                keyboardGateArmed = true;
            }
        }
        stepHeldKeys(delta);
        // Position and keepKey are captured before advance so checkKeyboardGate can test the
        // segment walked during this tick by a key-driven move.
        int fromX = self == null ? 0 : self.x();
        int fromY = self == null ? 0 : self.y();
        boolean fromKey = keepKey;
        advance(delta);
        // Skips the check if the self actor object changed during advance.
        if (self != null && maps.self() == self && fromKey) {
            checkKeyboardGate(self, fromX, fromY);
        }
    }

    private void checkKeyboardGate(MapActor self, int fromX, int fromY) {
        if (chapters == null || darkWorld == null || !darkWorld.dark() || !keyboardGateArmed) {
            return;
        }
        MapConfig m = gameData.map(maps.currentMapId());
        // Negative means the segment from the old to the new position crosses no gate.
        int crossed = GateRules.indexAlong(m, fromX, fromY, self.x(), self.y());
        if (crossed < 0) {
            return;
        }
        // The gate object supplies approachY; the player is placed there, clamped to the map
        // bounds, before the server is told.
        MapGate gate = new MapGate(crossed, m.gateX(crossed), m.gateY(crossed), true);
        stop(self, true);
        self.position(clamp(gate.x(), m.left(), m.right()), clamp(gate.approachY(), m.top(), m.bottom()));
        pendingArrival = null;
        clearKeys();
        keepKey = false;
        lastKeyX = 0;
        lastKeyY = 0;
        keyboardGateArmed = false;
        gateway.sendActorMove(self.x(), self.y());
        // The chapter is notified last, after all movement and key state has been reset.
        chapters.onGateReached(crossed);
    }

    @Override
    public void root(float seconds, int x, int y) {
        // A zero or negative duration only clears the root; a positive one also snaps self to (x,
        // y) and cancels its walk.
        rootRemaining = Math.max(0f, seconds);
        MapActor self = maps.self();
        if (self != null && rootRemaining > 0f) {
            onActorPosition(self.actorId(), x, y);
        }
    }

    @Override
    public MoveMarker marker() {
        return marker;
    }

    private void start(MapActor actor, int targetX, int targetY, boolean self, Runnable arrived) {
        // Only self moves are blocked by a root; other actors keep moving.
        if (self && rootRemaining > 0f) {
            return;
        }
        MapConfig map = gameData.map(maps.currentMapId());
        // Walk-area routing applies to self and PLAYER actors; other kinds move in straight lines
        // even on such maps.
        if (map != null && map.walkArea() != null
                && (self || actor.kind() == ActorKind.PLAYER)) {
            startPolygon(actor, targetX, targetY, self, arrived, map.walkArea());
            return;
        }
        int tx = targetX;
        int ty = targetY;
        if (self) {
            pendingArrival = arrived;
            MapConfig m = gameData.map(maps.currentMapId());
            if (m != null) {
                tx = clamp(tx, m.left(), m.right());
                ty = clamp(ty, m.top(), m.bottom());
            }
            if (limit != null) {
                tx = limit.clampX(tx);
            }
            // Click walks cancel held keys; key steps keep them.
            if (!keyStep) {
                clearKeys();
                keepKey = false;
            }
        }
        float dx = tx - actor.x();
        float dy = ty - actor.y();
        // Facing is unchanged for purely vertical moves.
        if (dx > 0f) {
            actor.facingLeft(false);
        } else if (dx < 0f) {
            actor.facingLeft(true);
        }
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Near-zero moves stop any actor; only self then runs arrival checks.
        if (distance < MIN_DISTANCE) {
            stop(actor, self);
            if (self) {
                arrive();
            }
            return;
        }
        // E.g. 20 px at speed 250 takes 0.08 s, under the minimum, so self arrives at once and
        // nothing is sent.
        if (self && distance / speedOf(actor) < MIN_SELF_DURATION) {
            stop(actor, self);
            arrive();
            return;
        }
        if (self) {
            marker.show(tx, ty);
            gateway.sendActorMove(tx, ty);
        }
        // An existing Motion is reused; clearing route and area makes advance treat it as a
        // straight move.
        Motion m = motions.get(actor.actorId());
        if (m == null) {
            m = new Motion();
            motions.put(actor.actorId(), m);
        }
        m.actor = actor;
        m.route = null;
        m.area = null;
        m.x = actor.x();
        m.y = actor.y();
        m.targetX = tx;
        m.targetY = ty;
        float speed = speedOf(actor);
        // Velocity is the unit direction times speed, e.g. dx 300, dy 400 at speed 250 gives (150,
        // 200).
        m.velocityX = dx / distance * speed;
        m.velocityY = dy / distance * speed;
        actor.running(true);
        if (self) {
            bus.publish(new SelfMoveStarted());
        }
    }

    private void startPolygon(MapActor actor, int tx, int ty, boolean self, Runnable arrived, WalkArea area) {
        // Recorded before any stop, so the server is told the current position only if a move was
        // in flight.
        boolean wasMoving = motions.containsKey(actor.actorId());
        if (self) {
            pendingArrival = arrived;
            if (!keyStep) {
                clearKeys();
                keepKey = false;
            }
            if (limit != null) {
                tx = limit.clampX(tx);
            }
        }
        // The actor is snapped onto the nearest walk-area point before routing starts from there.
        WalkArea.Point from = area.nearest(actor.x(), actor.y());
        actor.position(from.pixelX(), from.pixelY());
        // Key steps use a two-point route to the point straight returns; other moves use the
        // area's full route.
        List<WalkArea.Point> route = self && keyStep
                ? Arrays.asList(from, area.straight(from, tx, ty))
                : area.route(from, tx, ty);
        // An empty route means no path: the actor stops and the pending callback is dropped
        // without running.
        if (route.isEmpty()) {
            stop(actor, self);
            if (self) {
                pendingArrival = null;
            }
            if (self && wasMoving) {
                gateway.sendActorMove(actor.x(), actor.y());
            }
            return;
        }
        // Route length is the sum of leg lengths; a single-point route gives 0 and counts as
        // arrived.
        double length = 0.0;
        for (int i = 1; i < route.size(); i++) {
            length += route.get(i - 1).distance(route.get(i));
        }
        if (length < MIN_DISTANCE) {
            stop(actor, self);
            if (self && wasMoving) {
                gateway.sendActorMove(actor.x(), actor.y());
            }
            if (self) {
                arrive();
            }
            return;
        }
        // Leg 1 is the first target because route[0] is the start point.
        Motion m = new Motion();
        m.actor = actor;
        m.x = actor.x();
        m.y = actor.y();
        m.area = area;
        m.route = route;
        m.leg = 1;
        // For self, nextLeg sends each corner to the server instead of only the final point.
        m.sendSegments = self;
        motions.put(actor.actorId(), m);
        if (self) {
            WalkArea.Point end = route.get(route.size() - 1);
            marker.show(end.pixelX(), end.pixelY());
        }
        nextLeg(m);
        actor.running(true);
        if (self) {
            bus.publish(new SelfMoveStarted());
        }
    }

    private void nextLeg(Motion m) {
        WalkArea.Point next = m.route.get(m.leg);
        m.targetX = next.pixelX();
        m.targetY = next.pixelY();
        float dx = m.targetX - m.x;
        float dy = m.targetY - m.y;
        float len = (float) Math.hypot(dx, dy);
        if (dx != 0f) {
            m.actor.facingLeft(dx < 0f);
        }
        float speed = speedOf(m.actor);
        // A zero-length leg gets zero velocity, avoiding division by zero.
        m.velocityX = len == 0f ? 0f : dx / len * speed;
        m.velocityY = len == 0f ? 0f : dy / len * speed;
        if (m.sendSegments) {
            gateway.sendActorMove(m.targetX, m.targetY);
        }
    }

    private boolean advancePolygon(Motion m, float delta) {
        // Distance budget for this tick, carried across corners: at speed 250 and delta 0.1 the
        // budget is 25 px, so with 10 px left on a leg the actor turns the corner and goes 15 px
        // along the next.
        double left = Math.max(0f, delta) * speedOf(m.actor);
        while (true) {
            double dx = m.targetX - m.x;
            double dy = m.targetY - m.y;
            double len = Math.hypot(dx, dy);
            // A zero-length leg never takes this branch, so it is consumed as a corner without
            // dividing by zero.
            if (left < len) {
                m.x += (float) (dx / len * left);
                m.y += (float) (dy / len * left);
                // The float position keeps sub-pixel progress while the visible position is
                // snapped onto the walk area.
                WalkArea.Point pos = m.area.nearest(Math.round(m.x), Math.round(m.y));
                m.actor.position(pos.pixelX(), pos.pixelY());
                return false;
            }
            left -= len;
            m.x = m.targetX;
            m.y = m.targetY;
            m.actor.position(m.targetX, m.targetY);
            m.leg++;
            // True once the final route point is reached.
            if (m.leg == m.route.size()) {
                return true;
            }
            nextLeg(m);
        }
    }

    private static float speedOf(MapActor actor) {
        return switch (actor.kind()) {
            case SPIRIT -> SPIRIT_SPEED;
            case THIEF -> THIEF_SPEED;
            default -> (actor.carSpeed() / 100f + 1f) * SPEED;
        };
    }

    private void advance(float delta) {
        boolean selfArrived = false;
        Iterator<Map.Entry<String, Motion>> it = motions.entrySet().iterator();
        while (it.hasNext()) {
            Motion m = it.next().getValue();
            // Motions whose actor was removed or replaced in the map repository are discarded.
            if (maps.find(m.actor.actorId()) != m.actor) {
                it.remove();
                continue;
            }
            if (m.route != null) {
                if (advancePolygon(m, delta)) {
                    m.actor.running(false);
                    it.remove();
                    if (m.actor.self()) {
                        marker.hide();
                        selfArrived = true;
                    }
                }
                continue;
            }
            float dx = m.targetX - m.x;
            float dy = m.targetY - m.y;
            float distance = (float) Math.hypot(dx, dy);
            float speed = speedOf(m.actor);
            // Velocity is recomputed each tick, so speed changes apply mid-walk.
            if (distance > 0f) {
                m.velocityX = dx / distance * speed;
                m.velocityY = dy / distance * speed;
            }
            m.x += m.velocityX * delta;
            m.y += m.velocityY * delta;
            // E.g. target x 100, x moves from 95 to 105: the remaining vector is -5 against
            // positive velocity, so the dot product is negative and the actor snaps to 100.
            if (arrived(m)) {
                m.actor.position(m.targetX, m.targetY);
                m.actor.running(false);
                it.remove();
                if (m.actor.self()) {
                    marker.hide();
                    selfArrived = true;
                }
            } else {
                m.actor.position(Math.round(m.x), Math.round(m.y));
            }
        }
        // arrive runs after the loop, so a callback that starts a new walk does not change motions
        // while the iterator is open.
        if (selfArrived) {
            arrive();
        }
    }

    private static boolean arrived(Motion m) {
        float ax = m.targetX - m.x;
        float ay = m.targetY - m.y;
        return m.velocityX * ax + m.velocityY * ay <= 0f;
    }

    private void stepHeldKeys(float delta) {
        if (keyX == 0 && keyY == 0) {
            return;
        }
        keyTimer -= delta;
        if (keyTimer > 0f) {
            return;
        }
        // The step fires when the timer reaches zero and then reloads, giving one start every 0.3
        // s while keys are held.
        keyTimer = KEY_REPEAT;
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        keepKey = true;
        lastKeyX = keyX;
        lastKeyY = keyY;
        keyStep = true;
        try {
            start(self, self.x() + keyX * KEY_STEP, self.y() + keyY * KEY_STEP, true, null);
        } finally {
            keyStep = false;
        }
        // Key-driven walks show no target marker.
        marker.hide();
    }

    private void stopKeyMove() {
        keepKey = false;
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        stop(self, true);
        MapConfig m = gameData.map(maps.currentMapId());
        // Walk-area maps report the exact stop point; straight maps report the current position
        // offset by the last key direction.
        if (m != null && m.walkArea() != null) {
            gateway.sendActorMove(self.x(), self.y());
        } else {
            gateway.sendActorMove(self.x() + lastKeyX, self.y() + lastKeyY);
        }
    }

    private void arrive() {
        // Cleared before running, so an action that starts a new walk can set its own callback.
        Runnable action = pendingArrival;
        pendingArrival = null;
        if (action != null) {
            action.run();
        }
        checkGate();
        checkSign();
    }

    private void checkSign() {
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        MapConfig live = gameData.map(maps.currentMapId());
        RoadSign sign = RoadSignRules.at(live, self.x(), self.y());
        if (sign != null) {
            bus.publish(new RoadSignReached(sign));
        }
    }

    private void checkGate() {
        // In dark mode key walks skip arrival gate checks; crossing is handled by
        // checkKeyboardGate instead.
        if (keepKey && darkWorld != null && darkWorld.dark()) {
            return;
        }
        if (chapters == null) {
            return;
        }
        MapActor self = maps.self();
        if (self == null) {
            return;
        }
        MapConfig m = gameData.map(maps.currentMapId());
        int index = GateRules.indexAt(m, self.x(), self.y());
        if (index >= 0) {
            if (darkWorld != null && darkWorld.dark()) {
                // Disarmed so keyboard crossing needs the player to leave the gate radius again
                // first.
                keyboardGateArmed = false;
            }
            chapters.onGateReached(index);
        }
    }

    private void stop(MapActor actor, boolean self) {
        motions.remove(actor.actorId());
        actor.running(false);
        if (self) {
            marker.hide();
        }
    }

    private void recomputeKeys() {
        // Held directions are summed, so opposite keys cancel and leave no movement.
        keyX = 0;
        keyY = 0;
        Direction[] all = Direction.values();
        for (int i = 0; i < held.length; i++) {
            if (held[i]) {
                Direction d = all[i];
                keyX += d.dx();
                keyY += d.dy();
            }
        }
    }

    private void clearKeys() {
        for (int i = 0; i < held.length; i++) {
            held[i] = false;
        }
        keyX = 0;
        keyY = 0;
        keyTimer = 0f;
    }

    /**
     * If min exceeds max, min wins.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Per-actor walk state: float x/y accumulate sub-pixel progress, and a null route marks a
     * straight-line move.
     */
    private static final class Motion {
        MapActor actor;
        float x;
        float y;
        int targetX;
        int targetY;
        float velocityX;
        float velocityY;
        WalkArea area;
        List<WalkArea.Point> route;
        int leg;
        boolean sendSegments;
    }
}
