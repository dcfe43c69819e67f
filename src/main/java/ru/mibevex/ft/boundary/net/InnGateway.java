package ru.mibevex.ft.boundary.net;

/** Исходящие действия таверны. */
public interface InnGateway {
    void sendInnTicketExchange(int what, int first, int second, int third);

    void sendInnBid(int price);

    void sendInnGameEnter(int type, int level);

    void sendInnGameRound(int type, int result);

    void sendTavernHire(int roleId);

    void sendBuyHeritageCard(int abilityId);
}
