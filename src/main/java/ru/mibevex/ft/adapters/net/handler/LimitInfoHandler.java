/*
 * Hands the limits carried by a limit-info message straight to the limit use case, unchanged.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.LimitInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;

public final class LimitInfoHandler {

    private final LimitUseCase limits;

    public LimitInfoHandler(LimitUseCase limits) {
        this.limits = limits;
    }

    public void handle(LimitInfoMessage message) {
        limits.onLimits(message.limits);
    }
}
