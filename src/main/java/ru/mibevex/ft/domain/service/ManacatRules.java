/*
 * Fixed ids, bonus math and Russian texts for the four vehicle-artifact slots. `slot` maps a part
 * item id to slots 0–3, and `bonus` turns an installed percent into hundredths of a percent using
 * a per-slot rate. `percent` formats that amount, and `effect` and `description` build the display
 * strings from these. `relic` and `canRideOnMap` are separate checks on item ids and map ids.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ItemConfig;

public final class ManacatRules {
    public static final int MODULE = 57;

    /**
     * The array index is the slot number returned by `slot`.
     */
    public static final int[] PARTS = {8000, 8100, 8200, 8300};

    public static final int PRICE = 1_000_000;

    public static final int CARD = 7100;

    public static final int CAR_ROLE = 9999;

    public static final int SHOP_ROW = 1010;

    /**
     * Shown while the feature is locked: vehicles open after defeating the Racer and handing in
     * the story quest.
     */
    public static final String LOCKED = "Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.";

    private static final int[] RELICS = {
        11007, 11008, 11009, 11010, 11011, 11012, 11015, 11016,
        11018, 11019, 11020, 11021, 11022
    };

    private ManacatRules() {}

    public static int slot(int item) {
        for (int i = 0; i < PARTS.length; i++) if (PARTS[i] == item) return i;
        return -1;
    }

    public static boolean relic(ItemConfig item) {
        if (item == null || item.type() != 11) return false;
        for (int relic : RELICS) {
            // Each base relic id also matches the two ids 30 and 60 above it, so 11007, 11037 and
            // 11067 all count. Only type-11 items are checked.
            for (int grade = 0; grade < 3; grade++) if (item.id() == relic + grade * 30) return true;
        }
        return false;
    }

    /**
     * Only slots 0 and 1 have a role id; any other slot gives -1.
     */
    public static int role(int slot) { return slot == 0 ? 39 : slot == 1 ? 40 : -1; }

    public static boolean canRideOnMap(int mapId) {
        // Riding is blocked on map 60000 and on maps 50000 to 50002.
        return mapId != 60000 && !(mapId >= 50000 && mapId <= 50002);
    }

    public static String name(int slot) {
        return slot == 0 ? "Манакат" : slot == 1 ? "Магический мотоцикл" : "Транспорт";
    }

    public static int bonus(int slot, int percent) {
        int[] rate = {10, 100, 30, 30};
        // The percent is clamped to 0..100, and the result is in hundredths of a percent. Slot 2
        // at 100 gives 3000, that is 30%, matching 0.3% per level. A slot outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return rate[slot] * Math.max(0, Math.min(100, percent));
    }

    /**
     * Slot 1's rate is 100, so this is percent plus the base 10. Level 100 gives 110, as the
     * slot-1 description states.
     */
    public static int speedBonus(int percent) { return bonus(1, percent) / 100 + 10; }

    /**
     * 100 hundredths per level, i.e. +1% magic damage per level.
     */
    public static int magicBonus(int percent) { return bonus(0, percent) * 10; }

    // amount is in hundredths of a percent
    public static String percent(int amount) {
        // 1500 gives "15%", 1530 gives "15.3%", 1505 gives "15.05%" and 1234 gives "12.34%". A
        // trailing zero in the fraction is dropped.
        return amount / 100 + (amount % 100 == 0 ? "" : "."
                + (amount % 100 < 10 ? "0" : "") + (amount % 10 == 0 ? amount % 100 / 10 : amount % 100)) + "%";
    }

    public static String description(int slot) {
        switch (slot) {
            case 0: return "За уровень: +0.1% атаки отряда (учтено в БР) и +1% урона магии манаката. "
                    + "Магическая пушка атакует всех противников.";
            case 1: return "Ускоряет транспорт: базовые +10% и ещё +1% за уровень. На 100 уровне "
                    + "скорость повышена на 110%.";
            case 2: return "За уровень: +0.3% защиты каждого партнёра в строю, от его собственной "
                    + "характеристики защиты.";
            case 3: return "За уровень: +0.3% шанса дополнительного выстрела без расхода энергии. "
                    + "Заряд +25 за раунд; при 100 — гарантированный выстрел.";
            default: return "";
        }
    }

    public static String effect(int slot, int percent) {
        // Zero means nothing installed. A negative percent skips this and clamps to a zero bonus.
        if (percent == 0) return "Артефакт не установлен";
        int amount = bonus(slot, percent);
        switch (slot) {
            case 0: return "Атака отряда: +" + percent(amount) + "; магии: +" + percent(magicBonus(percent));
            case 1: return "Скорость транспорта: +" + speedBonus(percent) + "%";
            case 2: return "Защита каждого бойца: +" + percent(amount);
            // Every slot other than 0–2 gets the extra-shot text, but `bonus` above already throws
            // for slots past 3.
            default: return "Дополнительный выстрел: " + percent(amount);
        }
    }
}
