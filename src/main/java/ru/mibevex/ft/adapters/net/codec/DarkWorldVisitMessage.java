package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 3613: подтверждение входа или выхода из Тёмного мира. */
public final class DarkWorldVisitMessage implements IncomingMessage {

    /**
     * The first int of the 3613 reply.
     */
    public final int mode;

    /** Множитель раундов. */
    public final int roundMult;

    public DarkWorldVisitMessage(int mode, int roundMult) {
        this.mode = mode;
        this.roundMult = roundMult;
    }
}
