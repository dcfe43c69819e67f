/*
 * Passes an identity-card result message to the identity-card use case as an IdentityCardResult.
 * Request id, status, nickname, gender and role id are copied field by field, with no checks or
 * translation.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.IdentityCardResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.IdentityCardUseCase;
import ru.mibevex.ft.domain.entity.IdentityCardResult;

public final class IdentityCardResultHandler {

    private final IdentityCardUseCase identity;

    public IdentityCardResultHandler(IdentityCardUseCase identity) {
        this.identity = identity;
    }

    public void handle(IdentityCardResultMessage message) {
        identity.onResult(new IdentityCardResult(
                message.requestId,
                message.status,
                message.nickname,
                message.gender,
                message.roleId
        ));
    }
}
