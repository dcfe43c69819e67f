package ru.mibevex.ft.boundary.net;

/**
 * Partner requests; every method identifies the partner by its role id.
 */
public interface PartyGateway {

    void sendPartnerPosition(int roleId, int position);

    void sendTrainAttributes(int roleId, int mode);

    void sendDismissPartner(int roleId);

    void sendConfirmTraining(int roleId, boolean save);

    /** Надеть экипировку партнёру. */
    void sendEquipOn(int position, int itemId, int roleId);

    /** Снять экипировку. */
    void sendEquipOff(int subType, int roleId);
}
