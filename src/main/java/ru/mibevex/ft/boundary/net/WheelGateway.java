/*
 * Four argument-free wheel requests: state, paid, free and inner.
 */
package ru.mibevex.ft.boundary.net;

public interface WheelGateway {

    void sendWheelState();

    void sendWheelPaid();

    void sendWheelFree();

    void sendWheelInner();
}
