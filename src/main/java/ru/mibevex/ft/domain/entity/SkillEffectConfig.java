package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/**
 * The six effect lists of a skill around the attack and defence beats, with the effect mode and
 * sleep time. The lists are unmodifiable; {@code null} lists become empty.
 */
public final class SkillEffectConfig {

    /** Mode in which the effects play on stage. */
    public static final int MODE_STAGE = 1;

    /** Empty effect set. */
    public static final SkillEffectConfig NONE =
            new SkillEffectConfig(0, 0, 0, null, null, null, null, null, null);

    /** The effect id. */
    private final int id;
    /** The effect mode (see {@link #MODE_STAGE}). */
    private final int mode;
    /** The sleep time in milliseconds. */
    private final int sleepMillis;

    private final List<EffectAnimation> attackBefore;
    private final List<EffectAnimation> attack;
    private final List<EffectAnimation> attackAfter;
    private final List<EffectAnimation> defendBefore;
    private final List<EffectAnimation> defend;
    private final List<EffectAnimation> defendAfter;

    /**
     * Create the effect set.
     *
     * @param id           the effect id
     * @param mode         the effect mode
     * @param sleepMillis  the sleep time in milliseconds
     * @param attackBefore attacker-side effects before the action
     * @param attack       attacker-side effects during the action
     * @param attackAfter  attacker-side effects after the action
     * @param defendBefore target-side effects before the action
     * @param defend       target-side effects when the action lands
     * @param defendAfter  target-side effects after the action
     */
    public SkillEffectConfig(int id,
                             int mode,
                             int sleepMillis,
                             List<EffectAnimation> attackBefore,
                             List<EffectAnimation> attack,
                             List<EffectAnimation> attackAfter,
                             List<EffectAnimation> defendBefore,
                             List<EffectAnimation> defend,
                             List<EffectAnimation> defendAfter) {
        // NONE passes null for all six lists, mode 0 and sleep 0, so its getters return empty
        // lists, onStage() is false and sleepSeconds() is 0.
        this.id = id;
        this.mode = mode;
        this.sleepMillis = sleepMillis;
        this.attackBefore = list(attackBefore);
        this.attack = list(attack);
        this.attackAfter = list(attackAfter);
        this.defendBefore = list(defendBefore);
        this.defend = list(defend);
        this.defendAfter = list(defendAfter);
    }

    /**
     * unmodifiableList wraps rather than copies: later edits to the caller's original list still
     * show through, and only writes through these getters are refused.
     */
    private static List<EffectAnimation> list(List<EffectAnimation> value) {
        return value == null ? Collections.emptyList() : Collections.unmodifiableList(value);
    }

    /** @return the effect id. */
    public int id() {
        return id;
    }

    /** @return {@code true} when the effects play on stage ({@link #MODE_STAGE}). */
    public boolean onStage() {
        // Any mode other than MODE_STAGE, including 0, reports false.
        return mode == MODE_STAGE;
    }

    /**
     * The sleep time in seconds.
     *
     * @return the sleep time in seconds
     */
    public float sleepSeconds() {
        // Float division keeps the fraction: 1500 ms gives 1.5 s.
        return sleepMillis / 1000f;
    }

    // ----- the six lists -----

    /** @return attacker-side effects before the action. */
    public List<EffectAnimation> attackBefore() {
        return attackBefore;
    }

    /** @return attacker-side effects during the action. */
    public List<EffectAnimation> attack() {
        return attack;
    }

    /** @return attacker-side effects after the action. */
    public List<EffectAnimation> attackAfter() {
        return attackAfter;
    }

    /** @return target-side effects before the action. */
    public List<EffectAnimation> defendBefore() {
        return defendBefore;
    }

    /** @return target-side effects when the action lands. */
    public List<EffectAnimation> defend() {
        return defend;
    }

    /** @return target-side effects after the action. */
    public List<EffectAnimation> defendAfter() {
        return defendAfter;
    }

    /**
     * The longest playback length among the playable effects of a list, in seconds.
     *
     * @param list one of the six lists of this set
     * @return the longest duration, or {@code 0} when nothing is playable
     */
    public static float longestSeconds(List<EffectAnimation> list) {
        // Starting at 0 means an empty list, or one with nothing playable, returns 0 and never a
        // negative length.
        float longest = 0f;
        // A null list throws NullPointerException; the six getters never return null, so any of
        // them can be passed.
        for (EffectAnimation effect : list) {
            // An effect that cannot play adds no time, however long its animation.
            if (!effect.playable()) {
                continue;
            }
            longest = Math.max(longest, effect.animation().durationSeconds());
        }
        return longest;
    }
}
