package ru.mibevex.ft.boundary.domain.usecase;

/**
 * Declares no callback or getter. hire takes only a mage id.
 */
public interface HallOfFameUseCase {
    void open();

    void hire(int mageId);
}
