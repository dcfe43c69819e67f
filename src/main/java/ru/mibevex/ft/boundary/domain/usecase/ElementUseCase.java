package ru.mibevex.ft.boundary.domain.usecase;

/** Upgrades an element. */
public interface ElementUseCase {

    /**
     * Returns nothing. No method here reports the upgrade result.
     */
    void upgrade(int roleId, int elementId);
}
