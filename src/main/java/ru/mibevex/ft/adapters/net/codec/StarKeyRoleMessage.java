/*
 * Carries one role's rune state as a RoleStarKeys. The field is mutable and stays null until it is
 * set.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.RoleStarKeys;

/** Руны одной роли. */
public final class StarKeyRoleMessage implements IncomingMessage {
    public RoleStarKeys role;
}
