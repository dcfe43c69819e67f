package ru.mibevex.ft.boundary.net;

/**
 * Sail requests; the ticket type and equipment id are long, other arguments are int.
 */
public interface SailGateway {

    void sendSailState();

    void sendSailTickets(int tp, int num, long tikType);

    void sendSailContribute(int type, int equipNum, long userEquipId);

    void sendSailDepart(int tp);
}
