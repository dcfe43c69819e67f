package ru.mibevex.ft.boundary.net;

/**
 * Key, spirit and turntable requests. Equip and unequip take the same src, kind and page triple,
 * in the same order.
 */
public interface StarKeyGateway {

    void sendFeedSpirit(int srcId, int foodId);

    void sendSpinTurntable(int times);

    void sendMoveKey(int slotFrom, int slotTo);

    void sendBuyKeyCell(int num);

    void sendBuyExp(int exp, int onSlotId);

    void sendTurnBagAutoSale();

    void sendTurnBagAction(boolean keep, int slotId);

    void sendCombineKeys(int keepSlot, int removeSlot);

    void sendCombineAllKeys();

    void sendExpLimitRequest();

    void sendUnequipKey(int src, int kind, int page);

    void sendSpiritFight(int srcId, boolean fight);

    void sendEquipKey(int src, int kind, int page);

    void sendExchangeKey(boolean toBag, int dst);
}
