/*
 * Checks farm requests against the last field snapshot before sending them through the gateway,
 * and stores the field and seed snapshots the server pushes back. Slot checks use the size of
 * state.lands(), so only slots within the last received field pass. Snapshots are always stored,
 * but FarmChanged is published only between open and close. Open itself publishes FarmOpened, not
 * the current snapshot.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.FarmUseCase;
import ru.mibevex.ft.boundary.net.FarmGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FarmSeeds;
import ru.mibevex.ft.domain.entity.FarmState;
import ru.mibevex.ft.domain.event.FarmChanged;
import ru.mibevex.ft.domain.event.FarmOpened;

/**
 * Домен фермы: проверяет слот и тип посадки, шлёт намерения через гейтвей, хранит поле и семена отдельно
 * и публикует изменения, пока экран открыт.
 */
public final class FarmUseCaseImpl implements FarmUseCase {

    private final FarmGateway gateway;
    private final EventBus bus;

    /**
     * Gates publishing only; close sends no event and leaves both snapshots in place.
     */
    private boolean shown;

    private FarmState state = FarmState.empty();

    private FarmSeeds seeds = FarmSeeds.empty();

    public FarmUseCaseImpl(FarmGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        shown = true;
        bus.publish(new FarmOpened());
    }

    @Override
    public void close() {
        shown = false;
    }

    @Override
    public FarmState state() {
        return state;
    }

    @Override
    public FarmSeeds seeds() {
        return seeds;
    }

    @Override
    public void unlock() {
        gateway.sendFarmUp();
    }

    @Override
    public void plant(int roleId, int slot, int crop) {
        if (slot < 0 || slot >= state.lands().size()) {
            return;
        }
        // допустимые типы посадки: 0 и 1
        if (crop != 0 && crop != 1) {
            return;
        }
        // The field is not changed locally; the new state arrives through onState.
        gateway.sendFarmPlant(roleId, slot, crop);
    }

    @Override
    public void harvest(int slot) {
        if (slot < 0 || slot >= state.lands().size()) {
            return;
        }
        // 0 = собрать урожай
        gateway.sendFarmComplete(slot, 0);
    }

    @Override
    public void clearCooldown(int slot) {
        if (slot < 0 || slot >= state.lands().size()) {
            return;
        }
        // 1 = снять кулдаун
        gateway.sendFarmComplete(slot, 1);
    }

    @Override
    public void refreshSeed(int crop) {
        if (crop != 0 && crop != 1) {
            return;
        }
        gateway.sendFarmSeedRefresh(crop);
    }

    @Override
    public void onState(FarmState next) {
        // A null snapshot is ignored, so the previous field stays and nothing is published.
        if (next == null) {
            return;
        }
        state = next;
        publish();
    }

    @Override
    public void onSeeds(FarmSeeds next) {
        if (next == null) {
            return;
        }
        seeds = next;
        // Each update publishes field and seeds together, so a seed-only update resends the
        // unchanged field.
        publish();
    }

    private void publish() {
        if (!shown) {
            return;
        }
        bus.publish(new FarmChanged(state, seeds));
    }
}
