package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Одна страница списка гильдий.
 */
public final class GuildListMessage implements IncomingMessage {

    /** Запись списка гильдий. */
    public static final class Entry {
        /** id гильдии. */
        public String id = "";

        /** Название гильдии. */
        public String name = "";

        /** Создатель. */
        public String creator = "";

        /** Глава. */
        public String master = "";

        /** Уровень гильдии. */
        public int level;

        /** Ранг гильдии. */
        public int rank;

        /** Количество участников. */
        public int memberNum;

        /** Опыт гильдии. */
        public int exp;

        /** Объявление гильдии. */
        public String announcement = "";
    }

    /** Номер страницы. */
    public int page;

    /** Общее количество страниц. */
    public int totalPage;

    /** Записи гильдий на странице. */
    public final List<Entry> entries = new ArrayList<>();
}
