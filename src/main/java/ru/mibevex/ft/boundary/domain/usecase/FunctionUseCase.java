/*
 * Declares the open-button state: moduleOpen queries by id, fed by onModulesOpened and per-event
 * boolean callbacks.
 */
package ru.mibevex.ft.boundary.domain.usecase;

/** Which function buttons are open. Holds the current set. */
public interface FunctionUseCase {

    boolean moduleOpen(int id);

    void onModulesOpened(int[] moduleIds);

    void onOpenServerEvent(boolean open);

    void onGardenEvent(boolean open);

    void onWheelEvent(boolean open);

    void onAuctionEvent(boolean open);

    /**
     * These three event callbacks default to doing nothing, so an implementation may skip them;
     * the others have no default.
     */
    default void onLuckyDiceEvent(boolean active) { }

    default void onHalloweenEvent(boolean active) { }

    default void onChallengeAvailable(boolean available) { }

    void onBeerFestEvent(boolean open);

    void onHoardEvent(boolean open);

    void onFirstGiftFlag(int flag);
}
