/*
 * Keeps the latest flower state and card sent by the server and sends card and gift requests
 * through FlowerGateway. onState and onCard replace the stored values and publish an event each,
 * and gift checks its arguments against both before sending.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.boundary.net.FlowerGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FlowerCard;
import ru.mibevex.ft.domain.entity.FlowerState;
import ru.mibevex.ft.domain.event.FlowerCardReceived;
import ru.mibevex.ft.domain.event.FlowerStateChanged;

public final class FlowerUseCaseImpl implements FlowerUseCase {
    private final FlowerGateway gateway;
    private final EventBus bus;
    /**
     * Starts empty, so gift fails for every mode until the first onState.
     */
    private FlowerState state = FlowerState.empty();
    private FlowerCard card;

    public FlowerUseCaseImpl(FlowerGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override public FlowerState state() { return state; }
    @Override public FlowerCard card() { return card; }

    /**
     * Returns whether a request was sent; the card itself comes back later through onCard.
     */
    @Override public boolean openCard(String actorId) {
        if (actorId == null || actorId.isEmpty()) return false;
        gateway.sendFlowerCardRequest(actorId);
        return true;
    }

    @Override public boolean gift(int mode) {
        // Only modes 0 to 2 are valid, and a gift needs a card with an actor id plus a mode that
        // is unlocked and not yet spent.
        if (mode < 0 || mode >= 3) return false;
        if (card == null || card.actorId().isEmpty()) return false;
        if (!state.unlocked(mode) || state.spent(mode)) return false;
        gateway.sendFlowerGift(card.actorId(), mode);
        return true;
    }

    @Override public void onState(FlowerState snapshot) {
        // Null snapshots are ignored, so state is never null.
        if (snapshot == null) return;
        state = snapshot;
        bus.publish(new FlowerStateChanged(snapshot));
    }

    @Override public void onCard(FlowerCard snapshot) {
        if (snapshot == null) return;
        card = snapshot;
        bus.publish(new FlowerCardReceived(snapshot));
    }
}
