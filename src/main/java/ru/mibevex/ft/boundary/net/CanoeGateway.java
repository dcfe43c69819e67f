/*
 * One call carries the whole canoe request: kind, token, paid flag, tick, x and y, and a long
 * sentAt.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия лодок. */
public interface CanoeGateway {
    void sendCanoe(
            int kind,
            String token,
            boolean paid,
            int tick,
            int x,
            int y,
            long sentAt);
}
