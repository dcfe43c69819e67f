/*
 * Maps module ids to the icon and description used to compose card art, and lists the card image
 * names whose art is already complete. The static block fills both maps through card(), so the two
 * maps always hold the same ids; icon(), description() and composed() only read them. baseName()
 * strips the folder and extension from a card image path, and ready() checks that result against
 * the complete-art list. iconPack() picks the atlas that holds a module's icon.
 */
package ru.mibevex.ft.adapters.ui.module.modulepop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Recipe catalog for module card art.
 */
public final class ModulePopCardTable {
    /** Blank plate that composed cards are drawn on. */
    public static final String BLANK = "card-blank";

    /** Card images that already ship their complete art. */
    private static final String[] READY = {
            "mofa",
            "modaoshengjie",
            "zhaomu",
            "zhenxing",
            "peiyang",
            "qianghua",
            "moshuijingkaicai"
    };

    /**
     * Keyed by module id and written only by card(). Ids 19 and 38 share the "strength" icon but
     * keep separate descriptions.
     */
    private static final Map<Integer, String> ICONS = new HashMap<>();
    private static final Map<Integer, String> DESCRIPTIONS = new HashMap<>();

    static {
        // Runs once when the class loads. The Russian strings are the description text drawn on
        // the card.
        card(10, "group",
                "Вступайте в гильдию и сражайтесь вместе с друзьями.");
        card(13, "moneyTree",
                "Поливайте дерево и собирайте щедрый урожай.");
        card(15, "catch",
                "Покупайте новые заклинания за магические кристаллы.");
        card(16, "magicStudy",
                "Изучайте узлы пентаграммы и усиливайте отряд.");
        card(17, "sports",
                "Бросайте вызов другим магам и поднимайтесь в рейтинге.");
        card(18, "guaBtn",
                "Проходите знакомые подземелья без вашего участия.");
        card(19, "strength",
                "Повышайте уровень снаряжения и его параметры.");
        card(20, "pet",
                "Заведите питомца — он сражается рядом с вами.");
        card(22, "element",
                "Пробуждайте стихии и усиливайте своих бойцов.");
        card(24, "cloud",
                "Призывайте звёздных духов золотыми ключами.");
        card(25, "skill",
                "Сливайте заклинания в мощную высшую магию.");
        card(29, "tower",
                "Поднимайтесь по этажам башни за наградами.");
        card(33, "plant",
                "Выращивайте растения и собирайте урожай.");
        card(34, "team",
                "Проходите подземелья вместе с другими магами.");
        card(38, "strength",
                "Зачаровывайте снаряжение и открывайте новые свойства.");
        card(40, "elite",
                "Сражайтесь с сильными врагами за редкую добычу.");
        card(41, "dragon",
                "Отвечайте на вопросы дракона и получайте награды.");
        card(42, "rank",
                "Сравнивайте свою силу с сильнейшими магами.");
        card(46, "aoyi",
                "Выполняйте поручения гильдии за награды.");
        card(58, "challenge",
                "Проходите испытания в команде из трёх игроков.");
    }

    private ModulePopCardTable() {
    }

    /** Challenge has its own HUD atlas; other modules use the main atlas. */
    public static String iconPack(final int moduleId) {
        // For example, iconPack(58) gives "challengehud", while 10 or any other id gives "main",
        // including ids with no recipe.
        return moduleId == 58 ? "challengehud" : "main";
    }

    /**
     * Writes both maps together, so a repeated id replaces the icon and the description at once
     * and the maps stay in step.
     */
    private static void card(final int moduleId, final String icon, final String description) {
        ICONS.put(moduleId, icon);
        DESCRIPTIONS.put(moduleId, description);
    }

    /** The bare file name a card image path resolves to ("logs/x/mofa.png" → "mofa"). */
    public static String baseName(final String cardImage) {
        // A null path gives an empty base name, which matches no READY entry, so ready() then
        // returns null.
        if (cardImage == null) {
            return "";
        }
        var name = cardImage;
        // Takes whichever separator comes last, so mixed paths work: "a\\b/mofa.png" cuts after
        // index 3 and leaves "mofa.png".
        final var slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        final var dot = name.lastIndexOf('.');
        // Only the last extension is removed: "archive.tar.gz" becomes "archive.tar". Because the
        // test is dot > 0, a name such as ".png" is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The catalog key when this card ships its own art, else null. */
    public static String ready(final String cardImage) {
        final var base = baseName(cardImage);
        // A linear scan with an exact, case-sensitive comparison against the base name.
        for (final String name : READY) {
            if (name.equals(base)) {
                return name;
            }
        }
        return null;
    }

    public static String icon(final int moduleId) {
        return ICONS.get(moduleId);
    }

    public static String description(final int moduleId) {
        return DESCRIPTIONS.get(moduleId);
    }

    /** Ids with a composed card, sorted. */
    public static int[] composed() {
        // HashMap iteration order is unspecified, so the ids are copied and then sorted. The
        // twenty recipes give [10, 13, 15, ..., 58].
        final var ids = new int[ICONS.size()];
        var index = 0;
        for (final int id : ICONS.keySet()) {
            ids[index++] = id;
        }
        Arrays.sort(ids);
        return ids;
    }

    static String[] readyNames() {
        // Returns a copy, so callers cannot change READY.
        return READY.clone();
    }
}
