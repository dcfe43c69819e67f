package ru.mibevex.ft.boundary.net;

/** Исходящие действия каравана. */
public interface CaravanGateway {
    void sendCaravan(
            int cardId,
            String event,
            int mode,
            int price);
}
