package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 5512: временные бафы игрока. count:int, затем per buff [id;value;remain]. */
public final class TimedBuffsMessage implements IncomingMessage {

    public static final class Record {

        public int id;
        public int value;
        /** Оставшееся время. */
        public int remain;
    }

    /**
     * Records in packet order; empty when the body has no count or no whole record.
     */
    public final List<Record> buffs = new ArrayList<>();
}
