/*
 * Wraps either a Partner or a Pet as one forge target with a display name, icon and equipment
 * list; isPet decides which of the two the level and role accessors read. Hero targets collect
 * their equipment from six slots, while pet targets take a list supplied by the caller together
 * with the hero's level.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetRole;

/** Цель ковки: герой или питомец с уровнем и списком экипировки. */
public final class ForgeTarget {
    private static final int EQUIP_SLOTS = 6;

    private final Partner partner;
    private final Pet pet;
    private final String name;
    private final String icon;
    private final List<Item> equips;
    private final int heroLevel;

    private ForgeTarget(Partner partner, Pet pet, String name, String icon,
                        List<Item> equips, int heroLevel) {
        this.partner = partner;
        this.pet = pet;
        this.name = name;
        this.icon = icon;
        // A null list becomes an empty list, so equips() and equipAt never see null.
        this.equips = equips == null ? Collections.<Item>emptyList() : equips;
        this.heroLevel = heroLevel;
    }

    public static ForgeTarget of(Partner partner, String name) {
        List<Item> equips = new ArrayList<>();
        if (partner != null) {
            // Slots 0 to 5 are read in order and empty slots are skipped; heroLevel is passed as 0
            // because equipmentLevel uses the hero's own level.
            for (int slot = 0; slot < EQUIP_SLOTS; slot++) {
                Item equip = partner.equipAt(slot);
                if (equip != null) {
                    equips.add(equip);
                }
            }
        }
        return new ForgeTarget(partner, null, name,
            partner == null ? "" : partner.icon(), equips, 0);
    }

    public static ForgeTarget of(Pet pet, String name, String icon, List<Item> equips,
                                 int heroLevel) {
        return new ForgeTarget(null, pet, name, icon, equips, heroLevel);
    }

    public boolean isPet() {
        return pet != null;
    }

    /**
     * Pets get a role id derived from their pet id; a target with neither partner nor pet has role
     * 0.
     */
    public int roleId() {
        return isPet() ? PetRole.roleOf(pet.id())
            : partner == null ? 0 : partner.roleId();
    }

    public int level() {
        if (isPet()) {
            return pet.level();
        }
        return partner == null ? 0 : partner.level();
    }

    /** Для питомца — уровень героя, для героя — его собственный уровень. */
    public int equipmentLevel() {
        return isPet() ? heroLevel : level();
    }

    public String name() {
        return name;
    }

    public String icon() {
        return icon;
    }

    public List<Item> equips() {
        return equips;
    }

    /**
     * Matches by the item's subType rather than by list position, returns the first match and
     * skips null entries.
     */
    public Item equipAt(int subType) {
        for (Item equip : equips) {
            if (equip != null && equip.subType() == subType) {
                return equip;
            }
        }
        return null;
    }

    public Partner partner() {
        return partner;
    }

    public Pet pet() {
        return pet;
    }

    /**
     * Compares only role ids, so two targets that both lack a partner and a pet count as the same.
     */
    public boolean sameAs(ForgeTarget other) {
        return other != null && other.roleId() == roleId();
    }
}
