package ru.mibevex.ft.boundary.domain.usecase;

public interface PromotionUseCase {
    /**
     * roleId is a raw int, and this contract enforces no range on it.
     */
    void promote(int roleId);
}
