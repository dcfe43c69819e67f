/*
 * Passes the text of a server pop-up alert unchanged to AuthUseCase.onServerNotice.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.PopAlertMessage;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;

// Серверное уведомление.
public final class PopAlertHandler {
    private final AuthUseCase useCase;

    public PopAlertHandler(AuthUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(PopAlertMessage message) {
        useCase.onServerNotice(message.msg);
    }
}
