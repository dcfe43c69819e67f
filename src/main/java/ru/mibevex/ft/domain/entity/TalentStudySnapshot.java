/*
 * Immutable view of a role's talent state: learned entries, per-mode costs and limits, and an
 * equipped array kept apart from them. The constructor copies every list and array it is given,
 * and equipped() returns a fresh clone, so neither inputs nor returned arrays can change the
 * snapshot. entry and mode scan their lists linearly by key.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Иммутабельная версия snapshot: слоты и доступные книги отделены от equip-состояния. */
public final class TalentStudySnapshot {
    public static final class Mode {
        public final int mode, remaining, costGold, vip;
        public final long costSilver; public final boolean enabled;
        public Mode(int mode, int remaining, int costGold, long costSilver, int vip, boolean enabled) {
            this.mode = mode; this.remaining = remaining; this.costGold = costGold;
            this.costSilver = costSilver; this.vip = vip; this.enabled = enabled;
        }
    }

    public static final class Entry {
        public final int index, skillId, level, quality, maxQuality;
        public Entry(int index, int skillId, int level, int quality, int maxQuality) {
            this.index = index; this.skillId = skillId; this.level = level;
            this.quality = quality; this.maxQuality = maxQuality;
        }
    }

    public final int status, roleId, minCharacterLevel, openSlots;
    public final long revision, resetAt;
    public final List<Entry> entries; public final List<Mode> modes;
    public final String message; private final int[] equipped;

    public TalentStudySnapshot(int status, int roleId, long revision, int minCharacterLevel,
                               int openSlots, List<Entry> entries, int[] equipped,
                               long resetAt, Mode[] modes, String message) {
        this.status = status; this.roleId = roleId; this.revision = revision;
        this.minCharacterLevel = minCharacterLevel; this.openSlots = openSlots;
        this.resetAt = resetAt;
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        List<Mode> safeModes = new ArrayList<>();
        // A null modes array throws here. A null element would be kept in the list.
        java.util.Collections.addAll(safeModes, modes);
        this.modes = Collections.unmodifiableList(safeModes);
        // Cloning means a null equipped array throws NullPointerException. A null message becomes
        // an empty string.
        this.equipped = equipped.clone(); this.message = message == null ? "" : message;
    }

    public int[] equipped() { return equipped.clone(); }
    public Entry entry(int index) {
        // Returns the first entry with a matching index, so with duplicates the earlier one wins.
        // Returns null when none matches.
        for (Entry e : entries) if (e.index == index) return e; return null;
    }
    public Mode mode(int value) {
        // Same linear search by mode value, returning null when absent.
        for (Mode m : modes) if (m.mode == value) return m; return null;
    }
}
