package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.CashGiftDay;
import ru.mibevex.ft.domain.entity.CashGiftState;
import ru.mibevex.ft.domain.entity.HoardState;
import ru.mibevex.ft.domain.entity.HoardTierState;

/**
 * Both state callbacks carry serverNow next to startTime and endTime. This lets windows be judged
 * against the server clock.
 */
public interface HoardUseCase {
    void open();

    void openHoard();

    void closeHoard();

    void openCashGift();

    void closeCashGift();

    void onScreen(int windowId);

    void onHoardState(long startTime, long endTime, long serverNow, int currentStage,
                      List<HoardTierState> tiers);

    void onCashGiftState(long startTime, long endTime, long serverNow, int day,
                         List<CashGiftDay> days);

    void claim(int actorId);

    HoardState state();

    CashGiftState cashGift();
}
