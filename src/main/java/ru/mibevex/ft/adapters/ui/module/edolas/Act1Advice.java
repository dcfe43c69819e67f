/*
 * Translates rune-upgrade advice strings into Russian by exact lookup in a fixed table that is
 * filled once when the class initializes. The table maps each known advice string to its Russian
 * text, and a string with no entry is returned unchanged. Only code in the same package can call
 * ru and size, and neither needs any setup first.
 */
package ru.mibevex.ft.adapters.ui.module.edolas;

import java.util.HashMap;
import java.util.Map;

final class Act1Advice {
    /**
     * Keyed by the exact advice text, so case, spacing and punctuation must match for a hit;
     * nothing in this class writes to it after class initialization.
     */
    private static final Map<String, String> RU = new HashMap<>();

    static {
        RU.put("Required to upgrade Ignite Rune, corresponding Earth position.", "Улучшите руну поджигания, позиция Земли.");
        RU.put("Required to upgrade Recovery Rune, corresponding Earth position.", "Улучшите руну восстановления, позиция Земли.");
        RU.put("Required to upgrade Double Attack Rune, corresponding Water position.", "Улучшите руну двойного удара, позиция Воды.");
        RU.put("Required to upgrade Weakness Rune, corresponding Fire position.", "Улучшите руну слабости, позиция Огня.");
        RU.put("Required to upgrade Silence Rune or Blackout Rune, corresponding Wind position.", "Улучшите руну безмолвия или руну провала, позиция Ветра.");
        RU.put("Required to upgrade Slaughter Rune, corresponding Spirit, Earth position.", "Улучшите руну резни, позиции Духа и Земли.");
        RU.put("Required to upgrade Silence Rune or Blackout Rune, corresponding Wind, Spirit position.", "Улучшите руну безмолвия или руну провала, позиции Ветра и Духа.");
        RU.put("Required Level 1 Recovery Rune.", "Нужна руна восстановления 1 уровня.");
        RU.put("Required Level 1 Weakness Rune.", "Нужна руна слабости 1 уровня.");
        RU.put("Required Level 1 Silence Rune or Blackout Rune, corresponding all position.", "Нужна руна безмолвия или руна провала 1 уровня на всех позициях.");
        RU.put("Required Level 2 Slaughter Rune, corresponding Spirit, Earth position.", "Нужна руна резни 2 уровня, позиции Духа и Земли.");
        RU.put("Required Level 2 Recovery Rune.", "Нужна руна восстановления 2 уровня.");
        RU.put("Required Level 2 Double Attack Rune, corresponding Water position.", "Нужна руна двойного удара 2 уровня, позиция Воды.");
        RU.put("Required Level 2 Weakness Rune.", "Нужна руна слабости 2 уровня.");
        RU.put("Required Level 3 Slaughter Rune, corresponding Spirit, Earth position.", "Нужна руна резни 3 уровня, позиции Духа и Земли.");
        RU.put("Required Level 3 Recovery Rune.", "Нужна руна восстановления 3 уровня.");
        RU.put("Required Level 3 Double Attack Rune, corresponding Water position.", "Нужна руна двойного удара 3 уровня, позиция Воды.");
        RU.put("Required Level 3 Weakness Rune.", "Нужна руна слабости 3 уровня.");
        RU.put("Required Level 3 Silence Rune or Blackout Rune, corresponding all position.", "Нужна руна безмолвия или руна провала 3 уровня на всех позициях.");
        RU.put("Required Level 4 Slaughter Rune, corresponding all position.", "Нужна руна резни 4 уровня на всех позициях.");
        RU.put("Required Level 4 Recovery Rune.", "Нужна руна восстановления 4 уровня.");
        RU.put("Required Level 4 Double Attack Rune, corresponding all position.", "Нужна руна двойного удара 4 уровня на всех позициях.");
        RU.put("Required Level 4 Weakness Rune, corresponding all position.", "Нужна руна слабости 4 уровня на всех позициях.");
        RU.put("Required Level 4 Blackout Rune, corresponding all position.", "Нужна руна провала 4 уровня на всех позициях.");
        RU.put("Required Level 5 Slaughter Rune, corresponding all position.", "Нужна руна резни 5 уровня на всех позициях.");
        RU.put("Required Level 5 Recovery Rune, corresponding all position.", "Нужна руна восстановления 5 уровня на всех позициях.");
        // Differs from the previous key only by the missing space after the comma, so both
        // spellings of this advice get the same translation.
        RU.put("Required Level 5 Recovery Rune,corresponding all position.", "Нужна руна восстановления 5 уровня на всех позициях.");
        RU.put("Required Level 5 Double Attack Rune, corresponding all position.", "Нужна руна двойного удара 5 уровня на всех позициях.");
        RU.put("Required Level 5 Weakness Rune, corresponding all position.", "Нужна руна слабости 5 уровня на всех позициях.");
        // These keys are written in Vietnamese and map to the same Russian text as the matching
        // English level 5 entries.
        RU.put("Cần Phù văn ngược sát lv5,ứng với toàn bộ trận vị.", "Нужна руна резни 5 уровня на всех позициях.");
        RU.put("Cần Phù văn gia huyết lv5,ứng với toàn bộ trận vị.", "Нужна руна восстановления 5 уровня на всех позициях.");
        RU.put("Cần Phù văn song thương lv5,ứng với toàn bộ trận vị.", "Нужна руна двойного удара 5 уровня на всех позициях.");
        RU.put("Cần Phù văn giáng công lv5,ứng với toàn bộ trận vị.", "Нужна руна слабости 5 уровня на всех позициях.");
        RU.put("Cần Phù văn choáng lv5,ứng với toàn bộ trận vị.", "Нужна руна провала 5 уровня на всех позициях.");
        RU.put("Required Level 5 Blackout Rune, corresponding all position.", "Нужна руна провала 5 уровня на всех позициях.");
    }

    /**
     * Private so the class is never instantiated and is used only through its static methods.
     */
    private Act1Advice() {
    }

    /**
     * Returns the Russian text for an exact match, otherwise the input itself, so callers always
     * get displayable text and never null.
     */
    static String ru(String advise) {
        // Null and empty input both give the empty string, so a missing advice shows as blank
        // rather than failing the lookup.
        if (advise == null || advise.isEmpty()) {
            return "";
        }
        else {
            // HashMap.get returns null for an absent key, and no value stored in the table is
            // null, so null here means no translation exists.
            var ru = RU.get(advise);

            // For example, "Required Level 2 Recovery Rune." becomes its Russian entry, while the
            // same text with a lowercase "level" has no entry and comes back as given.
            return ru == null
                ? advise
                : ru;
        }
    }

    /**
     * Counts map entries, including the near-duplicate keys, so it reports how many source strings
     * are recognised.
     */
    static int size() {
        return RU.size();
    }
}
