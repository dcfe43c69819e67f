package ru.mibevex.ft.boundary.net;

/**
 * Partner requests; every method identifies the partner by pid as its first argument.
 */
public interface PartyGateway {

    void sendPartnerPosition(int pid, int position);

    void sendTrainAttributes(int pid, int type);

    void sendDismissPartner(int pid);

    void sendConfirmTraining(int pid, boolean replace);

    /** Надеть экипировку партнёру. */
    void sendEquipOn(int pid, int slot, int equipId);

    /** Снять экипировку. */
    void sendEquipOff(int pid, int slot);
}
