/*
 * An immutable Dragon answer option, linked to its question by questionId, together with its
 * rewards. A null text becomes an empty string.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Вариант ответа Дракона вместе с наградами за выбор. */
public final class DragonAnswer {

    private final int id;
    private final int questionId;
    private final String text;
    private final List<DragonReward> rewards;

    public DragonAnswer(int id, int questionId, String text, List<DragonReward> rewards) {
        this.id = id;
        this.questionId = questionId;
        this.text = text != null ? text : "";
        // The reward list is copied and then wrapped read-only. Later changes to the caller's list
        // do not reach it, and callers of rewards() cannot modify it. A null list becomes an empty
        // list.
        this.rewards = rewards == null ? Collections.<DragonReward>emptyList()
                : Collections.unmodifiableList(new ArrayList<DragonReward>(rewards));
    }

    public int id() {
        return id;
    }

    public int questionId() {
        return questionId;
    }

    public String text() {
        return text;
    }

    public List<DragonReward> rewards() {
        return rewards;
    }
}
