package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.FlowerCard;
import ru.mibevex.ft.domain.entity.FlowerState;

/** The flower cards: a gift, opening a card, and the carried card. */
public interface FlowerUseCase {

    FlowerState state();

    /** The carried card. */
    FlowerCard card();

    /** Gifts in {@code mode}. */
    boolean gift(int mode);

    /** Opens the card of {@code actorId}. */
    boolean openCard(String actorId);

    /**
     * State and card arrive separately. state() and card() each read back their own push.
     */
    void onState(FlowerState state);

    void onCard(FlowerCard card);
}
