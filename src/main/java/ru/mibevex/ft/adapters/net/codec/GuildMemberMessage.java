package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Страница таблицы участников гильдии.
 */
public final class GuildMemberMessage implements IncomingMessage {

    /** Запись участника гильдии. */
    public static final class Entry {
        /** id участника. */
        public String id = "";

        /** Имя участника. */
        public String name = "";

        /**
         * Filled by GuildMemberDecoder.member for both member pages and captain lists. online
         * stays a raw int, not a boolean.
         */
        public int mageId;

        /** Онлайн-статус. */
        public int online;

        /** Пол участника. */
        public int sex;

        /** Профа. */
        public int job;

        /** Уровень. */
        public int level;

        /** Вклад за день. */
        public int dailyContribute;

        /** Общий вклад. */
        public int totalContribute;
    }

    /** Номер страницы. */
    public int page;

    /** Общее количество страниц. */
    public int totalPage;

    /** Записи участников на странице. */
    public final List<Entry> entries = new ArrayList<>();
}
