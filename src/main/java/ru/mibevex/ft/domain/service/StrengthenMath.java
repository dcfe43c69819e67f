package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Стоимость и условия укрепления вещей. */
public final class StrengthenMath {
    public static final int BASE_MAX_LEVEL = 120;
    /** Степень роста стоимости по уровню укрепления. */
    private static final double EXPONENT = 2.4;
    /** Множители стоимости по подтипу вещи. */
    private static final double[] SLOT_MULTIPLIER = { 1.0, 1.0, 0.8, 0.5, 2.0, 1.0 };

    private StrengthenMath() {
    }

    /** Цена следующего уровня укрепления; 0 без конфига или цены услуги. */
    public static long cost(int level, ItemConfig config, int serviceSilver) {
        if (config == null || serviceSilver <= 0) {
            return 0;
        }
        double coefficient = multiplier(config.subType());
        // The result is truncated: config level 0 gives 2, 25 gives 4 (from 4.5) and 90 gives 11.
        int itemLevel = (int) ((config.level() + 10.0) / 10.0 + 1.0);
        // At level 0 the power term is 1, so item level 2 gives raw 1.0. At level 1 it is 2^2.4 ≈
        // 5.278, and with item level 2 and 100 silver the cost is ceil(527.8) = 528.
        double raw = Math.pow(level + 1, EXPONENT) * itemLevel * 0.5;
        return (long) Math.ceil(coefficient * raw * serviceSilver);
    }

    public static double multiplier(int subType) {
        // A sub-type outside 0..5 uses multiplier 1.
        return subType < 0 || subType >= SLOT_MULTIPLIER.length ? 1 : SLOT_MULTIPLIER[subType];
    }

    /** Значение эффекта вещи: база эффекта плюс прирост за каждый уровень укрепления. */
    public static int effectValue(ItemConfig config, int slot, int itemLevel) {
        if (config == null) {
            return 0;
        }
        int[] effects = config.equipEffect();
        // Effects come in pairs, and slot k reads the second element of the pair at index 2k+1. A
        // negative or too-large slot gives 0.
        int base = slot * 2 + 1;
        if (base < 0 || base >= effects.length) {
            return 0;
        }
        // A negative item level counts as 0. With a base of 20, incrent 2 and level 5 the value is
        // 30.
        return effects[base] + config.incrent() * Math.max(itemLevel, 0);
    }

    /** Подтипы 4 и 5 укрепляются только тёмными вещами или владельцем питомца. */
    public static boolean strengthenable(int subType, boolean darkItem, boolean serverPet) {
        return serverPet || darkItem || (subType != 4 && subType != 5);
    }

    /** Вещи Namai не укрепляются. */
    public static boolean strengthenable(Item item, boolean serverPet) {
        // item must not be null. The Namai check runs before any config is read.
        if (NamaiEquipment.isNamai(item.itemId())) {
            return false;
        }
        return strengthenable(item.subType(), item.config() != null && item.config().isDarkGear(), serverPet);
    }

    /** Предел укрепления: уровень владельца и наибольший из базового и каталожного пределов. */
    public static boolean capped(int level, int ownerLevel, int staticCap) {
        // Both limits are inclusive. With staticCap 150 and owner level 80, level 80 is already
        // capped.
        return level >= Math.max(BASE_MAX_LEVEL, staticCap) || level >= ownerLevel;
    }
}
