package ru.mibevex.ft.boundary.domain.usecase;

public interface PotentialUseCase {
    /**
     * kind is a plain int, so callers and the implementation must agree on the numbering.
     */
    void train(int roleId, int kind);
}
