package ru.mibevex.ft.boundary.net;

/** Исходящие действия наград за уровень. */
public interface LevelAwardGateway {
    void sendLevelAward();
}
