package ru.mibevex.ft.adapters.ui.module.task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Type-priority + state sort for the mission list.
 */
public final class MissionSort {

    /** State value for a mission that is available. */
    public static final int STATE_AVAILABLE = -1;

    /** State value for a mission whose level requirement is not met. */
    public static final int STATE_LOW_LEVEL = -2;

    private MissionSort() {
    }

    /**
     * Type priority (lower sorts first).
     */
    public static int rank(final int type) {
        // The resulting order is type 0 and unknown types, then 4, then 1, then 2 and 3 together.
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
            case 3:
                return 3;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Sorts {@code rows} in place: by {@link #rank} ascending, then by {@code state} descending.
     */
    public static void sort(final List<Row> rows) {
        // Collections.sort is stable, so rows with equal rank and state keep their input order.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(final Row left, final Row right) {
                final int byType = Integer.compare(rank(left.type()), rank(right.type()));
                if (byType != 0) {
                    return byType;
                }
                // Arguments are reversed to sort descending. Non-negative states come first, then
                // available (-1), then low level (-2).
                return Integer.compare(right.state(), left.state());
            }
        });
    }

    /** One list row: the mission id plus its {@code type} and {@code state}. */
    public static final class Row {

        private final int missionId;
        private final int type;
        private final int state;

        public Row(final int missionId, final int type, final int state) {
            this.missionId = missionId;
            this.type = type;
            this.state = state;
        }

        public int missionId() {
            return missionId;
        }

        public int type() {
            return type;
        }

        public int state() {
            return state;
        }
    }
}
