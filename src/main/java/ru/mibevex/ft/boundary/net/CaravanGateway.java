/*
 * A single caravan call that combines a mode, a request id string, and departure and destination
 * integers.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия каравана. */
public interface CaravanGateway {
    void sendCaravan(
            int mode,
            String requestId,
            int departure,
            int destination);
}
