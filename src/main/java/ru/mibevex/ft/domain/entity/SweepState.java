/*
 * Immutable snapshot of the sweep screen: the chosen instance, a running flag, the allStamina and
 * autoSale options, the count text, spend, a targets string and a log of lines. Null strings
 * become "" and a null log becomes an empty list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Состояние экрана зачистки и её журнал. */
public final class SweepState {

    private final int instanceId;
    private final boolean running;
    private final boolean allStamina;
    private final String countText;
    private final int spend;
    private final boolean autoSale;
    private final String targets;
    private final List<String> log;

    public SweepState(int instanceId, boolean running, boolean allStamina, String countText,
                      int spend, boolean autoSale, String targets, List<String> log) {
        this.instanceId = instanceId;
        this.running = running;
        this.allStamina = allStamina;
        this.countText = countText == null ? "" : countText;
        this.spend = spend;
        this.autoSale = autoSale;
        this.targets = targets == null ? "" : targets;
        // A non-null log is copied and then wrapped, so later appends by the caller do not change
        // this snapshot and log() cannot be modified. SweepResult, by contrast, stores its lists
        // as given.
        this.log = log == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(log));
    }

    public int instanceId() {
        return instanceId;
    }

    public boolean running() {
        return running;
    }

    public boolean allStamina() {
        return allStamina;
    }

    public String countText() {
        return countText;
    }

    public int spend() {
        return spend;
    }

    public boolean autoSale() {
        return autoSale;
    }

    public String targets() {
        return targets;
    }

    public List<String> log() {
        return log;
    }
}
