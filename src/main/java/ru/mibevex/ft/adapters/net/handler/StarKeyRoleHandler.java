/*
 * Relays the role carried by a star-key role message to the star-key use case, one call per
 * message.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.StarKeyRoleMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link StarKeyRoleMessage} → {@link StarKeyUseCase#onRole}. */
public final class StarKeyRoleHandler {

    private final StarKeyUseCase starKeys;

    public StarKeyRoleHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(StarKeyRoleMessage message) {
        // The role value is passed unchanged; no validation or mapping happens in this adapter.
        starKeys.onRole(message.role);
    }
}
