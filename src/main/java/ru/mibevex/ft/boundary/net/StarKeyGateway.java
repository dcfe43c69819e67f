package ru.mibevex.ft.boundary.net;

/**
 * Key, spirit and turntable requests. Equip and unequip both take a key id, a slot or index and
 * a role id, in the same order.
 */
public interface StarKeyGateway {

    void sendFeedSpirit(int spiritId, int position);

    void sendSpinTurntable(int table);

    void sendMoveKey(int keyId, int index);

    void sendBuyKeyCell(int index);

    void sendBuyExp(int entId, int count);

    void sendTurnBagAutoSale();

    void sendTurnBagAction(boolean sell, int position);

    void sendCombineKeys(int fromId, int toId);

    void sendCombineAllKeys();

    void sendExpLimitRequest();

    void sendUnequipKey(int keyId, int index, int roleId);

    void sendSpiritFight(int spiritId, boolean fight);

    void sendEquipKey(int keyId, int slot, int roleId);

    void sendExchangeKey(boolean buy, int entId);
}
