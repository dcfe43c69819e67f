/*
 * Tracks one run of a three-trial activity on the client, turning player actions into gateway
 * messages and server snapshots into local state. Every outgoing message goes through send with an
 * action code, trial, difficulty, run id and a reveal payload. receive dispatches on the
 * snapshot's event code to update the run state, the trial-2 minefield, trial-3 traps or the
 * trial-1 strength wave. update(now) must be called regularly, with the same clock as receive, to
 * expire traps and the wave. Reads are gated on the current map being the run's trial map.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.mibevex.ft.boundary.net.SolarTrialsGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.SolarMinefield;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;
import ru.mibevex.ft.domain.event.SolarTrialNotice;
import ru.mibevex.ft.domain.service.SolarTrialRooms;

public final class SolarTrialsUseCase {
    /**
     * Action codes passed as the first argument to the gateway.
     */
    private static final int ENTER = 1;
    private static final int START = 2;
    private static final int FINISH_MIND = 3;
    private static final int LEAVE = 4;
    private static final int SYNC = 5;
    private static final int FAIL_MIND = 6;
    /**
     * Display time for a fired trap, used in place of the server's remaining time.
     */
    private static final int RESULT_VISUAL_MS = 720;
    /**
     * Shared empty payload for actions that carry no reveals.
     */
    private static final byte[] NO_REVEALS = new byte[0];
    private final SolarTrialsGateway gateway;
    private final MapRepository maps;
    private final EventBus bus;
    private final List<Trap> traps = new ArrayList<>();
    /**
     * Live read-only view: callers see traps added or expired by receive and update without
     * getting a new list.
     */
    private final List<Trap> trapView = Collections.unmodifiableList(traps);
    private SolarTrialSnapshot state;
    private SolarMinefield field;
    /**
     * Absolute end time in the caller's clock; 0 after clear.
     */
    private long deadline;
    /**
     * Once set, reveal, flag and a second submit are ignored until a new run, an event-4 snapshot
     * or an event-5 snapshot resets it.
     */
    private boolean submitted;
    private StrengthWave wave;

    public SolarTrialsUseCase(SolarTrialsGateway gateway, MapRepository maps, EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.bus = bus;
    }

    public void enter() {
        // Entry is only requested from map 32104; elsewhere the call does nothing.
        if (maps.currentMapId() == 32104) {
            send(ENTER, 0, 0, 0, NO_REVEALS);
        }
    }

    public void start(int trial, int difficulty) {
        // Out-of-range trial or difficulty values, or any other map, are dropped silently.
        if (maps.currentMapId() == 32139
                && trial >= 1 && trial <= 3
                && difficulty >= 1 && difficulty <= 3) {
            send(START, trial, difficulty, 0, NO_REVEALS);
        }
    }

    public void leave() {
        if (!SolarTrialRooms.interior(maps.currentMapId())) {
            return;
        }
        // Without a run on this map the leave still goes out, with zeros for trial, difficulty and
        // run id.
        SolarTrialSnapshot run = stateOnMap();
        send(LEAVE, run == null ? 0 : run.trial, run == null ? 0 : run.difficulty,
                run == null ? 0 : run.runId, NO_REVEALS);
    }

    public void mapEntered(int mapId) {
        if (!SolarTrialRooms.interior(mapId)) {
            return;
        }
        send(SYNC, 0, 0, 0, NO_REVEALS);
    }

    public void mapLoading(int mapId) {
        // Loading any map other than the run's trial map discards the whole run; with no run
        // nothing happens.
        if (state != null && SolarTrialRooms.mapForTrial(state.trial) != mapId) {
            clear();
        }
    }

    public void clear() {
        state = null;
        field = null;
        traps.clear();
        wave = null;
        deadline = 0L;
        submitted = false;
    }

    public SolarTrialSnapshot stateOnMap() {
        // Hides the run while the player is on another map without discarding it.
        return state != null && SolarTrialRooms.mapForTrial(state.trial) == maps.currentMapId()
                ? state : null;
    }

    public SolarMinefield field() {
        return stateOnMap() == null ? null : field;
    }

    public long remainingMs(long now) {
        // Example: deadline 10,000 and now 12,000 give 0, never a negative value.
        return Math.max(0L, deadline - now);
    }

    public boolean submitted() { return submitted; }
    public List<Trap> traps() { return trapView; }

    public StrengthWave wave() { return wave; }

    public void reveal(int index) {
        SolarMinefield board = field();
        if (board == null || submitted) {
            return;
        }
        board.reveal(index);
        // Every reveal checks right away whether the board has ended, so a winning or losing click
        // submits without another call.
        submitMind();
    }

    public void flag(int index) {
        SolarMinefield board = field();
        if (board != null && !submitted) {
            // Flagging never submits, since it cannot end the board.
            board.flag(index);
        }
    }

    public void submitMind() {
        SolarTrialSnapshot run = stateOnMap();
        // Sends only for a run on this map whose field is finished and not yet submitted.
        if (run == null || field == null || submitted || !(field.won() || field.lost())) {
            return;
        }
        submitted = true;
        // The trial argument is fixed at 2 because only trial 2 has a minefield. The reveal
        // history is sent as the payload.
        send(field.won() ? FINISH_MIND : FAIL_MIND, 2, run.difficulty, run.runId,
                field.reveals());
    }

    public void receive(SolarTrialSnapshot next, long now) {
        // Event codes: 1 is run state, 2 and 3 are trap markers, 6 is a strength wave, and 4 and 5
        // are notices.
        switch (next.event) {
            case 1 -> updateState(next, now);
            case 2, 3 -> {
                // Trap events only apply to trial 3 of the current run.
                if (state != null && state.trial == 3 && state.runId == next.runId) {
                    updateTrap(next, now);
                }
            }
            case 6 -> {
                if (state != null && state.trial == 1 && state.runId == next.runId
                        && next.arg0 >= 1 && next.arg0 <= 3) {
                    // arg0 holds the count (1–3), arg1 and arg2 the position. A new wave replaces
                    // any earlier one.
                    wave = new StrengthWave(next.arg0, next.arg1, next.arg2,
                            now, now + next.remainingMs);
                }
            }
            case 4 -> {
                // A repeat event 4 for the same run is ignored, so the notice is published once.
                if (state != null && state.runId == next.runId
                        && state.event == 4) {
                    return;
                }
                // A notice for a trial whose map isn't loaded is dropped. Otherwise it becomes the
                // state, and the field, timer, wave and submit flag are reset.
                if (SolarTrialRooms.mapForTrial(next.trial) != maps.currentMapId()) {
                    return;
                }
                state = next;
                field = null;
                deadline = 0L;
                wave = null;
                submitted = false;
                bus.publish(new SolarTrialNotice(next));
            }
            case 5 -> {
                // Reopens submission but leaves state and field as they are.
                submitted = false;
                bus.publish(new SolarTrialNotice(next));
            }
            default -> {
            }
        }
    }

    public void update(long now) {
        // A wave or trap expires once now reaches its expireAt.
        if (wave != null && now >= wave.expireAt) wave = null;
        Iterator<Trap> it = traps.iterator();
        while (it.hasNext()) {
            if (now >= it.next().expireAt) it.remove();
        }
    }

    private void updateState(SolarTrialSnapshot next, long now) {
        // Because && binds before ||, a positive trial with runId ≤ 0 is rejected, while trial 0
        // passes with any runId.
        if (next.trial < 0 || next.trial > 3 || next.trial > 0 && next.runId <= 0) {
            return;
        }
        // A field is built only when the run or trial changes, and before clear, which would
        // otherwise null it. Later state frames for the same run keep the field and traps.
        if (state == null || state.runId != next.runId || state.trial != next.trial) {
            SolarMinefield nextField = next.trial == 2
                    ? new SolarMinefield(next.arg0, next.payload) : null;
            clear();
            field = nextField;
        }
        state = next;
        // Example: remainingMs 30000 at now 5000 gives deadline 35000; a negative value puts the
        // deadline at now.
        deadline = Math.max(0, next.remainingMs) + now;
    }

    private void updateTrap(SolarTrialSnapshot next, long now) {
        if (next.arg0 != 1 && next.arg0 != 2) {
            return;
        }
        Iterator<Trap> it = traps.iterator();
        while (it.hasNext()) {
            Trap trap = it.next();
            // Removes the old marker of the same type at the same cell, so each cell keeps one
            // marker per type.
            if (trap.type == next.arg0 && trap.x == next.arg1 && trap.y == next.arg2) {
                it.remove();
            }
        }
        boolean fired = next.event == 3;
        // Event 3 shows the fired trap for 720 ms and records hit from status 1. Otherwise the
        // server time is used, at least 1 ms, so remainingMs 0 disappears on the next update.
        long duration = fired ? RESULT_VISUAL_MS : Math.max(1, next.remainingMs);
        traps.add(new Trap(next.arg0, next.arg1, next.arg2, fired,
                next.status == 1,
                now, now + duration));
    }

    private void send(int action, int trial, int difficulty, int runId, byte[] payload) {
        gateway.sendSolarTrial(action, trial, difficulty, runId, payload);
    }

    /**
     * Immutable trap marker, created only by updateTrap and removed by update or by a newer marker
     * at the same cell.
     */
    public static final class Trap {
        public final int type;
        public final int x;
        public final int y;
        public final boolean fired;
        public final boolean hit;
        public final long startAt;
        public final long expireAt;

        private Trap(int type, int x, int y, boolean fired, boolean hit,
                long startAt, long expireAt) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.fired = fired;
            this.hit = hit;
            this.startAt = startAt;
            this.expireAt = expireAt;
        }
    }

    /**
     * Immutable wave marker, created only by receive for event 6 and cleared by update or clear.
     */
    public static final class StrengthWave {
        public final int count;
        public final int x;
        public final int y;
        public final long startAt;
        public final long expireAt;

        private StrengthWave(int count, int x, int y, long startAt, long expireAt) {
            this.count = count;
            this.x = x;
            this.y = y;
            this.startAt = startAt;
            this.expireAt = expireAt;
        }
    }
}
