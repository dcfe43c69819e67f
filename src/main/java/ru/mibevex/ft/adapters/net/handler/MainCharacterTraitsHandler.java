/*
 * Forwards the state carried by a main-character traits message to the traits use case without
 * reading or converting any of it here.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MainCharacterTraitsMessage;
import ru.mibevex.ft.boundary.domain.usecase.MainCharacterTraitsUseCase;

public final class MainCharacterTraitsHandler {

    private final MainCharacterTraitsUseCase traits;

    public MainCharacterTraitsHandler(MainCharacterTraitsUseCase traits) {
        this.traits = traits;
    }

    public void handle(MainCharacterTraitsMessage message) {
        traits.onState(message.state);
    }
}
