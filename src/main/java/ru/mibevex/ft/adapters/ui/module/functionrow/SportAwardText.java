/*
 * Builds the chat line for a claimed arena rank reward, listing fame, silver and energy amounts in
 * that order, then the item name with quantity one.
 */
package ru.mibevex.ft.adapters.ui.module.functionrow;

import ru.mibevex.ft.domain.entity.ArenaReward;

public final class SportAwardText {
    static final String HEAD = "Вы получили награду ранга арены: ";

    private SportAwardText() {
    }

    public static String arenaClaimed(ArenaReward reward, String item) {
        StringBuilder out = new StringBuilder(HEAD)
                .append("Репутация x").append(reward.fame())
                .append(", Серебро x").append(reward.silver())
                .append(", Элемент x").append(reward.energy());
        // A null or empty item leaves the line ending after the energy amount.
        if (item != null && !item.isEmpty()) {
            out.append(", ").append(item).append(" x1");
        }
        return out.toString();
    }
}
