/*
 * Maps each pet bean to a domain Pet in packet order. It then calls PetUseCase twice: first with
 * the free-feed credits and their reset time, then with the pet list and a show flag.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.PetBean;
import ru.mibevex.ft.adapters.net.codec.PetListMessage;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.domain.entity.Pet;

// Мапим пакетные записи в доменные [Pet] и подаём в [PetUseCase] вместе с бюджетом
// бесплатного кормления и флагом показа пета.
public final class PetListHandler {

    private final PetUseCase pets;

    public PetListHandler(PetUseCase pets) {
        this.pets = pets;
    }

    public void handle(PetListMessage m) {
        List<Pet> mapped = new ArrayList<>(m.pets.size());
        for (PetBean b : m.pets) {
            // fight equal to 1 becomes true; 0 or any other value becomes false.
            mapped.add(new Pet(
                    b.petId, b.entId, b.lvEntId,
                    b.petLv, b.petExp, b.petHp, b.petAct, b.petDef, b.petSpeed,
                    b.petUnit, b.fight == 1,
                    b.normalTrainTimes, b.goldTrainTimes, b.onekeyTrainTimes,
                    b.flyType, b.skillIds));
        }
        // Free-feed credits are set before the pet list is delivered, so onPets runs with current
        // credits.
        pets.onFreeFeed(m.freeFeedCredits, m.goldFreeFeedCredits, m.freeFeedResetAt);
        // The show flag is true only for a positive petShowId; 0 or a negative id means no pet is
        // shown.
        pets.onPets(mapped, m.petShowId > 0);
    }
}
