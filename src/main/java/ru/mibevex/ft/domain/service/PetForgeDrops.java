/*
 * Maps pet forge item and recipe ids to drop rules and builds the item panel's Russian texts from
 * them, with no state. challengeStage is the central lookup: sourceHint and useHint both choose
 * their text from the stage it returns, and stage 0 means no challenge drops the item. rewardHint
 * wraps quantity, and equipmentName formats a config's name with its quality colour and level.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ItemConfig;

/** Item-id rules and item-panel texts for pet forge drops. */
public final class PetForgeDrops {
    private PetForgeDrops() {
    }

    public static boolean blueprint(int item) {
        return item >= 6210 && item <= 6233;
    }

    public static int exchangeTarget(int item) {
        // Ids 6216..6221 map six lower, so 6218 gives 6212; every other id gives 0.
        return item >= 6216 && item <= 6221 ? item - 6 : 0;
    }

    /** Blueprints and forge materials. */
    public static boolean ingredient(int item) {
        return blueprint(item) || (item >= 5400 && item <= 5427);
    }

    /** Challenge stage 1..8 that drops the item, or 0 when no stage does. */
    public static int challengeStage(int item) {
        if (item == 5400) return 1;
        if (item >= 5401 && item <= 5404) return 2;
        if (item == 5405 || item == 5406) return 3;
        if (item >= 6210 && item <= 6215) return 4;
        if (item == 5421) return 5;
        if (item >= 5422 && item <= 5425) return 6;
        if (item == 5426 || item == 5427) return 7;
        if (item >= 6228 && item <= 6233) return 8;
        return 0;
    }

    public static boolean retiredRecipe(int recipe) {
        return recipe >= 206 && recipe <= 217;
    }

    /** Items 2706..2723 lead to the matching slot of 2724..2729; anything else keeps its original next id. */
    public static int nextEquipmentId(int result, int original) {
        // The modulo folds the three groups of six onto one slot: 2715 gives (2715 - 2706) % 6 =
        // 3, so 2727.
        return result >= 2706 && result <= 2723 ? 2724 + (result - 2706) % 6 : original;
    }

    public static boolean legacyBase(int item, int equipmentId) {
        int slot = item - 2724;
        // The slot is the offset from 2724, so item 2726 (slot 2) accepts 2714 or 2720; items
        // outside 2724..2729 fail the range check and give false.
        return slot >= 0 && slot < 6 && (equipmentId == 2712 + slot || equipmentId == 2718 + slot);
    }

    public static String quantity(int stage, int item, int maximum) {
        // Only item 5421 at stage 5 with a maximum above 1 reads as a range, e.g. "1-3"; every
        // other case prints the maximum alone.
        return maximum > 1 && stage == 5 && item == 5421 ? "1-" + maximum : Integer.toString(maximum);
    }

    /** Item-panel reward text; {@code possible} is the number of possible rewards. */
    public static String rewardHint(int stage, int item, int maximum, int possible) {
        String head = possible > 1 ? "Одна из возможных наград" : "Награда";
        return head + ": " + quantity(stage, item, maximum)
                + " шт.\nПри победе с доступной наградной попыткой.";
    }

    public static String sourceHint(int item) {
        int stage = challengeStage(item);
        if (stage == 0) {
            // Ingredients that no stage drops, such as blueprints 6216..6227 and materials
            // 5407..5420, get the former-chain line; other items get an empty string.
            return ingredient(item) ? "Предмет из прежней цепочки ковки." : "";
        }
        // Stages 1..4 and 5..8 pick different chapters and level requirements, and ChallengeRules
        // supplies the difficulty word.
        String story = stage <= 4 ? "История Хеппи" : "Знакомство с Шарли";
        return "Источник: Боевое испытание / " + story + " / "
                + ChallengeRules.difficulty(stage)
                + (stage <= 4 ? ".\nДоступно с 60 уровня персонажа." : ".\nДоступно с 80 уровня после высшего испытания в главе «История Хеппи».");
    }

    public static String useHint(int item) {
        int stage = challengeStage(item);
        if (stage == 0) return "";
        return (blueprint(item) ? "Чертёж" : "Материал") + " для ковки "
                + (stage <= 4 ? "синего снаряжения питомца 60-го уровня." : "фиолетового снаряжения питомца 80-го уровня.");
    }

    /** Name with quality colour and level; qualities without a colour show the plain name. */
    public static String equipmentName(ItemConfig equipment) {
        String color = switch (equipment.quality()) {
            case 1 -> "зелёное";
            case 2 -> "синее";
            case 3 -> "фиолетовое";
            default -> "";
        };
        // Quality 0 or any quality above 3 has no colour, so the bare name is returned.
        if (color.isEmpty()) return equipment.name();
        int level = equipment.level();
        // The level is appended only when it is above 1, giving e.g. "Name (синее, 60 ур.)".
        return equipment.name() + " (" + color + (level > 1 ? ", " + level + " ур." : "") + ")";
    }
}
