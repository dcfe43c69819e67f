/*
 * Forwards the rows of a fight-point message unchanged to the user-info use case's onFightPoints,
 * with no conversion of its own.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FightPointMessage;
import ru.mibevex.ft.boundary.domain.usecase.UserInfoUseCase;

public final class FightPointHandler {
    private final UserInfoUseCase window;

    public FightPointHandler(UserInfoUseCase window) {
        this.window = window;
    }

    public void handle(FightPointMessage message) {
        window.onFightPoints(message.rows);
    }
}
