package ru.mibevex.ft.boundary.net;

/**
 * Sends an actor move to the point x, y.
 */
public interface MoveGateway {

    void sendActorMove(int x, int y);
}
