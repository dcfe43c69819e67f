/*
 * The attack takes server and target ids; requestLocationInformation has an empty default, so it
 * does nothing unless overridden.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.LocationKey;

/** Исходящие действия полевых боёв. */
public interface LocationCombatGateway {
    void sendLocationAttack(String serverId, String targetId);

    default void requestLocationInformation(LocationKey target) {}
}
