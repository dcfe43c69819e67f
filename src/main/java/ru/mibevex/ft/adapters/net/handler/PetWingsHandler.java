/*
 * Copies each wing bean field by field into a domain PetWing, keeping packet order. The whole list
 * goes to PetUseCase.onWings in one call.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.PetWingBean;
import ru.mibevex.ft.adapters.net.codec.PetWingsMessage;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.domain.entity.PetWing;

// Крылья фей: уровень, опыт и счётчики тренировок мапим напрямую в домен.
public final class PetWingsHandler {

    private final PetUseCase pets;

    public PetWingsHandler(PetUseCase pets) {
        this.pets = pets;
    }

    public void handle(PetWingsMessage m) {
        // The list is presized from m.wings, which must be non-null here. An empty packet list
        // delivers an empty list.
        List<PetWing> mapped = new ArrayList<>(m.wings.size());
        for (PetWingBean b : m.wings) {
            mapped.add(new PetWing(
                    b.petId, b.lv, b.exp, b.freeTime, b.goldTime, b.superGoldTime,
                    b.vipTime));
        }
        pets.onWings(mapped);
    }
}
