/*
 * Holds the guide book entries last sent by the server, sorted through GuideBookPage, and tracks
 * whether the book is open. Snapshots replace the list, and listeners get GuideBookUpdated only
 * while the book is open. open always publishes GuideBookOpened, and claim sends an award request
 * only for a claimable entry found in the list.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.boundary.net.GuideBookGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.event.GuideBookOpened;
import ru.mibevex.ft.domain.event.GuideBookUpdated;
import ru.mibevex.ft.domain.service.GuideBookPage;

/** {@link GuideBookUseCase}. Хранит снимок и решает, пора ли показывать свежий сервера. */
public final class GuideBookUseCaseImpl implements GuideBookUseCase {

    private final GuideBookGateway gateway;
    private final EventBus bus;
    /**
     * Replaced on each snapshot, not merged; entries() returns this same list.
     */
    private List<GuideBookEntry> entries = new ArrayList<>();
    private boolean shown;

    public GuideBookUseCaseImpl(GuideBookGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public List<GuideBookEntry> entries() {
        return entries;
    }

    @Override
    public void onSnapshot(List<GuideBookEntry> next) {
        // Sorted before storing, so claim and readers see the same order.
        entries = GuideBookPage.sorted(next);
        // Обновление показываем, только пока книга открыта.
        if (shown) {
            bus.publish(
                    new GuideBookUpdated(
                            entries
                    )
            );
        }
    }

    @Override
    public void open() {
        shown = true;
        bus.publish(
                new GuideBookOpened()
        );
    }

    @Override
    public void close() {
        shown = false;
    }

    @Override
    public void claim(int moduleId) {
        // Награду просим только за модуль из снимка, который можно забрать.
        for (int index = 0; index < entries.size(); index++) {
            GuideBookEntry entry = entries.get(index);
            // The first entry with the id decides: if it is not claimable nothing is sent, and an
            // unknown id sends nothing either.
            if (entry.moduleId() == moduleId) {
                if (entry.claimable()) gateway.sendGuideBookAward(moduleId);
                return;
            }
        }
    }
}
