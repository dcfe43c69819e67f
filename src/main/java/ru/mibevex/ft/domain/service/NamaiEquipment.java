/*
 * Recognizes the nine Namai equipment item ids and computes what they give. One set bonus applies
 * when a partner wears a correctly placed piece in each of six equip slots, and stat values are
 * interpolated from anchor items for levels 90 to 140. count and armorTier feed armorText.
 * baseValue reads anchor item configs through the repository for Namai items and uses a flat
 * per-level increment for all others.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;

public final class NamaiEquipment {

    public static final String DEVELOPMENT = "Развитие экипировки Намай доступно в отдельной"
            + " кузнице Гавани Намай. Обычное усиление и ковка не применяются.";

    private NamaiEquipment() {
    }

    public static boolean isNamai(int itemId) {
        return itemId >= 12200 && itemId <= 12208;
    }

    public static String itemTitle(Item item) {
        if (isNamai(item.itemId())) return item.name() + " (" + item.level() + " ур.)";
        return item.level() > 0 ? item.name() + " +" + item.level() : item.name();
    }

    public static String fallbackIcon(String id) {
        String[] icons = {"23445", "23446", "23444", "23443", "23447", "23448", "23449", "23451",
                "23450"};
        for (int i = 0; i < icons.length; i++) {
            // Ids 24020 to 24028 map in order to the listed icons; any other id, including null,
            // returns an empty string.
            if (String.valueOf(24020 + i).equals(id)) return icons[i];
        }
        return "";
    }

    public static int count(Partner partner) {
        int result = 0;
        if (partner != null) {
            for (int i = 0; i < 6; i++) {
                Item item = partner.equipAt(i);
                if (item != null && isNamai(item.itemId()) && expectedSlot(item.itemId()) == i) {
                    result++;
                }
            }
        }
        return result;
    }

    public static int expectedSlot(int itemId) {
        // Ids 12200 to 12203 all map to slot 0, and 12204 to 12208 map to slots 1 to 5.
        return itemId <= 12203 ? 0 : itemId - 12203;
    }

    public static int armorTier(Partner partner) {
        if (count(partner) != 6) return 0;
        int minimum = 150;
        for (int i = 0; i < 6; i++) {
            int level = partner.equipAt(i).level();
            // The tier follows the weakest piece, floored to tens: a lowest level of 117 gives
            // 110, and any piece below 90 disables the set.
            if (level < 90) return 0;
            minimum = Math.min(minimum, level);
        }
        return 90 + (minimum - 90) / 10 * 10;
    }

    public static String armorText(Partner partner) {
        // Each tier step above 90 raises the bonuses. For example, tier 110 gives two steps:
        // damage -7%, parry +7, HP +14% and evasion +5.
        int tier = armorTier(partner), steps = tier == 0 ? 0 : (tier - 90) / 10;
        return "Броня Намай (" + count(partner) + "/6) — "
                + (tier == 0 ? "неактивна" : "активна, " + tier + " ур.") + "\nПолный комплект:"
                + " оружие, шлем, нагрудник, сапоги, перстень, амулет.\nПолучаемый урон -"
                + (5 + steps) + "%; парирование +" + (5 + steps) + " п.п.; максимальное ОЗ +"
                + (10 + 2 * steps) + "%; уклонение +" + (3 + steps) + " п.п.\nСтупень зависит от"
                + " самой слабой части комплекта.\nЭффект нельзя рассеять. При снятии любой части"
                + " он исчезает.";
    }

    public static String armorText(int pieces) {
        return "Броня Намай (" + pieces + "/6)" + (pieces == 6 ? " — активна" : " — неактивна")
                + "\nПолучаемый урон -5%; парирование +5 п.п.; максимальное ОЗ +10%;"
                + " уклонение +3 п.п.";
    }

    public static int baseValue(GameDataRepository data, ItemConfig item, int level, int index) {
        if (item == null) return 0;
        int offset = index * 2 + 1;
        // index selects the value half of a pair in equipEffect, so index 0 reads entry 1; an
        // index out of range returns 0.
        if (offset < 1 || offset >= item.equipEffect().length) return 0;
        if (!isNamai(item.id())) {
            return item.equipEffect()[offset] + Math.max(level, 0) * item.incrent();
        }
        // Namai values are interpolated linearly between anchor items every 10 levels.
        level = Math.max(90, Math.min(140, level));
        int lower = 90 + (level - 90) / 10 * 10;
        long low = anchorValue(data, item, lower, index);
        if (level == lower) return (int) low;
        long high = anchorValue(data, item, lower + 10, index);
        // Example: level 117 takes anchors 110 and 120 and adds the floor of 7/10 of their
        // difference to the 110 value; level 140 returns early without needing a 150 anchor.
        return (int) (low + Math.floorDiv((high - low) * (level - lower), 10));
    }

    private static long anchorValue(
            GameDataRepository data, ItemConfig item, int level, int index) {
        int step = (level - 90) / 10, anchor =
                item.subType() == 0 ? item.job() + 2026 + step * 4 : 2108
                        + (item.subType() - 1) * 100 + step;
        ItemConfig source = data.item(anchor);
        int offset = index * 2 + 1;
        if (source == null || offset >= source.equipEffect().length) {
            throw new IllegalStateException("Нет якоря экипировки Намай " + anchor);
        }
        // The anchor's value at the given level is its base entry plus level - 1 increments,
        // computed as a long.
        return source.equipEffect()[offset] + (long) (level - 1) * source.incrent();
    }
}
