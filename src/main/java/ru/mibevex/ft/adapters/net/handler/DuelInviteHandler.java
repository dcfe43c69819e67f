/*
 * Passes the inviting actor's id and name from a duel-invite message to the player-menu use case;
 * no other field of the message is read here.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.DuelInviteMessage;
import ru.mibevex.ft.boundary.domain.usecase.PlayerMenuUseCase;

/** Translates the duel-invite wire message into a prompt. */
public final class DuelInviteHandler {
    private final PlayerMenuUseCase menu;

    public DuelInviteHandler(PlayerMenuUseCase menu) {
        this.menu = menu;
    }

    public void handle(DuelInviteMessage message) {
        menu.onDuelInvite(message.actorId, message.actorName);
    }
}
