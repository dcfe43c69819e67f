/*
 * Holds a list of LabaRoll entries and a list of LabaTotal entries as a read-only pair. EMPTY is a
 * shared instance with both lists empty.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LabaResult {

    public static final LabaResult EMPTY = new LabaResult(Collections.emptyList(), Collections.emptyList());

    private final List<LabaRoll> rolls;
    private final List<LabaTotal> totals;

    public LabaResult(List<LabaRoll> rolls, List<LabaTotal> totals) {
        // Copying before wrapping means later changes to the caller's lists do not show here, and
        // the returned lists reject writes; a null list makes new ArrayList throw
        // NullPointerException.
        this.rolls = Collections.unmodifiableList(new ArrayList<>(rolls));
        this.totals = Collections.unmodifiableList(new ArrayList<>(totals));
    }

    public List<LabaRoll> rolls() {
        return rolls;
    }

    public List<LabaTotal> totals() {
        return totals;
    }
}
