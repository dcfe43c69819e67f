/*
 * Formats per-mille maturity, clamped to 0–1200, as a comma-decimal percent: 875 gives "87,5%".
 */
package ru.mibevex.ft.domain.service;

public final class MobMaturity {
    private MobMaturity() {}

    public static String percent(int permille) {
        int clamped = Math.max(0, Math.min(1200, permille));
        return clamped / 10 + (clamped % 10 == 0 ? "" : "," + clamped % 10) + "%";
    }
}
