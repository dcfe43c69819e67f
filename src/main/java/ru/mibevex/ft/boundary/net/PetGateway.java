package ru.mibevex.ft.boundary.net;

/**
 * Pet requests; most take a pet id, while sendPetShow and sendPetTrain do not.
 */
public interface PetGateway {

    void sendPetShow(boolean pause);

    void sendPetFight(int petId, boolean fight);

    void sendPetFly(int petId, boolean fly);

    void sendPetWingUpgrade(int petId, int wingSlot);

    void sendPetTrain(int s2, int s3);
}
