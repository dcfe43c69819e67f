package ru.mibevex.ft.boundary.net;

/** Исходящие действия магии и рун. */
public interface MagicGateway {
    void sendMagicUpgrade(int from, int to);

    void sendMagicUnequip(int position, int cellIndex);

    void sendMagicEquip(int position, int cellIndex, int magic);

    void sendMagicDestroy(int cellIndex);

    void sendMagicSwap(int position, int magicA, int magicB);

    void sendRuneInlay(int position, int rune, int ring);

    void sendRuneRemove(int position, int rune);

    void sendRuneRingUpgrade(int position, int x, int y);
}
