/*
 * Builds the hint text for the blueprint a forge recipe requires: its name, a caption with a
 * colour word from its quality and the result item's level, and how many the bag holds out of one
 * needed. When the bag holds none, it also names the first bag blueprint with the same name but a
 * different id that has its own recipe. For blueprints that PetForgeDrops recognises, it appends
 * base item, result and source lines.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.ForgePlan;
import ru.mibevex.ft.domain.service.PetForgeDrops;

final class ForgeBlueprintHint {
    private ForgeBlueprintHint() {
    }

    /**
     * The second line appears only when the result item is known.
     */
    static String caption(ItemConfig blueprint, ItemConfig result) {
        return color(blueprint.quality()) + " чертёж"
            + (result == null ? "" : "\nСтупень " + result.level() + " ур.");
    }

    static String describe(GameDataRepository data, ForgeRecipe recipe, Bag bag) {
        ItemConfig blueprint = recipe == null ? null
            : data.forgeBlueprint(recipe.id());
        // A null recipe and a recipe without a blueprint both end here with the same fixed
        // message.
        if (blueprint == null) {
            return "Нет подходящего чертежа для этой ступени ковки.";
        }
        ItemConfig result = data.item(recipe.finalItemId());
        String text = "Требуется: " + blueprint.name() + "\n"
            + caption(blueprint, result) + "\nВ сумке: "
            + ForgePlan.count(bag, blueprint.id()) + "/1";
        // The search runs only when none are held; the break reports only the first matching
        // blueprint.
        if (ForgePlan.count(bag, blueprint.id()) == 0 && bag != null) {
            for (Item item : bag.items()) {
                ItemConfig other = item == null ? null : item.config();
                if (other == null || !other.isEquipForgeRecipe()
                    || other.id() == blueprint.id()
                    || !other.name().equals(blueprint.name())) {
                    continue;
                }
                ForgeRecipe otherRecipe = data.forgeRecipe(other.dropListId());
                if (otherRecipe == null) {
                    continue;
                }
                text += "\nЕсть другой: " + caption(other, data.item(otherRecipe.finalItemId()))
                    + "\nЧертежи разных ступеней не заменяют друг друга.";
                break;
            }
        }
        if (!PetForgeDrops.blueprint(blueprint.id())) {
            return text;
        }
        // The base is the recipe's first item, and the line is skipped for an empty recipe or an
        // unknown item.
        ItemConfig base = recipe.size() == 0 ? null : data.item(recipe.itemAt(0));
        if (base != null) {
            text += "\nОснова: " + PetForgeDrops.equipmentName(base);
        }
        if (result != null) {
            text += "\nРезультат: " + PetForgeDrops.equipmentName(result);
        }
        return text + "\n" + PetForgeDrops.sourceHint(blueprint.id());
    }

    /**
     * Qualities 1 to 5 have their own colour word; every other value, including 0, falls back to
     * white.
     */
    private static String color(int quality) {
        switch (quality) {
            case 1:
                return "Зелёный";
            case 2:
                return "Синий";
            case 3:
                return "Фиолетовый";
            case 4:
                return "Оранжевый";
            case 5:
                return "Золотой";
            default:
                return "Белый";
        }
    }
}
