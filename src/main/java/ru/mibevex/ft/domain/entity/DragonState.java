/*
 * An immutable snapshot of a Dragon session: the lastTimes and cdTime counters, the current
 * question, the state and the awarded answer. The public constructor always sets known to true.
 * empty() is the only way to get known false; it has no question, IDLE state and no answer.
 */
package ru.mibevex.ft.domain.entity;

/** Состояние сессии Дракона. {@code state} = {@link #WAITING} — ждёт ответ;
 *  {@code answerId} ≠ {@link #NO_ANSWER} — есть награда. {@link #empty()} — состояние ещё неизвестно. */
public final class DragonState {

    public static final int IDLE = 0;
    public static final int WAITING = 1;
    /**
     * NO_ANSWER and NO_QUESTION share the value -1. In hasAward, any other answerId, including 0,
     * counts as an award.
     */
    public static final int NO_ANSWER = -1;
    public static final int NO_QUESTION = -1;

    private final int lastTimes;
    private final int cdTime;
    private final int questionId;
    private final int state;
    private final int answerId;
    private final boolean known;

    public DragonState(int lastTimes, int cdTime, int questionId, int state, int answerId) {
        this(lastTimes, cdTime, questionId, state, answerId, true);
    }

    private DragonState(int lastTimes, int cdTime, int questionId, int state, int answerId, boolean known) {
        this.lastTimes = lastTimes;
        this.cdTime = cdTime;
        this.questionId = questionId;
        this.state = state;
        this.answerId = answerId;
        this.known = known;
    }

    public static DragonState empty() {
        return new DragonState(0, 0, NO_QUESTION, IDLE, NO_ANSWER, false);
    }

    public boolean known() {
        return known;
    }

    public int lastTimes() {
        return lastTimes;
    }

    public int cdTime() {
        return cdTime;
    }

    public int questionId() {
        return questionId;
    }

    public int state() {
        return state;
    }

    public int answerId() {
        return answerId;
    }

    /**
     * Any state other than WAITING reads as not waiting, including IDLE and unlisted values.
     */
    public boolean waitingForAnswer() {
        return state == WAITING;
    }

    public boolean hasAward() {
        return answerId != NO_ANSWER;
    }
}
