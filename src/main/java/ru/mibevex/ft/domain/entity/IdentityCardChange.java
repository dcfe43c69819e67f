/*
 * Immutable set of values for one identity-card change request: request id, bag position, item id,
 * new nickname and gender, stored without validation.
 */
package ru.mibevex.ft.domain.entity;

/** Immutable request values for an identity-card change. */
public final class IdentityCardChange {
    public final String requestId; public final int position; public final int itemId;
    public final String nickname; public final int gender;
    public IdentityCardChange(String rid, int position, int itemId, String nickname, int gender) {
        this.requestId = rid; this.position = position; this.itemId = itemId;
        this.nickname = nickname; this.gender = gender;
    }
}
