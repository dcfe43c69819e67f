/*
 * A flower gift with a mode and a card request, both addressed by actor id.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия цветов. */
public interface FlowerGateway {
    void sendFlowerGift(String actorId, int mode);

    void sendFlowerCardRequest(String actorId);
}
