package ru.mibevex.ft.boundary.domain.usecase;

/** Clamps movement to the map. */
public interface MoveLimit {
    int clampX(int x);
}
