/*
 * Keeps a client-side copy of a server invitation list and counts each invitation's lifetime down
 * locally. apply takes only snapshots that move forward and replaces the contents. tick advances a
 * shared elapsed clock and drops entries whose deadline has passed. remove drops one entry and
 * marks it answered, so a later snapshot in the same epoch cannot restore it. reset returns
 * everything to the initial state.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/** Список приглашений с серверным снапшотом, монотонным отсчётом и эпохами против воскрешения. */
public class ChallengeInvitationList<T> {
    private final Function<T, String> id;
    private final ToIntFunction<T> remaining;
    private String epoch = "";
    private long revision = -1;
    /**
     * Seconds accumulated by tick; deadlines are points on this clock, not wall time.
     */
    private double elapsed;
    private final Map<String, T> invitations = new LinkedHashMap<>();
    private final Map<String, Double> deadlines = new LinkedHashMap<>();
    private final Set<String> retiredEpochs = new HashSet<>();
    private final Set<String> answered = new HashSet<>();

    protected ChallengeInvitationList(Function<T, String> id, ToIntFunction<T> remaining) {
        this.id = id;
        this.remaining = remaining;
    }

    public List<T> invitations() {
        return Collections.unmodifiableList(new ArrayList<>(invitations.values()));
    }

    public T invitation(String id) {
        return invitations.get(id);
    }

    protected boolean apply(String nextEpoch, long nextRevision, List<T> snapshot) {
        // Empty epochs and epochs already left behind are refused, and within the current epoch a
        // revision must strictly increase; a refused snapshot changes nothing and returns false.
        if (nextEpoch.isEmpty() || retiredEpochs.contains(nextEpoch)) return false;
        if (epoch.equals(nextEpoch) && nextRevision <= revision) return false;
        if (!epoch.equals(nextEpoch)) {
            // Переход должен быть единственным: старая сессия умирает и не может вернуть приглашение.
            if (!epoch.isEmpty()) retiredEpochs.add(epoch);
            epoch = nextEpoch;
            deadlines.clear();
            answered.clear();
        }
        revision = nextRevision;
        Map<String, Double> nextDeadlines = new LinkedHashMap<>();
        invitations.clear();
        for (T invitation : snapshot) {
            String key = id.apply(invitation);
            if (answered.contains(key)) continue;
            // The deadline is the earlier of the one already held and elapsed plus the server's
            // remaining seconds clamped to 0..300, so a later snapshot can shorten a countdown but
            // never extend it: with elapsed 10, a held deadline of 50 and a server value of 100,
            // the end stays 50.
            double end = Math.min(deadlines.getOrDefault(key, Double.MAX_VALUE),
                    elapsed + Math.max(0, Math.min(300, remaining.applyAsInt(invitation))));
            if (end <= elapsed) continue;
            invitations.put(key, invitation);
            nextDeadlines.put(key, end);
        }
        // Entries absent from the snapshot lose their deadlines here, so a returning id starts a
        // fresh countdown.
        deadlines.clear();
        deadlines.putAll(nextDeadlines);
        return true;
    }

    public boolean tick(float seconds) {
        elapsed += Math.max(0, seconds);
        boolean changed = false;
        List<String> expired = new ArrayList<>();
        // Keys are collected first because remove changes deadlines while it is being iterated.
        for (String key : deadlines.keySet()) if (deadlines.get(key) <= elapsed) expired.add(key);
        for (String key : expired) {
            remove(key);
            changed = true;
        }
        return changed;
    }

    public void remove(String id) {
        invitations.remove(id);
        deadlines.remove(id);
        // Локальное решение игрока нельзя воскресить старым снапшотом той же эпохи.
        answered.add(id);
    }

    public void reset() {
        epoch = "";
        revision = -1;
        elapsed = 0;
        invitations.clear();
        deadlines.clear();
        retiredEpochs.clear();
        answered.clear();
    }
}
