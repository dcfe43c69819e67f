package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Состояние гильдейских баффов. {@code rulesVersion} == 0, если сервер не прислал версию правил.
 */
public final class GuildBuffsMessage implements IncomingMessage {

    /** Состояние одного бафа. */
    public static final class Record {
        /** id бафа. */
        public int id;
        /**
         * The fields after id are raw ints, filled in wire order: time, add, buy.
         */
        public int time;
        public int add;
        public int buy;
    }

    /** Версия правил; 0, если её нет в сообщении. */
    public int rulesVersion;
    /** Состояние баффов. */
    public final List<Record> records = new ArrayList<>();
}
