package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 3606 LevelMadman — состояние события.
 *
 * <pre>
 *   {@link #level}      — текущий уровень.
 *   {@link #deadline}   — окончание события.
 *   {@link #canClaim}   — признак/порог получения награды.
 * </pre>
 */
public final class LevelMadmanMessage implements IncomingMessage {

    public int level;
    public long deadline;
    /**
     * Kept as the raw int from the wire, not turned into a boolean.
     */
    public int canClaim;
}
