package ru.mibevex.ft.boundary.net;

/**
 * Pet requests; most take a pet id, while sendPetShow does not.
 */
public interface PetGateway {

    void sendPetShow(boolean show);

    void sendPetFight(int petId, boolean fight);

    void sendPetFly(int petId, boolean fly);

    void sendPetWingUpgrade(int type, int petId);

    void sendPetTrain(int petId, int mode);
}
