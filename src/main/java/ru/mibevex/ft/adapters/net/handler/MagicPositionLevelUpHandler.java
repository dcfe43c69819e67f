/*
 * Reports one node's new level to the magic-position use case, the same use case that
 * MagicPositionHandler fills with the full level set.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelUpMessage;
import ru.mibevex.ft.boundary.domain.usecase.MagicPositionUseCase;

public final class MagicPositionLevelUpHandler {

    private final MagicPositionUseCase positions;

    public MagicPositionLevelUpHandler(MagicPositionUseCase positions) {
        this.positions = positions;
    }

    public void handle(MagicPositionLevelUpMessage message) {
        positions.onNodeLevel(message.node, message.level);
    }
}
