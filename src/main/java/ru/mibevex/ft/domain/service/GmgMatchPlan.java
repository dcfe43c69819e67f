package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.GmgMatchResult;
import ru.mibevex.ft.domain.entity.GmgSlotOutcome;

/**
 * Очередь проигрывания записей боёв матча: слоты с записью запрашиваются по одному,
 * по возрастанию номера; следующий уходит только после того, как прежний бой
 * начался и закрылся.
 */
public final class GmgMatchPlan {

    public enum Phase { IDLE, WAIT_START, PLAYING, GAP, FINISHED }

    /** Потолок ожидания начала запрошенного боя. */
    public static final long START_TIMEOUT_MS = 20_000L;
    /** Пауза между боями. */
    public static final long GAP_MS = 400L;
    /** Слота для запроса нет. */
    public static final int NO_SLOT = -1;

    private Phase phase = Phase.IDLE;
    private final List<Integer> queue = new ArrayList<>();
    private int playing = NO_SLOT;
    private long waited;
    private boolean timedOut;
    private long challengeId;

    /**
     * Собирает очередь из слотов с записью. Без результата или без таких слотов
     * план сразу завершается.
     *
     * @return слот первого запроса, либо {@link #NO_SLOT}
     */
    public int start(GmgMatchResult result) {
        // Clearing first keeps the queue, timeout flag and challenge id of an earlier plan out of
        // the new one, even when this call ends at once.
        reset();
        if (result == null) {
            phase = Phase.FINISHED;
            return NO_SLOT;
        }
        challengeId = result.challengeId();
        List<GmgSlotOutcome> outcomes = result.slots();
        for (int index = 0; index < outcomes.size(); index++) {
            GmgSlotOutcome outcome = outcomes.get(index);
            // The queue is kept ascending by slot whatever order the result lists them in. A
            // duplicate slot is kept too and goes before its equal.
            if (outcome.hasLog()) insertSorted(outcome.slot());
        }
        if (queue.isEmpty()) {
            phase = Phase.FINISHED;
            return NO_SLOT;
        }
        return request();
    }

    /**
     * Продвигает ожидание начала боя или паузу между боями.
     *
     * @return слот следующего запроса, либо {@link #NO_SLOT}
     */
    public int tick(long realMs) {
        if (phase == Phase.WAIT_START) {
            waited += realMs;
            // A timeout ends the whole plan rather than skipping to the next slot. The rest of the
            // queue is left unplayed. At 16 ms ticks the limit is hit after 1250 ticks.
            if (waited >= START_TIMEOUT_MS) {
                timedOut = true;
                phase = Phase.FINISHED;
            }
            return NO_SLOT;
        }
        if (phase == Phase.GAP) {
            waited += realMs;
            // The gap is counted from the close, because onBattleClosed zeroed waited. request()
            // then zeroes it again for the start wait.
            if (waited >= GAP_MS) return request();
        }
        return NO_SLOT;
    }

    /** Запрошенный бой начался. */
    public void onBattleStarted() {
        if (phase == Phase.WAIT_START) {
            phase = Phase.PLAYING;
            waited = 0L;
        }
    }

    /** Текущий бой закрылся: дальше пауза либо завершение. */
    public void onBattleClosed() {
        // A close that arrives while still waiting for the start, or during a gap, is ignored.
        if (phase != Phase.PLAYING) return;
        playing = NO_SLOT;
        waited = 0L;
        // After the last battle the plan finishes at once, with no trailing gap.
        phase = queue.isEmpty() ? Phase.FINISHED : Phase.GAP;
    }

    /** Оборвать проигрывание. */
    public void abort() {
        reset();
    }

    public boolean running() {
        return phase == Phase.WAIT_START || phase == Phase.PLAYING || phase == Phase.GAP;
    }

    public boolean finished() {
        return phase == Phase.FINISHED;
    }

    /** Сбросить завершённый план. */
    public void consumeFinish() {
        // A running plan is left alone. Read timedOut() before this, since reset clears it.
        if (phase == Phase.FINISHED) reset();
    }

    /** Завершён ли план по тайм-ауту ожидания начала боя. */
    public boolean timedOut() {
        return timedOut;
    }

    public long challengeId() {
        return challengeId;
    }

    public int playingSlot() {
        return playing;
    }

    public Phase phase() {
        return phase;
    }

    private int request() {
        // The queue is never empty here: start checks it, and GAP is only entered with entries
        // left.
        playing = queue.remove(0);
        phase = Phase.WAIT_START;
        waited = 0L;
        return playing;
    }

    private void insertSorted(int slot) {
        int position = 0;
        while (position < queue.size() && queue.get(position) < slot) position++;
        queue.add(position, slot);
    }

    private void reset() {
        phase = Phase.IDLE;
        queue.clear();
        playing = NO_SLOT;
        waited = 0L;
        timedOut = false;
        challengeId = 0L;
    }
}
