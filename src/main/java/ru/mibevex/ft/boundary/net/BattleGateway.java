package ru.mibevex.ft.boundary.net;

/** Исходящие действия уровневых боёв. */
public interface BattleGateway {
    void sendEnterBattle(int instanceId);
}
