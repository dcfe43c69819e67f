/*
 * Immutable mage path: the level required, a start item id and count, fame, a born skill, story
 * text, a maximum rank and an ordered list of steps. The constructor turns a null story into an
 * empty string and null steps into an empty list, so story() and steps() never return null. rank()
 * and step(int) both read that steps list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Путь мага: доступ по уровню, цена старта и ступени роста.
 */
public final class FamousMage {

    private final int mage;
    private final int limitLevel;
    private final int itemId;
    private final int itemNum;
    private final int fame;
    private final int bornSkill;
    private final String story;
    private final int maxRank;
    private final List<FamousMageStep> steps;

    public FamousMage(int mage, int limitLevel, int itemId, int itemNum, int fame, int bornSkill,
            String story, int maxRank, List<FamousMageStep> steps) {
        this.mage = mage;
        this.limitLevel = limitLevel;
        this.itemId = itemId;
        this.itemNum = itemNum;
        this.fame = fame;
        this.bornSkill = bornSkill;
        this.story = story == null ? "" : story;
        this.maxRank = maxRank;
        // A null list becomes the shared empty list, otherwise a private copy is taken, so rank()
        // and step() need no null check.
        this.steps = steps == null ? Collections.emptyList() : new ArrayList<>(steps);
    }

    public int mage() { return mage; }

    public int limitLevel() { return limitLevel; }

    public int itemId() { return itemId; }

    public int itemNum() { return itemNum; }

    public int fame() { return fame; }

    public int bornSkill() { return bornSkill; }

    public String story() { return story; }

    public int maxRank() { return maxRank; }

    public List<FamousMageStep> steps() { return steps; }

    /** Ранг первой ступени; без ступеней - ноль. */
    public int rank() {
        // Only the first step counts: steps with ranks 2, 3 and 4 give 2. With no steps the result
        // is 0.
        return steps.isEmpty() ? 0 : steps.get(0).rank();
    }

    /** Ступень по индексу; вне списка - {@code null}. */
    public FamousMageStep step(int stepIndex) {
        // One check covers both negative and too-large indices. With three steps, indices 0 to 2
        // return a step, while -1 or 3 return null instead of throwing.
        if (stepIndex < 0 || stepIndex >= steps.size()) {
            return null;
        }
        return steps.get(stepIndex);
    }
}
