/*
 * Declares main character trait selection. select reports acceptance, onState takes the answer,
 * and awaiting, message and tick track the wait for it.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;

public interface MainCharacterTraitsUseCase {
    void clientCombat(boolean combat);

    boolean inCombat();

    void refresh();

    boolean select(int traitId);

    void reset();

    MainCharacterTraitsState state();

    void onState(MainCharacterTraitsState state);

    boolean awaiting();

    String message();

    void tick(float seconds);
}
