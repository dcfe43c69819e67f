/*
 * Passes the full set of levels from a magic-position info message to the magic-position use case;
 * single-node changes arrive through MagicPositionLevelUpHandler.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MagicPositionInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.MagicPositionUseCase;

public final class MagicPositionHandler {

    private final MagicPositionUseCase positions;

    public MagicPositionHandler(MagicPositionUseCase positions) {
        this.positions = positions;
    }

    public void handle(MagicPositionInfoMessage message) {
        positions.onLevels(message.levels);
    }
}
