package ru.mibevex.ft.domain.usecase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.boundary.net.StreetGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.StreetInfo;
import ru.mibevex.ft.domain.entity.StreetMine;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.event.StreetChanged;
import ru.mibevex.ft.domain.event.StreetOpened;
import ru.mibevex.ft.domain.service.StreetPlan;

/**
 * The street screen: pages of streets, the player's mine and attacks on shops.
 * <p>
 * The pages are built once from the shop configuration; the street of the current page is
 * requested again on each page change.
 */
public final class StreetUseCaseImpl implements StreetUseCase {

    private final StreetGateway gateway;
    private final EventBus bus;

    /**
     * Fixed at construction. page indexes into it; with no pages page stays 0, while page() and
     * streetId() report -1.
     */
    private final List<Integer> pages;
    private final Map<Integer, StreetInfo> streets = new HashMap<>();

    private int page;
    private boolean shown;
    private StreetMine mine;

    /** A monotonic clock in seconds, advanced by {@link #tick(float)}. */
    private double clock;

    public StreetUseCaseImpl(StreetGateway gateway, List<StreetShopConfig> shops, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
        this.pages = Collections.unmodifiableList(StreetPlan.pages(shops));
    }

    /**
     * shown is set first because changed() and enter() do nothing while the screen is hidden.
     */
    @Override
    public void open() {
        shown = true;
        bus.publish(new StreetOpened());
        enter();
    }

    /**
     * Leaving is sent once per open; a repeated close does nothing.
     */
    @Override
    public void close() {
        if (!shown) {
            return;
        }
        shown = false;
        gateway.sendLeaveStreet();
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public List<Integer> pages() {
        return pages;
    }

    @Override
    public int page() {
        return pages.isEmpty() ? -1 : page;
    }

    @Override
    public int streetId() {
        return pages.isEmpty() ? -1 : pages.get(page);
    }

    @Override
    public void refresh() {
        enter();
    }

    @Override
    public void next() {
        // At either end the page stays put and nothing is published or sent.
        if (page < pages.size() - 1) {
            page++;
            showPage();
        }
    }

    @Override
    public void prev() {
        if (page > 0) {
            page--;
            showPage();
        }
    }

    @Override
    public void goTo(int requested) {
        // A negative result means the request maps to no page, and the current page is kept.
        int target = StreetPlan.pageOf(requested, pages.size());
        if (target < 0) {
            return;
        }
        page = target;
        showPage();
    }

    @Override
    public StreetInfo info(int streetId) {
        return streets.get(streetId);
    }

    @Override
    public StreetMine mine() {
        return mine;
    }

    @Override
    public void attack(int shopId, boolean force) {
        gateway.sendStreetAttack(shopId, force);
    }

    @Override
    public void viewFight(long time) {
        gateway.sendStreetViewFight(time);
    }

    @Override
    public void onStreetInfo(StreetInfo info) {
        // Newer info for a street replaces older. It is stored even while hidden, but then no
        // event is published.
        streets.put(info.streetId(), info);
        changed();
    }

    @Override
    public void onMine(StreetMine next) {
        // Only a change from a held mine to a non-held one counts; the first mine received never
        // does.
        boolean lostBox = mine != null && mine.holds() && !next.holds();
        mine = next;
        changed();
        if (lostBox) {
            // After losing the held mine the current street is requested again.
            enter();
        }
    }

    /**
     * Milliseconds from the seconds clock, e.g. 2.5 s gives 2500.
     */
    @Override
    public long now() {
        return (long) (clock * 1000.0);
    }

    @Override
    public void tick(float deltaSeconds) {
        // Zero or negative deltas are ignored, so the clock never goes back.
        if (deltaSeconds > 0) {
            clock += deltaSeconds;
        }
    }

    private void showPage() {
        changed();
        enter();
    }

    /**
     * Requests the street of the current page; nothing is sent while the screen is hidden or
     * when there are no pages.
     */
    private void enter() {
        if (!shown || pages.isEmpty()) {
            return;
        }
        gateway.sendEnterStreet(pages.get(page));
    }

    private void changed() {
        if (shown) {
            bus.publish(new StreetChanged());
        }
    }
}
