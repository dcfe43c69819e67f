package ru.mibevex.ft.domain.entity;

/**
 * Автоматическая атака босса: решает, когда слать очередной удар.
 */
public final class BossAutoAttack {

    /** Пауза между повторами, мс. */
    public static final int RETRY_MS = 3_000;

    /** Пауза после отправленного удара, пока нет ответа, мс. */
    public static final int COOLDOWN_MS = 30_000;

    private boolean on;

    /** Первый кадр после включения: шлём без ожидания. */
    private boolean justTurnedOn;

    /** До этой метки времени повторы молчат. */
    private long holdUntilMs;

    /** Удар отправлен, ответа ещё нет. */
    private boolean awaitingAnswer;

    public boolean on() {
        return on;
    }

    /**
     * Every toggle clears the pause and any pending answer. Turning on also allows one immediate
     * strike.
     */
    public void turn(boolean on) {
        this.on = on;
        justTurnedOn = on;
        holdUntilMs = 0;
        awaitingAnswer = false;
    }

    /** Выключает автоатаку, когда босс погиб. */
    public void follow(BossVitals vitals) {
        // A null or still-alive boss leaves the state as it is.
        if (vitals != null && vitals.dead()) {
            turn(false);
        }
    }

    /** Выключает автоатаку. */
    public void reset() {
        turn(false);
    }

    /**
     * Пора ли бить: включено, босс известен и жив, а свой кулдаун и пауза прошли.
     * Первый раз после включения бьём без ожидания.
     */
    public boolean approach(BossVitals vitals, BossSelfState self, long nowMs) {
        if (!on || vitals == null || self == null) {
            return false;
        }

        if (!vitals.known() || vitals.dead()) {
            return false;
        }

        // The first call after turning on skips both the cooldown and the pause.
        if (justTurnedOn) {
            justTurnedOn = false;
        } else if (!self.ready(nowMs) || nowMs < holdUntilMs) {
            return false;
        }

        // This holds back repeats for 3 s until `struck` or the next allowed call. For example, a
        // call at 10_000 blocks until 13_000.
        holdUntilMs = nowMs + RETRY_MS;

        return true;
    }

    /** Удар отправлен: ждём ответа, но не дольше {@link #COOLDOWN_MS}. */
    public void struck(long nowMs) {
        // A call to `answered` ends this wait early. Without it, repeats resume after 30 s.
        this.holdUntilMs = nowMs + COOLDOWN_MS;
        this.awaitingAnswer = true;
    }

    /** Ответ пришёл: пауза снимается. */
    public void answered() {
        // An answer that arrives without a pending strike leaves the pause alone.
        if (awaitingAnswer) {
            awaitingAnswer = false;
            holdUntilMs = 0;
        }
    }
}
