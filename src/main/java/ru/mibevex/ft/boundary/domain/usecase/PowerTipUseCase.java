/*
 * Declares a power-tip contract. It takes stats, upgrade time and the dark-world flag through
 * callbacks, pump and close drive display, and slot and showing return PowerTip values.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.PowerTip;

public interface PowerTipUseCase {
    void onStats(PlayerStats stats);

    void onUpgradeTime(long upgradeTimeMs);

    /** Запускает или останавливает прокачку. */
    void pump(boolean canShow);

    void close();

    void onDarkWorld(boolean dark);

    void onDefeatClosed();

    PowerTip slot();

    PowerTip showing();
}
