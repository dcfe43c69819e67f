package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public interface TavernPenaltyUseCase {
    void refresh();

    void onState(TavernPenaltyState state);

    /** true означает отправку запроса. */
    boolean pay(int hours);

    /**
     * onResult carries uuid, hours and a refreshed state together, so a result can be matched
     * to its request.
     */
    void onResult(int status,
                  String uuid,
                  int hours,
                  long chargedGold,
                  TavernPenaltyState value);

    boolean connected();

    void disconnected();

    void connectionRestored();

    /** Повтор того же запроса после неизвестного исхода. */
    boolean retry();

    void configureStore(TavernPenaltyPendingStore store, String scope);

    void tick(float deltaSeconds);

    boolean active();

    TavernPenaltyState state();

    String message();

    boolean pending();

    boolean retryable();

    long remainingMs();

    TavernPenaltyPayment request();

    /**
     * cost and canPay take the same hours as pay, so affordability can be checked before sending.
     */
    long cost(int hours);

    boolean canPay(int hours);
}
