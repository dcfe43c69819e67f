package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetWing;

public interface PetUseCase {
    List<Pet> pets();

    Pet fightPet();

    Pet pet(int id);

    void onPets(List<Pet> pets, boolean isShown);

    void onWings(List<PetWing> wings);

    /** Снаряжение питомцев по id питомца. */
    void onPetEquips(Map<Integer, List<Item>> platformEquipsByPetId);

    /** Предмет в слоте снаряжения питомца. */
    Item petEquip(int petId, int slot);

    List<Item> petEquips(int petId);

    /**
     * Both credit counts default to zero, which matches the no-op onFreeFeed defaults.
     */
    default int freeFeedCredits() {
        return 0;
    }

    default int goldFreeFeedCredits() {
        return 0;
    }

    /** Обычные бесплатные кормёжки, бесплатные золотые и следующий момент зарядки. */
    default void onFreeFeed(int freeFeeds, int freeGoldFeeds, long nextCreditAtMillis) {
        // Forwards to the two-argument form and drops freeGoldFeeds, so an implementation that
        // overrides only the shorter form loses the gold count.
        onFreeFeed(freeFeeds, nextCreditAtMillis);
    }

    /** Снимок количества бесплатных кормёжек. */
    default void onFreeFeed(int freeFeeds, long nextCreditAtMillis) {
    }

    void feed(int petId, int mode);

    void setFight(int petId, boolean fight);

    void setFlying(int petId, boolean fly);

    PetWing wing(int petId);

    void upgradeWing(int kind, int petId);

    /** Показывать ли питомца на карте. */
    void setShown(boolean shown);

    boolean shownOnMap();

    void onLevelUp(int newPetLevel);
}
