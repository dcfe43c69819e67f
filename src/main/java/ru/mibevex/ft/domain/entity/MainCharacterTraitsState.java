/*
 * Immutable state of the trait screen, with job, selected trait id, combat flag, an error text and
 * the trait list that entry() searches by id.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MainCharacterTraitsState {
    public final int job;
    public final int selected;
    public final boolean inCombat;
    /** Текст ошибки; пустой, если её нет. */
    public final String error;
    public final List<MainCharacterTrait> entries;

    public MainCharacterTraitsState(int job, int selected, boolean inCombat, String error,
            List<MainCharacterTrait> entries) {
        this.job = job;
        this.selected = selected;
        this.inCombat = inCombat;
        this.error = error != null ? error : "";
        // Copying into a new list first means later changes to the caller's list do not show here.
        this.entries = Collections.unmodifiableList(new ArrayList<MainCharacterTrait>(entries));
    }

    public MainCharacterTrait entry(int id) {
        // The first entry with the id wins; no match returns null.
        for (MainCharacterTrait entry : entries)
            if (entry.id == id) return entry;
        return null;
    }
}
