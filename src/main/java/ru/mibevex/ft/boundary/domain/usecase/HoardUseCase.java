package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.CashGiftDay;
import ru.mibevex.ft.domain.entity.CashGiftState;
import ru.mibevex.ft.domain.entity.HoardState;
import ru.mibevex.ft.domain.entity.HoardTierState;

/**
 * Both state callbacks carry msLeft next to the start and end times. This lets windows be judged
 * against the server clock.
 */
public interface HoardUseCase {
    void open();

    void openHoard();

    void closeHoard();

    void openCashGift();

    void closeCashGift();

    void onScreen(int screen);

    void onHoardState(long start, long end, long msLeft, int total,
                      List<HoardTierState> tiers);

    void onCashGiftState(long start, long end, long msLeft, int day,
                         List<CashGiftDay> days);

    void claim(int tierId);

    HoardState state();

    CashGiftState cashGift();
}
