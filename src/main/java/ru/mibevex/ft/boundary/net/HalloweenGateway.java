/*
 * Sends either a HalloweenAction object built by the caller or a state query.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.HalloweenAction;

/** Исходящие действия хэллоуина. */
public interface HalloweenGateway {
    void sendHalloweenAction(HalloweenAction action);

    void sendHalloweenState();
}
