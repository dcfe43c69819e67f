package ru.mibevex.ft.boundary.domain.usecase;

public interface PotentialUseCase {
    /**
     * typeOrdinal is a plain int, so callers and the implementation must agree on the numbering.
     */
    void train(int typeOrdinal, int amount);
}
