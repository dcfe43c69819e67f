package ru.mibevex.ft.boundary.net;

/** Исходящие действия зала славы. */
public interface HallOfFameGateway {
    void sendHireRole(int mageId);
}
