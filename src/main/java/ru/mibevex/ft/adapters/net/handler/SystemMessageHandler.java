/*
 * Forwards a system message's mode and text to the chat use case; the handler holds only that
 * use-case reference.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SystemMessage;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;

/** Вход {@link SystemMessage} → {@link ChatUseCase#onSystemMessage}. */
public final class SystemMessageHandler {

    private final ChatUseCase useCase;

    public SystemMessageHandler(ChatUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(SystemMessage message) {
        // Mode and text are passed unchanged.
        useCase.onSystemMessage(message.mode, message.text);
    }
}
