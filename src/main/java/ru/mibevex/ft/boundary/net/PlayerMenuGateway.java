package ru.mibevex.ft.boundary.net;

/**
 * Player-menu requests address other players by name, not by numeric id.
 */
public interface PlayerMenuGateway {

    void sendOpponentRequest(String partnerName);

    void sendDuelChallenge(String targetName);

    void sendDuelAnswer(String challengerName, boolean accept);
}
