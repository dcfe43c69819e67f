package ru.mibevex.ft.boundary.domain.usecase;

/** Gems: fill a socket, strip one, or combine gems. */
public interface GemUseCase {

    /** Inlay {@code gemId} into {@code socket} of the equipment slot. */
    void inlay(int equipSlot, int socket, int gemId);
    /** Strip {@code socketId} of the equipment slot out. */
    void remove(int equipSlot, int socketId, int gemType);
    /** Combine {@code gemId}. */
    void combine(int gemId, boolean auto);
}
