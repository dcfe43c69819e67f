/*
 * Immutable outcome of one talent command, with a status, a revision, a message and per-entry
 * before/after changes. The seven-argument constructor fills in version 2.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Типизированный результат v1/v2-операции; changes — изменения по записям. */
public final class TalentStudyResult {
    public static final class Change {
        public final int entryIndex, before, after;
        public Change(int entryIndex, int before, int after) {
            this.entryIndex = entryIndex; this.before = before; this.after = after;
        }
    }

    public final int version, command, status, roleId;
    public final String requestId, message;
    public final long revision;
    public final List<Change> changes;

    public TalentStudyResult(int command, String requestId, int status, int roleId,
                             long revision, String message, List<Change> changes) {
        this(2, command, requestId, status, roleId, revision, message, changes);
    }

    public TalentStudyResult(int version, int command, String requestId, int status, int roleId,
                             long revision, String message, List<Change> changes) {
        this.version = version; this.command = command; this.requestId = requestId;
        this.status = status; this.roleId = roleId; this.revision = revision;
        // A null message is stored as an empty string.
        this.message = message == null ? "" : message;
        // The list is copied and wrapped, so later edits to the caller's list are not seen. A null
        // list throws NullPointerException.
        this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
    }
}
