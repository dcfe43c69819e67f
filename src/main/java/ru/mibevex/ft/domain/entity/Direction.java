package ru.mibevex.ft.domain.entity;

/**
 * Направление клавиши хода: шаг по x и y карты. Ось y карты растёт вниз, поэтому «вверх» - минус.
 */
public enum Direction {

    LEFT(-1, 0),
    RIGHT(1, 0),
    UP(0, -1),
    DOWN(0, 1);

    private final int dx;
    private final int dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /** Шаг по x карты: -1, 0 или 1. */
    public int dx() {
        return dx;
    }

    /** Шаг по y карты: -1, 0 или 1. */
    public int dy() {
        return dy;
    }
}
