/*
 * Translates achievement window strings into Russian through one static map that is filled once
 * when the class loads. The chapter and elite helpers each add a name entry and a description
 * entry built from a fixed template, and a loop adds the level goals. Lookup by of() is an exact,
 * case-sensitive match on the whole string.
 */
package ru.mibevex.ft.adapters.ui.module.achievements;

import java.util.HashMap;
import java.util.Map;

/**
 * Russian labels for the achievement window, looked up by the original text; anything not listed here passes
 * through untouched.
 */
final class AchievementTexts {
    private static final Map<String, String> RU = new HashMap<>();

    static {
        RU.put("Story", "Сюжет");
        RU.put("Prologue", "Пролог");

        RU.put("Instance", "Подземелья");
        RU.put("Clearence Instance", "Прохождение");
        RU.put("Elite Instance", "Элитные подземелья");
        RU.put("Clear all instance", "Пройдите все подземелья");

        RU.put("Level", "Уровень");
        RU.put("Activity", "Активность");
        RU.put("Special", "Особые");

        RU.put("Equipment forge", "Ковка снаряжения");

        // The fourth argument is quoted into the description, so "Clear all pet instance" maps to
        // "Пройдите все подземелья главы «Драконьи яйца»".
        chapter("Fairy Tail", "Хвост Феи", "Clear Fariy Tail all instance", "Магнолия");
        chapter("Pet", "Питомец", "Clear all pet instance", "Драконьи яйца");
        chapter("Eisenwald", "Изенвальд", "Clear all Eisenwald instance", "Изенвальд");
        chapter("Stellar Key", "Звёздный ключ", "Clear all Stellar Key instance", "Кладбище Карен");
        chapter("Drip of Moon", "Лунная капля", "Clear all Drip of Moon instance", "Остров Галуна");
        chapter("Phantom Lord", "Фантом Лорд", "Clear all Phantom Lord instance", "Фантом Лорд");
        chapter("Tower of Paradise", "Райская башня", "Clear all Tower of Paradise instance", "Райская башня");
        chapter("Nirvana", "Нирвана", "Clear all Nirvana instance", "Орасион Сейс");

        RU.put("Elite Down", "Первая элита");
        RU.put("First time clear Elite instance", "Впервые пройдите элитное подземелье");
        RU.put("Elite Troops", "Элитный отряд");
        RU.put("Clear 10 times Elite instance", "Пройдите элитные подземелья 10 раз");

        // Adds two keys per boss, for example "Elite Jose" and "Clear Elite Jose." with its final
        // period; the third argument is the form that follows "Одолейте элитного".
        elite("Eligor", "Эригор", "Эригора");
        elite("Jose", "Жозе", "Жозе");
        elite("Jeral", "Жерар", "Жерара");
        elite("Zero", "Зеро", "Зеро");

        // The loop adds 12 keys, levels 30 to 140; for example "Reached Level 30" maps to
        // "Достигните 30 уровня". Level 150 is keyed separately below, by source text that is
        // already in Russian.
        for (int level = 30; level <= 140; level += 10) {
            RU.put("Reached Level " + level, "Достигните " + level + " уровня");
        }
        RU.put("Уровень  150", "Уровень 150");
        RU.put("Достините 150 уровня.", "Достигните 150 уровня");

        RU.put("Draw in Guild", "Розыгрыш в гильдии");
        RU.put("Draw 10 times", "Участвуйте в розыгрыше 10 раз");
        RU.put("Уровень 20 equipment", "Снаряжение 20 уровня");
        RU.put("Forge 5 level 20 equipments", "Выкуйте 5 вещей 20 уровня");
    }

    private AchievementTexts() {
    }

    private static void chapter(String name, String ruName, String desc, String chapter) {
        RU.put(name, ruName);
        RU.put(desc, "Пройдите все подземелья главы «" + chapter + "»");
    }

    private static void elite(String name, String ruName, String ruGenitive) {
        RU.put("Elite " + name, "Элитный " + ruName);
        RU.put("Clear Elite " + name + ".", "Одолейте элитного " + ruGenitive);
    }

    /**
     * Returns "" for null and any text without an entry unchanged, so callers always get a
     * non-null string.
     */
    static String of(String text) {
        if (text == null) {
            return "";
        }
        String translated = RU.get(text);
        return translated == null ? text : translated;
    }

}
