package ru.mibevex.ft.adapters.ui.module.grinder;

/**
 * Remembers the shown item; a different item (by reference) triggers hide first, then request
 * always runs.
 */
public final class GrinderWindowSelection<T> {

    private T selected;

    public void show(T next, Runnable hideSelected, Runnable requestSelected) {
        if (selected != next) {
            hideSelected.run();
        }
        selected = next;
        requestSelected.run();
    }

}
