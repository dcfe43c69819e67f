package ru.mibevex.ft.boundary.net;

/** Исходящие действия шахты. */
public interface MineGateway {
    void sendMineCrystal(int mode);
}
