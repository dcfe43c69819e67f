package ru.mibevex.ft.domain.service;

/**
 * Small lookups on a raw challenge number, where every four consecutive values form a chapter: raw
 * 1–4 gives level 60 and higher values give 80, and (raw−1)%4 picks a difficulty, so raw 6 gives
 * Тяжёлое.
 */
public final class ChallengeRules {
    public static final int MODULE = 58;
    public static final int OPEN_LEVEL = 60;
    public static final int CHARLE_LEVEL = 80;
    private ChallengeRules() {}

    public static int level(int raw) {
        return raw <= 4 ? OPEN_LEVEL : CHARLE_LEVEL;
    }

    public static boolean sameChapter(int first, int second) {
        return (first - 1) / 4 == (second - 1) / 4;
    }

    public static String difficulty(int raw) {
        return new String[]{"Обычное", "Тяжёлое", "Элитное", "Высшее"}[(raw - 1) % 4];
    }
}
