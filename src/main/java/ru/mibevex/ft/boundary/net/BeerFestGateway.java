package ru.mibevex.ft.boundary.net;

/** Исходящие действия пивного фестиваля. */
public interface BeerFestGateway {
    void sendBeerFestState();

    void sendBeerFestSpin(int mode);
}
