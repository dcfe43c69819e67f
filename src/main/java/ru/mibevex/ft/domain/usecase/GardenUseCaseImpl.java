package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.GardenUseCase;
import ru.mibevex.ft.boundary.net.GardenGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GardenShopItem;
import ru.mibevex.ft.domain.entity.GardenShopState;
import ru.mibevex.ft.domain.entity.GardenState;
import ru.mibevex.ft.domain.entity.GardenThreshold;
import ru.mibevex.ft.domain.event.GardenOpened;
import ru.mibevex.ft.domain.event.GardenShopOpened;
import ru.mibevex.ft.domain.event.GardenShopStateChanged;
import ru.mibevex.ft.domain.event.GardenStateChanged;
import ru.mibevex.ft.domain.event.GardenUnavailable;

/**
 * Tracks the garden milestone panel and its shop. Each state answer is stored
 * and, while the matching window is open, published.
 *
 * <p>An answer whose active period is below one means the event is over, so
 * the open window is closed with {@link GardenUnavailable}.
 */
public final class GardenUseCaseImpl implements GardenUseCase {

    private final GardenGateway gateway;
    private final EventBus bus;

    private GardenState garden = new GardenState();
    private GardenShopState shop = new GardenShopState();
    // State answers while a window is closed only update the stored state, so
    // an unsolicited reply can't pop it open.
    private boolean windowOpen;
    private boolean shopOpen;

    public GardenUseCaseImpl(GardenGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public GardenState state() {
        return garden;
    }

    @Override
    public GardenShopState shopState() {
        return shop;
    }

    @Override
    public void onGardenState(long startDate, long endDate, long activeDate,
                              int rechargeTotal, int pointTotal,
                              int creditPoints, List<GardenThreshold> thresholds) {
        // activeDate arrives as a duration; anchor it to now.
        garden = new GardenState(startDate, endDate, now() + activeDate,
                rechargeTotal, pointTotal, creditPoints, thresholds);
        // The answer is stored even while closed, so open() can show it at once.
        if (!windowOpen) {
            return;
        }
        // No active period left: close the panel rather than show a stale one.
        if (activeDate < 1) {
            // Cleared here, so further answers are only stored until open() runs again.
            windowOpen = false;
            bus.publish(new GardenUnavailable());
        } else {
            bus.publish(new GardenStateChanged(garden));
        }
    }

    @Override
    public void onShopState(long activeDate, int creditPoints,
                            List<GardenShopItem> items) {
        // Same shape as the garden side: anchor the duration to now.
        shop = new GardenShopState(now() + activeDate, creditPoints, items);
        if (!shopOpen) {
            return;
        }
        // No active period left: close the shop rather than show a stale one.
        if (activeDate < 1) {
            shopOpen = false;
            // This clears shopOpen directly, so the garden refresh in closeShop does not run on
            // this path.
            bus.publish(new GardenUnavailable());
        } else {
            bus.publish(new GardenShopStateChanged(shop));
        }
    }

    @Override
    public void open() {
        // Set before the request so the reply is published. GardenOpened carries the cached state
        // until that reply lands.
        windowOpen = true;
        bus.publish(new GardenOpened(garden));
        gateway.sendGardenState();
    }

    @Override
    public void close() {
        // Leaves shopOpen alone; the shop can stay open on its own.
        windowOpen = false;
    }

    @Override
    public void claim(int index) {
        // Only ask for a milestone the current state marks as claimable.
        if (!garden.claimable(index)) {
            // Rejected claims return silently, with no event and no request.
            return;
        }
        gateway.sendGardenClaim(index);
    }

    @Override
    public void openShop() {
        shopOpen = true;
        bus.publish(new GardenShopOpened(shop));
        gateway.sendGardenShopState();
    }

    @Override
    public void closeShop() {
        // Repeated closes send nothing.
        if (!shopOpen) {
            return;
        }
        shopOpen = false;
        // Closing the shop returns to the garden window when it is open, so
        // refresh its state.
        if (windowOpen) {
            gateway.sendGardenState();
        }
    }

    @Override
    public void buy(int id) {
        // Skip purchases the current shop state rules out.
        if (!shop.canBuy(id)) {
            return;
        }
        gateway.sendGardenShopBuy(id);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
