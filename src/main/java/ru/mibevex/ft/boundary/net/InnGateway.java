/*
 * Tavern requests: ticket exchange between two types with an int request id and a count, bidding,
 * game enter and round by mode and money type, hiring, and heritage-card buying.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия таверны. */
public interface InnGateway {
    void sendInnTicketExchange(int requestId, int fromType, int toType, int count);

    void sendInnBid(int money);

    void sendInnGameEnter(int mode, int moneyType);

    void sendInnGameRound(int mode, int moneyType);

    void sendTavernHire(int mageId);

    void sendBuyHeritageCard(int shopId);
}
