package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.GroupRun;

/**
 * A player group-run, protocol 903: the run outcome plus every cell of the lineup
 * chain, each cell a full fight log.
 */
public final class GroupRunMessage implements IncomingMessage {
    /**
     * Null until the decoder assigns it.
     */
    public GroupRun run;
}
