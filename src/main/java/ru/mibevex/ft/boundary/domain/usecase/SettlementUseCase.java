package ru.mibevex.ft.boundary.domain.usecase;

/** Контракт выплаты. */
public interface SettlementUseCase {
    void settle(int mapId);

    /**
     * onResult carries replyMapId, so a result can be matched to its settle call.
     */
    void onResult(int result, int replyMapId, long silver);

    void tick(float frameSeconds);

    boolean pending();
}
