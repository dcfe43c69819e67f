package ru.mibevex.ft.boundary.net;

/**
 * Sends an actor move; the steps arrive already packed into one int.
 */
public interface MoveGateway {

    void sendActorMove(int actorId, int stepsEncoded);
}
