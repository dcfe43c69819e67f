package ru.mibevex.ft.boundary.domain.usecase;

/**
 * Declares no callback or getter. hire takes only a hero id.
 */
public interface HallOfFameUseCase {
    void open();

    void hire(int heroId);
}
