package ru.mibevex.ft.adapters.ui.module.guild;

import ru.mibevex.ft.domain.entity.GuildPartyState;
import ru.mibevex.ft.domain.service.GuildPartyPlan;

/**
 * Строка идущего банкета гильдии: когда она видна, что в ней написано и где она стоит.
 */
public final class GuildPartyBanner {

    /** Отступ от верха кадра. */
    public static final int TOP = 190;

    /** Поля подложки вокруг строки. */
    public static final int PAD_X = 12;
    public static final int PAD_Y = 4;

    /** Период обновления строки в секундах. */
    public static final float TICK_SECONDS = 0.5f;

    private static final int MILLIS = 1000;
    private static final int MINUTE = 60;

    private GuildPartyBanner() {
    }

    /** Видна только во время банкета с оставшимся временем и только на карте 10000. */
    public static boolean visible(final int stage, final int remainingMs, final int mapId) {
        return GuildPartyState.isStage(stage) && remainingMs > 0 && mapId == 10000;
    }

    /** Оставшееся время в целых секундах с округлением вверх. */
    public static int seconds(final int remainingMs) {
        if (remainingMs <= 0) {
            return 0;
        }
        // The value is rounded up. For example, 1500 ms gives 2, 2000 ms gives 2 and 1 ms gives 1,
        // so the clock shows 0:01 until time is up.
        return remainingMs / MILLIS + (remainingMs % MILLIS == 0 ? 0 : 1);
    }

    /** Минуты без ведущего нуля, секунды — двумя цифрами. */
    public static String clock(final int totalSeconds) {
        final int min = totalSeconds / MINUTE;
        final int sec = totalSeconds % MINUTE;
        // Minutes are not rolled into hours. For example, 125 gives "2:05" and 3600 gives "60:00".
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    /** Текст строки или null, если строку показывать не нужно. */
    public static String text(final int stage, final int remainingMs, final int mapId) {
        if (!visible(stage, remainingMs, mapId)) {
            return null;
        }
        return "Идёт банкет «" + GuildPartyPlan.name(stage) + "» — "
                + clock(seconds(remainingMs)) + " — опыт каждые 10 с";
    }

    /** Левый край строки, выровненной по центру кадра. */
    public static int left(final float frameWidth, final float textWidth) {
        // The result is truncated toward zero, and it is negative when the text is wider than the
        // frame. For example, a frame of 800 and text of 301 give 249.
        return (int) ((frameWidth - textWidth) / 2f);
    }
}
