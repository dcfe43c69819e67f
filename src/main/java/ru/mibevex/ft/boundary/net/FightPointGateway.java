package ru.mibevex.ft.boundary.net;

/** Запрос таблицы очков боя. */
public interface FightPointGateway {
    void sendFightPoints();
}
