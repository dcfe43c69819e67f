package ru.mibevex.ft.boundary.net;

/**
 * Sail requests; the price and amount are long, other arguments are int.
 */
public interface SailGateway {

    void sendSailState();

    void sendSailTickets(int mode, int guildId, long price);

    void sendSailContribute(int place, int row, long amount);

    void sendSailDepart(int targetMapId);
}
