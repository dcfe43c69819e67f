/*
 * Keeps the last pet list, wing list, per-pet equipment map and free-feed counters it was given,
 * answers lookups against them, and passes player actions on to the gateway. Each on* call
 * replaces its snapshot with a copy and publishes the matching event. Lookups scan in list order,
 * return the first match, and return null when nothing matches. Free-feed counters read as zero
 * once the stored reset time has passed. setFlying and upgradeWing check the stored snapshots
 * before sending, so what they do depends on the last onPets and onWings calls.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.net.PetGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetWing;
import ru.mibevex.ft.domain.event.PetEquipsChanged;
import ru.mibevex.ft.domain.event.PetLeveledUp;
import ru.mibevex.ft.domain.event.PetWingsChanged;
import ru.mibevex.ft.domain.event.PetsChanged;

/** {@link PetUseCase} — pet list, wings, pet equipment and free feed credits. Snapshots are
 *  published as {@link PetsChanged}, {@link PetWingsChanged} and {@link PetEquipsChanged};
 *  a level-up as {@link PetLeveledUp}. Every request goes through {@link PetGateway}. */
public final class PetUseCaseImpl implements PetUseCase {

    private final PetGateway gateway;
    private final EventBus bus;

    /**
     * Empty immutable defaults let lookups made before the first snapshot return null or empty
     * instead of failing.
     */
    private List<Pet> pets = Collections.emptyList();
    private List<PetWing> wings = Collections.emptyList();
    private Map<Integer, List<Item>> equips = Collections.emptyMap();
    private boolean shownOnMap;
    private int freeFeedCredits;
    private int goldFreeFeedCredits;
    /**
     * Epoch seconds, compared with System.currentTimeMillis() / 1000; a value of zero or less
     * turns the expiry check off.
     */
    private long freeFeedResetAt;

    public PetUseCaseImpl(PetGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void onPets(List<Pet> loaded, boolean isShown) {
        // The copy keeps later changes to the caller's list out of the stored snapshot, and null
        // is stored as an empty list.
        this.pets = loaded == null ? Collections.emptyList() : new ArrayList<>(loaded);
        this.shownOnMap = isShown;
        bus.publish(new PetsChanged(this.pets, isShown));
    }

    @Override
    public void onFreeFeed(int times, long resetAt) {
        // Negative counts are clamped to 0; this form also zeroes the gold credits, so an update
        // without a gold count clears any earlier one.
        this.freeFeedCredits = Math.max(0, times);
        this.goldFreeFeedCredits = 0;
        this.freeFeedResetAt = resetAt;
    }

    @Override
    public void onFreeFeed(int times, int goldTimes, long resetAt) {
        // The gold value must be set after the delegate call, because the delegate resets it to 0.
        onFreeFeed(times, resetAt);
        this.goldFreeFeedCredits = Math.max(0, goldTimes);
    }

    @Override
    public int goldFreeFeedCredits() {
        // The stored count is only hidden, not cleared. Example: with resetAt 1000, a clock at
        // 1000 s reads 0 and a clock at 999 s reads the stored value.
        return freeFeedResetAt > 0 && System.currentTimeMillis() / 1000 >= freeFeedResetAt ? 0
                : goldFreeFeedCredits;
    }

    @Override
    public int freeFeedCredits() {
        return freeFeedResetAt > 0 && System.currentTimeMillis() / 1000 >= freeFeedResetAt ? 0 : freeFeedCredits;
    }

    @Override
    public void onWings(List<PetWing> loaded) {
        this.wings = loaded == null ? Collections.emptyList() : new ArrayList<>(loaded);
        bus.publish(new PetWingsChanged(this.wings));
    }

    @Override
    public void onLevelUp(int level) {
        bus.publish(new PetLeveledUp(level));
    }

    @Override
    public List<Pet> pets() {
        // A read-only view over the stored copy.
        return Collections.unmodifiableList(pets);
    }

    @Override
    public Pet pet(int petId) {
        for (Pet pet : pets) if (pet.id() == petId) return pet;
        return null;
    }

    @Override
    public Pet fightPet() {
        // If more than one pet is flagged inFight, the first in list order wins.
        for (Pet pet : pets) if (pet.inFight()) return pet;
        return null;
    }

    @Override
    public PetWing wing(int petId) {
        for (PetWing wing : wings) if (wing.petId() == petId) return wing;
        return null;
    }

    @Override
    public boolean shownOnMap() {
        return shownOnMap;
    }

    @Override
    public void feed(int petId, int mode) {
        gateway.sendPetTrain(petId, mode);
    }

    @Override
    public void setFight(int petId, boolean fight) {
        gateway.sendPetFight(petId, fight);
    }

    @Override
    public void setShown(boolean show) {
        gateway.sendPetShow(show);
    }

    @Override
    public void setFlying(int petId, boolean fly) {
        Pet pet = pet(petId);
        // Nothing is sent for an unknown pet, a pet not in fight, or a pet whose wings are locked.
        if (pet == null || !pet.inFight() || !pet.wingsUnlocked()) return;
        gateway.sendPetFly(petId, fly);
    }

    @Override
    public void upgradeWing(int kind, int petId) {
        int actual = kind;
        // Without free upgrades left the free request falls back to type 1.
        if (actual == 0) {
            PetWing wing = wing(petId);
            // A missing wing record counts as zero free uses. Example: kind 0 with freeTimes 0
            // sends 1; kind 2 is sent unchanged.
            if (wing == null || wing.freeTimes() <= 0) actual = 1;
        }
        gateway.sendPetWingUpgrade(actual, petId);
    }

    @Override
    public void onPetEquips(Map<Integer, List<Item>> all) {
        // The LinkedHashMap copy keeps the caller's key order, but only the map is copied; the
        // item lists inside it are shared.
        this.equips = all == null ? Collections.emptyMap() : new LinkedHashMap<>(all);
        bus.publish(new PetEquipsChanged(this.equips));
    }

    @Override
    public List<Item> petEquips(int petId) {
        // The int id is autoboxed to the Integer key.
        List<Item> list = equips.get(petId);
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    @Override
    public Item petEquip(int petId, int slot) {
        // Null entries are skipped, and the slot is matched against the item's subType.
        for (Item item : petEquips(petId)) if (item != null && item.subType() == slot) return item;
        return null;
    }
}
