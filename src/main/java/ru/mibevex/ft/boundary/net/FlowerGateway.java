package ru.mibevex.ft.boundary.net;

/** Исходящие действия цветов. */
public interface FlowerGateway {
    void sendFlowerGift(String actorId, int flowerCode);

    void sendFlowerCardRequest(String actorId);
}
