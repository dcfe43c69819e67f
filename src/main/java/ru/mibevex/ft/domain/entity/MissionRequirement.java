/*
 * Parses a condition string into requirement values that each hold need, total and instanceId.
 * Records are separated by '#', and each record has up to three ':'-separated numeric fields.
 * parse splits the records, skips empty ones and reads every field through field and number, so a
 * missing or malformed field becomes 0 rather than failing.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Одно условие показа миссии; поле с нецифровым текстом считается нулём. */
public final class MissionRequirement {
    private final int need;
    private final int total;
    private final int instanceId;

    public MissionRequirement(final int need, final int total, final int instanceId) {
        this.need = need;
        this.total = total;
        this.instanceId = instanceId;
    }

    public int need() {
        return need;
    }

    public int total() {
        return total;
    }

    public int instanceId() {
        return instanceId;
    }

    /**
     * Example: "3:10:7##5" yields (3,10,7) and (5,0,0). Null or empty input returns the shared
     * immutable empty list; any other input returns a new mutable ArrayList.
     */
    public static List<MissionRequirement> parse(final String conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return Collections.emptyList();
        }
        final List<MissionRequirement> result = new ArrayList<MissionRequirement>();
        final String[] records = conditions.split("#");
        for (final String record : records) {
            // Leading or adjacent '#' produce empty records, which are skipped here; String.split
            // already drops trailing empty ones.
            if (record.isEmpty()) {
                continue;
            }
            final String[] fields = record.split(":");
            result.add(new MissionRequirement(field(fields, 0), field(fields, 1), field(fields, 2)));
        }
        return result;
    }

    private static int field(final String[] fields, final int index) {
        return index < fields.length ? number(fields[index]) : 0;
    }

    /**
     * Accepts only ASCII digits, so "-4" or "4 " give 0. An empty field also gives 0 because the
     * loop never runs.
     */
    private static int number(final String value) {
        int result = 0;
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                return 0;
            }
            result = result * 10 + (ch - '0');
        }
        return result;
    }
}
