/*
 * Prices one Namai forge upgrade, from an item's level to the next, in four materials, and decides
 * whether it may proceed. refusal runs its checks in order and returns the first failing message,
 * or an empty string when the upgrade is allowed. Material indexes 0 to 3 map to item ids through
 * materialId.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;

/** Расход материалов и проверки кузницы Намай. */
public final class NamaiForgePlan {

    public static final int MAX_LEVEL = 150, HARBOR = 32129, DIALOG_ID = -32_301;
    public static final String SCRIPT = "namai_forge";

    private NamaiForgePlan() {
    }

    public static int materialId(int material) {
        return switch (material) {
            case 0 -> 12003;
            case 1 -> 12002;
            case 2 -> 12008;
            case 3 -> 12009;
            default -> throw new IllegalArgumentException("Материал " + material);
        };
    }

    public static int required(Item item, int material) {
        // The stage is the target level minus 90, so level 90 is stage 1 and level 149 is stage
        // 60; anything outside that range costs nothing.
        int stage = item == null ? 0 : item.level() + 1 - 90;
        if (stage < 1 || stage > 60 || !NamaiEquipment.isNamai(item.itemId())) return 0;
        return switch (material) {
            case 0, 1 -> stage + 9;
            case 2 -> stage + 4;
            // Example: level 99 gives stage 10 and costs 19 each of materials 0 and 1, 14 of
            // material 2 and one of material 3, since target 100 is a multiple of 10.
            case 3 -> (item.level() + 1) % 10 == 0 ? 1 : 0;
            default -> throw new IllegalArgumentException("Материал " + material);
        };
    }

    public static long owned(Bag bag, int material) {
        long result = 0;
        if (bag != null) {
            for (Item item : bag.items()) {
                // Counts are summed over every stack of the material in the bag.
                if (item.itemId() == materialId(material)) result += item.num();
            }
        }
        return result;
    }

    public static int property(Item item) {
        if (item == null || item.config() == null) return -1;
        int[] effect = item.config().equipEffect();
        return effect.length >= 2 ? effect[0] : -1;
    }

    public static int current(GameDataRepository data, Item item) {
        return item == null ? 0 : NamaiEquipment.baseValue(data, item.config(), item.level(), 0);
    }

    public static String refusal(Partner owner, Item item, Bag bag, Integer editedProperty) {
        if (owner == null) return "Выберите напарника";
        if (item == null) return "Выберите предмет для ковки";
        if (!NamaiEquipment.isNamai(item.itemId()))
            return "В кузнице улучшается только экипировка Намай";
        if (item.level() >= MAX_LEVEL) return "Достигнут максимальный уровень";
        if (owner.level() < item.level() + 1)
            return "Требуется " + (item.level() + 1) + " уровень носителя";
        // A missing property or edited value reports loading instead of refusing outright.
        if (property(item) < 0 || editedProperty == null) return "Получение данных кузницы…";
        for (int material = 0; material < 4; material++) {
            if (owned(bag, material) < required(item, material))
                return "Недостаточно материалов";
        }
        return "";
    }
}
