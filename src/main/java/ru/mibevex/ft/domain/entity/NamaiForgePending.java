package ru.mibevex.ft.domain.entity;

/** Ожидающий ответа запрос улучшения: цель и идентификатор запроса. */
public final class NamaiForgePending {
    public final NamaiForgeTarget target;
    public final String requestId;

    /**
     * Pairs a target with the id of the request awaiting a reply, both stored as given.
     */
    public NamaiForgePending(final NamaiForgeTarget target, final String requestId) {
        this.target = target;
        this.requestId = requestId;
    }
}
