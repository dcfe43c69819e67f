/*
 * Builds a FishingSnapshot from the fields of a fishing-state message, copied positionally without
 * conversion, and hands it to the fishing use case. Because the constructor takes so many values
 * in a row, adding or reordering a message field means editing this argument list in exactly the
 * matching order.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FishingStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.domain.entity.FishingSnapshot;

/** Full fishing snapshot. */
public final class FishingStateHandler {
    private final FishingUseCase fishing;

    public FishingStateHandler(FishingUseCase fishing) {
        this.fishing = fishing;
    }

    public void handle(FishingStateMessage m) {
        fishing.onSnapshot(new FishingSnapshot(m.status, m.phase, m.serverNow, m.nextReadyAt,
                m.spotId, m.attemptId, m.startAt, m.deadlineAt, m.periodMs, m.initialGreen, m.minGreen,
                m.shrinkMs, m.vit, m.bait, m.rewardItemId, m.rewardCount, m.outcome, m.rodItemId,
                m.rodDurability, m.rodMaxDurability, m.vitSaved, m.rodBroke));
    }
}
