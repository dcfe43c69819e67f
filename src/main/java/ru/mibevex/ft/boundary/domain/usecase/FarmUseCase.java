package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.FarmSeeds;
import ru.mibevex.ft.domain.entity.FarmState;

/** The farmland: open it, plant, harvest and read the server-held plots. */
public interface FarmUseCase {

    FarmState state();

    FarmSeeds seeds();

    void open();

    void close();

    void onState(FarmState state);

    void onSeeds(FarmSeeds seeds);

    void plant(int roleId, int slot, int crop);

    /**
     * harvest and clearCooldown both identify a plot by the same slot.
     */
    void harvest(int slot);

    void refreshSeed(int crop);

    void unlock();

    void clearCooldown(int slot);
}
