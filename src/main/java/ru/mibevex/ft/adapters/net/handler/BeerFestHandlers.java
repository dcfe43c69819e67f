/*
 * Converts beer fest state and spin messages into domain objects. A state message becomes a
 * BeerFestState: its active flag goes first to the function use case, then the full state goes to
 * the beer fest use case. A spin message becomes a BeerFestSpin whose outcomes keep the message
 * order.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BeerFestSpinMessage;
import ru.mibevex.ft.adapters.net.codec.BeerFestStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.BeerFestUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.domain.entity.BeerFestOutcome;
import ru.mibevex.ft.domain.entity.BeerFestSlot;
import ru.mibevex.ft.domain.entity.BeerFestSpin;
import ru.mibevex.ft.domain.entity.BeerFestState;

public final class BeerFestHandlers {
    private final BeerFestUseCase beerFest;
    private final FunctionUseCase functions;

    public BeerFestHandlers(BeerFestUseCase beerFest, FunctionUseCase functions) {
        this.beerFest = beerFest;
        this.functions = functions;
    }

    public void onState(BeerFestStateMessage message) {
        // One BeerFestSlot per wire slot, in the same order. Slot weights and totalWeight are
        // copied as received, with no normalising or summing here.
        List<BeerFestSlot> slots = new ArrayList<>(message.slots.size());
        for (int i = 0; i < message.slots.size(); i++) {
            BeerFestStateMessage.Slot slot = message.slots.get(i);
            slots.add(new BeerFestSlot(slot.slot, slot.itemId, slot.count, slot.weight));
        }
        BeerFestState state = new BeerFestState(message.active, message.tickets, message.endsAt,
                message.totalWeight, slots, message.received);
        // Runs before beerFest.onState, so the function use case learns whether the event is
        // active first. The flag is read from the built state rather than from the raw message.
        functions.onBeerFestEvent(state.active());
        beerFest.onState(state);
    }

    public void onSpin(BeerFestSpinMessage message) {
        List<BeerFestOutcome> outcomes = new ArrayList<>(message.outcomes.size());
        for (int i = 0; i < message.outcomes.size(); i++) {
            BeerFestSpinMessage.Outcome o = message.outcomes.get(i);
            // dupTickets is copied per outcome alongside the slot, item id and count.
            outcomes.add(new BeerFestOutcome(o.slot, o.itemId, o.count, o.dupTickets));
        }
        beerFest.onSpin(new BeerFestSpin(message.status, message.spins, message.tickets, outcomes,
                message.received));
    }
}
