package ru.mibevex.ft.domain.entity;

/** Команда выкупа штрафа; requestId — идентификатор запроса. */
public final class TavernPenaltyPayment {
    public final int hours; public final String requestId;
    /**
     * Holds both values as given; neither hours nor requestId is checked.
     */
    public TavernPenaltyPayment(int hours, String requestId) {
        this.hours = hours; this.requestId = requestId;
    }
}
