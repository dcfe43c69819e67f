/*
 * Reports a fame-info message to two use cases in turn: the player use case gets only the fame
 * value, then the fame use case gets the full set of fields.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FameInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;

/** Translates the fame-info wire message into the fame-window state. */
public final class FameInfoHandler {
    private final PlayerUseCase player;
    private final FameUseCase fame;

    public FameInfoHandler(PlayerUseCase player, FameUseCase fame) {
        this.player = player;
        this.fame = fame;
    }

    public void handle(FameInfoMessage m) {
        player.onFame(m.fame);
        // canUpLevel arrives as a number and becomes a boolean where any non-zero value is true,
        // so 2 gives true and 0 gives false.
        fame.onFame(m.fame, m.fameId, m.rank, m.wolfPoint, m.canUpLevel != 0, m.missions);
    }
}
