/*
 * Holds one pending talent command, either learn or equip, as an immutable record that can make a
 * round trip through a pipe-separated string. Both constructors end in the validating
 * eight-argument one, so every instance has passed the same range checks, including one built by
 * decode. encode writes the fields in exactly the order decode reads them back.
 */
package ru.mibevex.ft.domain.entity;

import java.util.UUID;

/***
 * Локальное intent-состояние операций над талантами.
 *
 * <p>Поддерживаются старые v1-записи (без явного target) и текущие v2-записи.</p>
 */
public final class TalentStudyPending {
    public static final int LEARN = 5611;
    public static final int EQUIP = 5612;

    public final int version, command, roleId, mode, targetIndex, slot;
    public final String requestId; public final long expectedRevision;

    public TalentStudyPending(int command, String requestId, int roleId, int mode,
                              int targetIndex, int slot, long expectedRevision) {
        // Callers that give no version get version 2.
        this(2, command, requestId, roleId, mode, targetIndex, slot, expectedRevision);
    }

    public TalentStudyPending(int version, int command, String requestId, int roleId, int mode,
                              int targetIndex, int slot, long expectedRevision) {
        // Accepted shapes: LEARN needs mode 0..2, slot -1 and targetIndex -1..254, and version 1
        // must keep targetIndex at -1. EQUIP needs mode -1 and slot 0..3, and caps targetIndex at
        // 254 for version 2 but at 2 for version 1. For example, EQUIP with targetIndex 3 fails as
        // version 1 but passes as version 2.
        if ((version != 1 && version != 2) || !validUuid(requestId) || expectedRevision < 0
                || (command != LEARN && command != EQUIP)
                || (command == LEARN && (mode < 0 || mode > 2 || targetIndex < -1
                        || targetIndex > 254 || slot != -1 || targetIndex >= 0 && version == 1))
                || (command == EQUIP && (mode != -1 || targetIndex < -1
                        || targetIndex > (version != 1 ? 254 : 2)
                        || slot < 0 || slot > 3))) {
            throw new IllegalArgumentException("Некорректная операция талантов");
        }
        this.version = version; this.command = command; this.requestId = requestId;
        this.roleId = roleId; this.mode = mode; this.targetIndex = targetIndex;
        this.slot = slot; this.expectedRevision = expectedRevision;
    }

    public static boolean validUuid(String value) {
        if (value == null || value.length() != 36 || "00000000-0000-0000-0000-000000000000".equals(value))
            return false;
        // Parsing and re-printing must give back the same text. UUID.toString prints lowercase, so
        // uppercase or other non-canonical spellings are rejected.
        try { return UUID.fromString(value).toString().equals(value); }
        catch (IllegalArgumentException e) { return false; }
    }

    public String encode() {
        return version + "|" + command + "|" + requestId + "|" + roleId + "|" + mode
                + "|" + targetIndex + "|" + slot + "|" + expectedRevision;
    }

    public static TalentStudyPending decode(String encoded) {
        // The -1 limit keeps trailing empty fields, so an empty part still counts toward eight. A
        // non-numeric part throws NumberFormatException, which is an IllegalArgumentException.
        String[] f = encoded.split("\\|", -1);
        // The version is compared as literal text, so "01" is refused even though parseInt would
        // accept it.
        if (f.length != 8 || (!"1".equals(f[0]) && !"2".equals(f[0])))
            throw new IllegalArgumentException("Повреждённая операция талантов");
        return new TalentStudyPending(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2],
                Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                Integer.parseInt(f[6]), Long.parseLong(f[7]));
    }
}
