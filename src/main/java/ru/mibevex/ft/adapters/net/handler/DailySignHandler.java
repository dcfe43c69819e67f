/*
 * Hands the sign count and sign flag of a daily-sign message to DailySignState.of and passes the
 * resulting state to the daily-sign use case, with nothing else done.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.DailySignMessage;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.domain.entity.DailySignState;

public final class DailySignHandler {
    private final DailySignUseCase sign;

    public DailySignHandler(DailySignUseCase sign) {
        this.sign = sign;
    }

    public void handle(DailySignMessage message) {
        sign.onState(DailySignState.of(message.signTimes, message.signFlag));
    }
}
