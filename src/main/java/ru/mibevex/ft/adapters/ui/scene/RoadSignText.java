/*
 * Builds the Russian strings shown for a road sign: each destination's name, its direction caption
 * and the refusal phrase for a failed transition code. All three are pure static functions with no
 * shared state, so callers may combine them in any order.
 */
package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.RoadSign;

/** Фразы дорожного знака. */
public final class RoadSignText {

    private RoadSignText() {}

    /** Известное название локации, иначе «Локация N». */
    public static String nameOf(MapConfig mapConfig, int map) {
        // A null config or an empty name falls back to the map number, so map 7 with no data gives
        // "Локация 7".
        return mapConfig != null && !mapConfig.name().isEmpty() ? mapConfig.name() : "Локация " + map;
    }

    /** Подпись стрелки для направления знака. */
    public static String caption(RoadSign.Side side, String name) {
        // TOP and BOTTOM get a word prefix and LEFT a leading arrow. Any other side, including
        // null, gets a trailing arrow, so RIGHT with "Лес" gives "Лес »".
        if (side == RoadSign.Side.TOP) return "Вверх: " + name;
        if (side == RoadSign.Side.BOTTOM) return "Вниз: " + name;
        return side == RoadSign.Side.LEFT ? "« " + name : name + " »";
    }

    /** Фраза запрета для кода отказа перехода. */
    public static String refusal(int code) {
        // Codes 1 through 13 each have their own phrase. Zero, negative or any unlisted code falls
        // through to the generic failure text.
        switch (code) {
            case 1:
                return "Материк пока закрыт.";
            case 2:
                return "Переход возможен только с локации материка.";
            case 3:
                return "Эта цель больше не ведёт со знака.";
            case 4:
                return "Карты цели пока нет.";
            case 5:
                return "Вы слишком далеко от знака.";
            case 6:
                return "Слишком часто — попробуйте через секунду.";
            case 7:
                return "Сначала победите виверну перед входом.";
            case 8:
                return "В следующем обновлении";
            case 9:
                return "Покинуть локацию можно после того, как противники перестанут вас преследовать.";
            case 10:
                return "Дождитесь возрождения, чтобы перейти в другую локацию.";
            case 11:
                return "Дождитесь завершения текущего действия и попробуйте снова.";
            case 12:
                return "Сервис Алакитасии временно недоступен. Попробуйте позже.";
            case 13:
                return "В текущем игровом режиме переход недоступен.";
            default:
                return "Переход не удался.";
        }
    }
}
