/*
 * Maps a numeric settlement status code to a Russian refusal message for the player; codes 1 to 4
 * and -1 each get their own text.
 */
package ru.mibevex.ft.adapters.ui.module.npc;

public final class SettlementText {
    private SettlementText() {
    }

    public static String refusal(int status) {
        return switch (status) {
            case 1 -> "Недостаточно серебра. Для поселения нужно 20 000 серебра.";
            case 2 -> "Подойдите к старейшине поселения.";
            case 3 -> "Не удалось сохранить поселение. Попробуйте ещё раз.";
            case 4 -> "Сейчас поселиться нельзя. Попробуйте позже.";
            case -1 -> "Сервер не подтвердил поселение. Попробуйте ещё раз.";
            // Any other code, including 0, falls back to a generic retry message.
            default -> "Не удалось поселиться. Попробуйте ещё раз.";
        };
    }
}
