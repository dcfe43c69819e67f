/*
 * Scans every equipped item of every partner, skipping items without a config and items
 * StrengthenMath rules out when the pet exception is off.
 */
package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;

/** Готовность экипировки партнёров к укреплению. */
public final class StrengthenReadiness {
    private StrengthenReadiness() {
    }

    /**
     * Returns true at the first item whose level is still below its partner's level; an empty list
     * gives false.
     */
    public static boolean anyToStrengthen(List<Partner> partners) {
        for (Partner partner : partners) {
            for (Item item : partner.equips()) {
                if (item.config() != null && StrengthenMath.strengthenable(item, false)
                        && item.level() < partner.level()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Самая дешёвая ступень укрепления среди вещей партнёров; 0, если таких нет. */
    public static long cheapest(List<Partner> partners, int serviceSilver) {
        // MAX_VALUE marks that nothing was found. Unlike anyToStrengthen, items already at the
        // partner's level still count here. A service price of 0 or less makes every cost 0, so
        // the result is also 0 then.
        long min = Long.MAX_VALUE;
        for (Partner partner : partners) {
            for (Item item : partner.equips()) {
                if (item.config() != null && StrengthenMath.strengthenable(item, false)) {
                    long cost = StrengthenMath.cost(item.level(), item.config(), serviceSilver);
                    if (cost < min) {
                        min = cost;
                    }
                }
            }
        }
        return min == Long.MAX_VALUE ? 0 : min;
    }
}
