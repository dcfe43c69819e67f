package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Снимок фермы: участки и израсходованные лимиты.
 */
public final class FarmState {

    /**
     * One shared instance. Its lands list is read-only after construction.
     */
    private static final FarmState EMPTY = new FarmState(new ArrayList<>(), 0, 0);

    private final List<FarmLand> lands;
    private final int silverUsed;
    private final int goldUsed;

    public FarmState(List<FarmLand> lands, int silverUsed, int goldUsed) {
        // Copied, then wrapped: neither the caller's later edits nor users of lands() can change
        // it. A null list throws.
        this.lands = Collections.unmodifiableList(new ArrayList<>(lands));
        this.silverUsed = silverUsed;
        this.goldUsed = goldUsed;
    }

    public static FarmState empty() { return EMPTY; }

    public List<FarmLand> lands() { return lands; }

    /** Участок по позиции с нуля; вне ряда - {@code null}. */
    public FarmLand land(int position) {
        // Looks up by list index, not by each land's own position field.
        return position >= 0 && position < lands.size() ? lands.get(position) : null;
    }

    public int silverUsed() { return silverUsed; }

    public int goldUsed() { return goldUsed; }

    /** Позиция выставленного на продажу участка, либо {@code -1}, если такого нет. */
    public int forSalePosition() {
        // If several lands are for sale, the first in list order wins.
        for (FarmLand land : lands) {
            if (land.state() == FarmLand.FOR_SALE) {
                return land.position();
            }
        }
        return -1;
    }
}
