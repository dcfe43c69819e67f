/*
 * Declares the identity card change operations. change takes the card item, nick, gender, role
 * name and role, and reports whether it went ahead. The result arrives through onResult, with
 * awaiting, unresolved, canRetry and retry exposing the outstanding request.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.IdentityCardChange;
import ru.mibevex.ft.domain.entity.IdentityCardResult;
import ru.mibevex.ft.domain.entity.Item;

public interface IdentityCardUseCase {
    IdentityCardChange request();

    boolean unresolved();

    boolean canRetry();

    boolean awaiting();

    boolean reconnectRequired();

    String message();

    boolean change(Item card, String nick, int gender, String roleName, int role);

    boolean retry();

    /**
     * Unlike disconnected, connected has an empty default body, so an implementation need not
     * override it.
     */
    default void connected() {}

    void disconnected();

    void onResult(IdentityCardResult result);

    void tick(float seconds);

    void resetSession();
}
