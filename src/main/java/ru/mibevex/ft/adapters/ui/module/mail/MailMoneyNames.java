/*
 * Turns a money id into the display name of its mail row. A fixed switch covers a set of ids, and
 * ids 1 and 38, as well as 4 and 41, share a name. Any other id uses the repository's property
 * name.
 */
package ru.mibevex.ft.adapters.ui.module.mail;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PropertyEffect;

/**
 * Names of money rows inside mail. Known ids are mapped inline; the rest
 * come from {@link GameDataRepository#property}.
 */
final class MailMoneyNames {

    private MailMoneyNames() {
    }

    static String name(int id, GameDataRepository gameData) {
        return switch (id) {
            case 1, 38 -> "Серебро";
            case 2 -> "Золото";
            case 3 -> "Кристаллы";
            case 4, 41 -> "Энергия";
            case 35 -> "Опыт";
            case 39 -> "Репутация";
            case 43 -> "Честь";
            case 48 -> "Ваучеры";
            case 50 -> "Материалы";
            case 88 -> "Кредиты БМИ";
            default -> {
                PropertyEffect property = gameData.property(id);
                // With no property entry the id itself is shown, e.g. an unknown 77 yields
                // "Награда 77".
                yield property == null ? "Награда " + id : property.name();
            }
        };
    }
}
