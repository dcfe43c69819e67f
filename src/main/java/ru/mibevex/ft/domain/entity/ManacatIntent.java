/*
 * Saves an action request as seven pipe-separated fields and restores it. Restoring throws
 * IllegalArgumentException when the field count, the request id format or a number falls outside
 * the accepted rules.
 */
package ru.mibevex.ft.domain.entity;

import java.util.UUID;

/** Намерение действия с манакатом, сохраняемое в строку и восстанавливаемое с проверкой полей. */
public final class ManacatIntent {
    public final int action;
    public final int model;
    public final int slot;
    public final int position;
    public final int itemId;
    public final String requestId;
    public final String token;

    public ManacatIntent(int action, int model, int slot, int position, int itemId,
            String requestId, String token) {
        this.action = action;
        this.model = model;
        this.slot = slot;
        this.position = position;
        this.itemId = itemId;
        this.requestId = requestId;
        this.token = token;
    }

    public String save() {
        // Action 1, model 0, slot 2, position 15 and itemId 0 give "1|0|2|15|0|" plus requestId, a
        // pipe and token; a pipe inside token makes restore fail.
        return action + "|" + model + "|" + slot + "|" + position + "|" + itemId + "|"
                + requestId + "|" + token;
    }

    public static ManacatIntent restore(String encoded) {
        // Limit -1 keeps trailing empty fields, so an empty token still yields seven parts.
        String[] parts = encoded.split("\\|", -1);
        if (parts.length != 7) throw new IllegalArgumentException();
        // fromString also takes non-canonical forms such as uppercase hex, and comparing with its
        // lowercase canonical text rejects them.
        if (!UUID.fromString(parts[5]).toString().equals(parts[5])) {
            throw new IllegalArgumentException();
        }
        // parseInt throws NumberFormatException, itself an IllegalArgumentException, on a
        // non-number.
        ManacatIntent result = new ManacatIntent(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                parts[5], parts[6]);
        // Accepted: action 1..8 except 4, model 0 or 1, slot 0..3, position 0..10000, and a
        // non-empty token for action 5.
        if (result.action < 1 || result.action > 8 || result.action == 4
                || result.model < 0 || result.model > 1
                || result.slot < 0 || result.slot > 3
                || result.position < 0 || result.position > 10000
                || result.action == 5 && result.token.isEmpty()) throw new IllegalArgumentException();
        // Action 8 also needs model 0, slot 0, itemId 7100 and an empty token.
        if (result.action == 8 && (result.model != 0 || result.slot != 0
                || result.itemId != 7100 || !result.token.isEmpty()))
            throw new IllegalArgumentException();
        return result;
    }
}
