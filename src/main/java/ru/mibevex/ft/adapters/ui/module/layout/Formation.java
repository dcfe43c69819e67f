package ru.mibevex.ft.adapters.ui.module.layout;

import java.util.Map;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;

/**
 * The party slots: the bench and the five battle slots, each with its element and stat.
 */
public final class Formation {

    /** The sitting-out slot. */
    public static final int BENCH = -1;

    /** The five battle slots. */
    public static final int SPIRIT = 1, WIND = 3, WATER = 5, SOIL = 6, FIRE = 8;

    /** The battle slots, in the order of {@link #ELEMENTS} and {@link #STATS}. */
    public static final int[] POSITIONS = {SPIRIT, WIND, WATER, SOIL, FIRE};

    /** Element names, indexed like {@link #POSITIONS}. */
    private static final String[] ELEMENTS = {"Дух", "Ветер", "Вода", "Земля", "Огонь"};

    /** The order in which the slots appear on the bar. */
    public static final int[] BAR_ORDER = {FIRE, SOIL, WIND, WATER, SPIRIT};

    /** Stat names, indexed like {@link #POSITIONS}. */
    private static final String[] STATS = {"ОЗ", "Скорость", "Точность", "Защита", "Атака"};

    private Formation() {
    }

    /** The attribute a slot fights with, {@code -1} for anything that is not a battle slot. */
    public static int attributeOf(int position) {
        // Only the five battle slots map to an attribute.
        return switch (position) {
            case SPIRIT -> 3;
            case WIND -> 7;
            case WATER -> 18;
            case SOIL -> 5;
            case FIRE -> 4;
            default -> -1;
        };
    }

    /** The element of a slot, empty for anything that is not a battle slot. */
    public static String elementOf(int position) {
        int i = indexOf(position);
        return i < 0 ? "" : ELEMENTS[i];
    }

    /** A slot's magic study level, from the levels by node id. */
    public static int magicLevel(GameDataRepository gameData, Map<Integer, Integer> nodeLevels, int position) {
        // The first node with this position wins. Its level is looked up by node id, not by
        // position, and a missing entry counts as 0.
        for (MagicPositionNode node : gameData.magicPositionNodes()) {
            if (node.position() == position) {
                Integer level = nodeLevels.get(node.node());
                return level == null ? 0 : level;
            }
        }
        return 0;
    }

    /** The bonus a slot's magic study level gives its stat. */
    public static int magicBonus(GameDataRepository gameData, Map<Integer, Integer> nodeLevels, int position) {
        int level = magicLevel(gameData, nodeLevels, position);
        // Level 0 or below never looks up a step, so the bonus is 0.
        if (level <= 0) {
            return 0;
        }
        MagicPositionStep step = gameData.magicPositionStep(level);
        return step == null ? 0 : step.valueOf(position);
    }

    /** The stat of a slot, empty for anything that is not a battle slot. */
    public static String statOf(int position) {
        int i = indexOf(position);
        return i < 0 ? "" : STATS[i];
    }

    /**
     * Returns the index into POSITIONS, ELEMENTS, STATS and GLOW_IMAGES, or -1 for BENCH and any
     * other value.
     */
    public static int indexOf(int position) {
        for (int i = 0; i < POSITIONS.length; i++) {
            if (POSITIONS[i] == position) return i;
        }
        return -1;
    }

    public static boolean isPosition(int position) {
        return indexOf(position) >= 0;
    }

    /**
     * Each entry's share of the total; all zeros when the total is not positive.
     */
    public static float[] shares(long[] points) {
        long total = 0L;
        for (long p : points) total += p;
        float[] out = new float[points.length];
        // Covers an empty array and all-zero points, which avoids dividing by zero.
        if (total <= 0L) return out;
        // Dividing as double keeps the fraction, where long division would give 0. For example,
        // {1, 3} gives {0.25, 0.75}.
        for (int i = 0; i < points.length; i++) out[i] = (float) ((double) points[i] / total);
        return out;
    }

    /**
     * Where a drop lands.
     *
     * <p>Onto a battle slot is a move there, anywhere else a benching, onto your own slot nothing — a
     * drag that ends where it started, or a benched partner dropped off the slots, needs no request.</p>
     *
     * @return the drop's target slot, {@link #BENCH}, or {@link #NO_REQUEST} for no drop
     */
    public static int dropTarget(int hovered, int source) {
        // Off the slots, a battle-slot partner is benched, but a benched partner stays put. For
        // example, source WIND gives BENCH, while source BENCH gives NO_REQUEST. Integer.MIN_VALUE
        // equals NO_REQUEST and can never be a slot or BENCH.
        if (!isPosition(hovered)) return source != BENCH ? BENCH : Integer.MIN_VALUE;
        // Dropping back onto the source slot is no move.
        return hovered != source ? hovered : Integer.MIN_VALUE;
    }

    /** Marks that a drop needs no request. */
    public static final int NO_REQUEST = Integer.MIN_VALUE;
}
