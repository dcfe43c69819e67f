/*
 * Drives two server screens, hoard and cash gift, through one gateway and one shown marker, so
 * only one of them receives live updates. open asks the server which screen to show, and onScreen
 * routes the answer to openHoard or openCashGift. Each of these marks itself shown, publishes its
 * opened event and requests info. State callbacks always store the snapshot but publish only for
 * the shown screen, and an expired snapshot closes that screen.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.HoardUseCase;
import ru.mibevex.ft.boundary.net.HoardGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.CashGiftDay;
import ru.mibevex.ft.domain.entity.CashGiftState;
import ru.mibevex.ft.domain.entity.HoardState;
import ru.mibevex.ft.domain.entity.HoardTierState;
import ru.mibevex.ft.domain.event.CashGiftOpened;
import ru.mibevex.ft.domain.event.CashGiftStateChanged;
import ru.mibevex.ft.domain.event.HoardOpened;
import ru.mibevex.ft.domain.event.HoardStateChanged;
import ru.mibevex.ft.domain.event.HoardUnavailable;

public final class HoardUseCaseImpl implements HoardUseCase {
    /**
     * SCREEN values come from the server and SHOWN values are local; the two numberings differ.
     */
    private static final int SCREEN_CASH_GIFT = 1;
    private static final int SCREEN_HOARD = 2;
    private static final int SHOWN_NONE = 0;
    private static final int SHOWN_HOARD = 1;
    private static final int SHOWN_CASH_GIFT = 2;

    private final HoardGateway gateway;
    private final EventBus bus;
    private HoardState hoard = new HoardState();
    private CashGiftState cashGift = new CashGiftState();
    private int shown = SHOWN_NONE;

    public HoardUseCaseImpl(HoardGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    public HoardState state() { return hoard; }
    public CashGiftState cashGift() { return cashGift; }

    public void onHoardState(long start, long end, long msLeft, int total, List<HoardTierState> tiers) {
        hoard = new HoardState(start, end, now() + msLeft, total, tiers);
        if (shown != SHOWN_HOARD) return;
        // Zero or negative time left clears shown, so later updates stay silent until the screen
        // is reopened.
        if (msLeft < 1) {
            shown = SHOWN_NONE;
            bus.publish(new HoardUnavailable());
        } else bus.publish(new HoardStateChanged(hoard));
    }

    public void onCashGiftState(long start, long end, long msLeft, int day, List<CashGiftDay> days) {
        cashGift = new CashGiftState(start, end, now() + msLeft, day, days);
        if (shown != SHOWN_CASH_GIFT) return;
        if (msLeft < 1) {
            shown = SHOWN_NONE;
            // Both screens report expiry with the same HoardUnavailable event.
            bus.publish(new HoardUnavailable());
        } else bus.publish(new CashGiftStateChanged(cashGift));
    }

    public void onScreen(int screen) {
        if (screen == SCREEN_HOARD) openHoard();
        else if (screen == SCREEN_CASH_GIFT) openCashGift();
        else bus.publish(new HoardUnavailable());
    }

    public void open() { gateway.sendHoardScreen(); }
    public void openHoard() { shown = SHOWN_HOARD; bus.publish(new HoardOpened()); gateway.sendHoardInfo(); }
    public void openCashGift() { shown = SHOWN_CASH_GIFT; bus.publish(new CashGiftOpened()); gateway.sendCashGiftInfo(); }

    public void claim(int tierId) {
        // Checked against the local snapshot, so an unclaimable tier is never sent.
        if (!hoard.claimable(tierId)) return;
        gateway.sendHoardClaim(tierId);
    }

    public void closeHoard() { forget(SHOWN_HOARD); }
    public void closeCashGift() { forget(SHOWN_CASH_GIFT); }

    /**
     * Clears only if the closed screen is the one shown, so closing hoard after switching to cash
     * gift keeps cash gift live.
     */
    private void forget(int screen) {
        if (shown == screen) shown = SHOWN_NONE;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
