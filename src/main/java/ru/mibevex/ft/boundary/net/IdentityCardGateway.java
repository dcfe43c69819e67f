/*
 * One call passing an IdentityCardChange, so the whole change travels as a single object.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.IdentityCardChange;

/** Исходящие действия карты личности. */
public interface IdentityCardGateway {
    void sendIdentityCardChange(IdentityCardChange change);
}
