/*
 * Immutable story dialog made of an id and its steps, kept in their given order.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Сюжетный диалог: номер и неизменяемый список реплик. */
public final class StoryDialog {

    private final int id;
    private final List<StoryStep> steps;

    public StoryDialog(int id, List<StoryStep> steps) {
        this.id = id;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // leak in and steps() cannot be modified. A null list makes the copy throw
        // NullPointerException.
        this.steps = Collections.unmodifiableList(new ArrayList<>(steps));
    }

    /** Номер диалога. */
    public int id() {
        return id;
    }

    public List<StoryStep> steps() {
        return steps;
    }
}
