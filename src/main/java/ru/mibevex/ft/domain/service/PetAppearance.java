package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetWingStep;

/**
 * Which model an active pet is drawn with on the world map, and how the
 * actor's shown-pet code is read.
 */
public final class PetAppearance {

    private PetAppearance() {
    }

    /**
     * The world model of a pet: its own avatar, unless the wings are shown
     * and the current wing stage carries its own.
     */
    public static int avatarId(final PetConfig pet, final boolean wingsShown, final PetWingStep wings) {
        if (pet == null) return 0;
        // Any given wing step replaces the pet model while wings are shown. With no pet config the
        // result is 0.
        return wingsShown && wings != null ? wings.avatarId() : pet.avatarId();
    }

    /**
     * The pet id from the actor's shown-pet code: {@code -1} for none, a
     * non-negative id for a walking pet, {@code -(petId + 2)} for a flying one.
     */
    public static int petOfActor(final int showPet) {
        if (showPet == -1) return -1;
        // -1 means no pet, so flying codes start at -2 for pet 0. Code -5 is flying pet 3, and
        // code 3 is walking pet 3.
        return showPet < 0 ? -showPet - 2 : showPet;
    }

    /** Any code below -1 means the pet is shown flying. */
    public static boolean actorFlying(final int showPet) {
        return showPet < -1;
    }
}
