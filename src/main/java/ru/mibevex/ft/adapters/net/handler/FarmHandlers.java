package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.FarmInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FarmLandBean;
import ru.mibevex.ft.adapters.net.codec.FarmSeedInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.FarmUseCase;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.FarmSeeds;
import ru.mibevex.ft.domain.entity.FarmState;

/** Translates the farm land/seed wire messages into the domain {@link FarmUseCase}. */
public final class FarmHandlers {
    private final FarmUseCase farm;

    public FarmHandlers(FarmUseCase farm) {
        this.farm = farm;
    }

    public void handleInfo(FarmInfoMessage message) {
        // `time` is a remaining duration; add it to the current time to get an absolute deadline.
        long now = System.currentTimeMillis();
        List<FarmLand> lands = new ArrayList<>();
        // A land's position is its index in the wire list, so wire order decides which plot is
        // which.
        for (int pos = 0; pos < message.list.size(); pos++) {
            FarmLandBean b = message.list.get(pos);
            // This assumes time is in milliseconds: with now 1000000 and time 60000 the deadline
            // is 1060000; a time of 0 or less gives 0, meaning no deadline.
            long readyAt = b.time > 0 ? b.time + now : 0L;
            lands.add(new FarmLand(pos, b.state, b.type, readyAt));
        }
        farm.onState(new FarmState(lands, message.silverTime, message.goldTime));
    }

    public void handleSeeds(FarmSeedInfoMessage message) {
        // Seed tiers are passed on unchanged.
        farm.onSeeds(new FarmSeeds(message.tiers));
    }
}
