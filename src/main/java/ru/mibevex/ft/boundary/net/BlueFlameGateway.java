package ru.mibevex.ft.boundary.net;

/** Обмен синего пламени. */
public interface BlueFlameGateway {
    void exchangeBlueFlame(int mapId, String requestId);
}
