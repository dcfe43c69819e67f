package ru.mibevex.ft.boundary.net;

/** Исходящие действия камней. */
public interface GemGateway {
    void sendInlayStone(int gem, int enhance, int stone);

    void sendRemoveStone(int gem, int enhance, int slot);

    void sendCombineGem(int gem, boolean increaseRate);
}
