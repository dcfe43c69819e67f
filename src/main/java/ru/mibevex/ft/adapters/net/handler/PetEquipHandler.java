/*
 * Builds a petId-to-items map from a pet-equipment packet and hands it to PetUseCase in one call.
 * A null pet list gives an empty map. A null equipment list for a pet gives that pet an empty item
 * list instead of failing.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.adapters.net.codec.PetEquipMessage;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;

// Экипировка фей: складываем в map petId → его предметы.
public final class PetEquipHandler {

    private final PetUseCase pets;
    private final GameDataRepository gameData;

    public PetEquipHandler(PetUseCase pets, GameDataRepository gameData) {
        this.pets = pets;
        this.gameData = gameData;
    }

    public void handle(PetEquipMessage m) {
        // LinkedHashMap keeps the packet order of pets. If a petId repeats, the later entry's
        // items replace the earlier ones but keep the first position.
        Map<Integer, List<Item>> map = new LinkedHashMap<>();
        if (m.pets != null) {
            for (PetEquipMessage.Pet p : m.pets) {
                List<Item> items = new ArrayList<>();
                if (p.equips != null) {
                    for (BagItemBean b : p.equips) {
                        Item it = DomainItems.item(b, gameData);
                        // Beans that DomainItems cannot turn into an Item come back as null and
                        // are skipped.
                        if (it != null) items.add(it);
                    }
                }
                map.put(p.petId, items);
            }
        }
        pets.onPetEquips(map);
    }
}
