/*
 * Stone inlay from a bag index and removal by stone id, both per role and sub-type, plus gem
 * combining.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия камней. */
public interface GemGateway {
    void sendInlayStone(int roleId, int subType, int bagIndex);

    void sendRemoveStone(int roleId, int subType, int stoneId);

    void sendCombineGem(int gemId, boolean all);
}
