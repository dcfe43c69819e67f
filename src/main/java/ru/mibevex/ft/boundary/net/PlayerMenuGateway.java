package ru.mibevex.ft.boundary.net;

/**
 * Player-menu requests address other players by their string actor id.
 */
public interface PlayerMenuGateway {

    void sendOpponentRequest(String actorId);

    void sendDuelChallenge(String actorId);

    void sendDuelAnswer(String actorId, boolean accept);
}
