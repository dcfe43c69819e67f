/*
 * Forwards the new level from a pet level-up packet to PetUseCase.onLevelUp with no other
 * processing.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.PetLevelUpMessage;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;

// Пет подрос: передаём новый уровень в домен.
public final class PetLevelUpHandler {

    private final PetUseCase pets;

    public PetLevelUpHandler(PetUseCase pets) {
        this.pets = pets;
    }

    public void handle(PetLevelUpMessage m) {
        pets.onLevelUp(m.level);
    }
}
