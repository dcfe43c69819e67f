package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ на сдачу миссии: идентификатор миссии. */
public final class MissionCompleteMessage implements IncomingMessage {
    /**
     * Copied unchecked from the first int of the frame.
     */
    public int missionId;
}
