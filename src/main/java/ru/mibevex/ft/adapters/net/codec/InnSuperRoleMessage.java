/*
 * Holder filled by InnSuperRoleDecoder. When roleId is NO_ROLE, the other fields keep their
 * defaults of 0 or false. The three stats carry values only when hasStats is true.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 1210 — супер-роль. {@code roleId == -1} (нет роли)
 * — остальные поля не заданы.
 */
public final class InnSuperRoleMessage implements IncomingMessage {

    public int roleId;
    public int highScore;
    public int timeSeconds;
    public int myScore;
    public boolean hasStats;
    public int intelligence;
    public int mind;
    public int dexterity;
    public static final int NO_ROLE = -1;
}
