/*
 * Wraps the decoded main character traits state so it can be delivered as an incoming message.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;

public final class MainCharacterTraitsMessage implements IncomingMessage {
    public final MainCharacterTraitsState state;

    public MainCharacterTraitsMessage(MainCharacterTraitsState state) {
        this.state = state;
    }
}
