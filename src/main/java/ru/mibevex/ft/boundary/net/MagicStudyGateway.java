package ru.mibevex.ft.boundary.net;

/** Исходящие действия книги магии. */
public interface MagicStudyGateway {
    void sendMagicPositionLevelUp(int node);
}
