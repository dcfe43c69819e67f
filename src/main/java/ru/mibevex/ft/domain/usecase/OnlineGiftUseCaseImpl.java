/*
 * Keeps the latest online gift built from server updates, publishes each update, and asks the
 * gateway for the gift only while one is known and not finished.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.OnlineGiftUseCase;
import ru.mibevex.ft.boundary.net.OnlineGiftGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.OnlineGift;
import ru.mibevex.ft.domain.event.OnlineGiftChanged;
import ru.mibevex.ft.domain.event.OnlineGiftOpened;

public final class OnlineGiftUseCaseImpl implements OnlineGiftUseCase {
    private final OnlineGiftGateway gateway;
    private final EventBus bus;
    /**
     * Stays null until the first onUpdate, so claim does nothing before then.
     */
    private OnlineGift gift;
    public OnlineGiftUseCaseImpl(OnlineGiftGateway gateway, EventBus bus) { this.gateway = gateway; this.bus = bus; }
    @Override public OnlineGift state() { return gift; }
    @Override public void open() { bus.publish(new OnlineGiftOpened()); }
    @Override public void claim() { if (gift != null && !gift.finished()) gateway.sendGetGift(); }
    /**
     * Every update replaces the gift and publishes an event, even when the id and delay are
     * unchanged.
     */
    @Override public void onUpdate(int id, int delayMs) { gift = new OnlineGift(id, delayMs); bus.publish(new OnlineGiftChanged(gift)); }
}
