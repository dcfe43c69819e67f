package ru.mibevex.ft.boundary.domain.usecase;

/** Контракт выплаты. */
public interface SettlementUseCase {
    void settle(int difficulty);

    /**
     * onResult repeats difficulty, so a result can be matched to its settle call.
     */
    void onResult(int difficulty, int errorCode, long reputation);

    void tick(float frameSeconds);

    boolean pending();
}
