package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildCosts;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * Проверки и вычисления для гильдейских экранов.
 */
public final class GuildPlan {

    /** Сколько строк листа разом. */
    public static final int ROWS = 10;

    /** Карта гильдейского холла. */
    public static final int HALL_MAP = 10_000;

    /** NPC холла, который показывается в облике мастера гильдии. */
    public static final int HALL_MASTER_NPC = 36;
    public static final String HALL_MASTER_TITLE = "Мастер гильдии";

    /** NPC холла, который показывается в облике сильнейшего мага гильдии. */
    public static final int HALL_STRONGEST_NPC = 6;
    public static final String HALL_STRONGEST_TITLE = "Сильнейший маг";

    /** Коды операций над участниками гильдии. */
    public static final int OPERATION_APPROVE = 0;
    public static final int OPERATION_REJECT = 1;
    public static final int OPERATION_KICK = 2;
    public static final int OPERATION_PROMOTE = 3;
    public static final int OPERATION_DEMOTE = 4;
    public static final int OPERATION_TRANSFER = 5;
    public static final int OPERATION_AMEND = 7;
    public static final int OPERATION_PUBLISH = 8;

    /** Коды должностей. */
    public static final int JOB_MASTER = 0;
    public static final int JOB_VICE = 1;
    public static final int JOB_MEMBER = 2;

    /** Названия должностей по их коду. */
    private static final String[] JOBS = {"Мастер гильдии", "Вице-мастер", "Участник"};

    /**
     * Limits are in UTF-8 bytes, so 32 bytes allow only 16 Cyrillic letters.
     */
    public static final int NAME_MIN_BYTES = 3;
    public static final int NAME_MAX_BYTES = 32;

    public static final String NOT_IN_GUILD = "Вы не состоите в гильдии";
    public static final String COMPARE_SELF = "Ты уже сильнейший маг, тебя не сравнить";
    public static final String STRONGEST_UNKNOWN = "Сильнейший маг гильдии пока не известен";

    /** Вместимость гильдии по уровню. */
    public static int capacity(int level) {
        // Level 1 holds 10 members, level 3 holds 20.
        return level * 5 + 5;
    }

    private GuildPlan() {
    }

    /**
     * Длина строки в байтах UTF-8, не {@code String.length}. Кириллица занимает два байта.
     */
    public static int utf8Length(String text) {
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                bytes++;
            } else if (c < 0x800) {
                bytes += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                bytes += 4;
                // Skips the low surrogate already counted in the 4 bytes.
                i++;
            } else {
                bytes += 3;
            }
        }
        return bytes;
    }

    /**
     * Оставляет префикс в пределах байтового лимита UTF-8. Суррогатная пара не разрывается.
     */
    public static String clampUtf8(String text, int limit) {
        // Text already within the limit is returned as it is.
        if (utf8Length(text) <= limit) {
            return text;
        }
        int bytes = 0;
        for (int i = 0; i < text.length();) {
            int width;
            char c = text.charAt(i);
            int glyph;
            if (c < 0x80) {
                width = 1;
                glyph = 1;
            } else if (c < 0x800) {
                width = 2;
                glyph = 1;
            } else if (Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                width = 4;
                glyph = 2;
            } else {
                width = 3;
                glyph = 1;
            }
            // Cuts before the first char that would overflow. Example: "abГ" is 4 bytes, so limit
            // 3 gives "ab".
            if (bytes + width > limit) {
                return text.substring(0, i);
            }
            bytes += width;
            // A pair advances two chars so the cut never lands between its halves.
            i += glyph;
        }
        return text;
    }

    /**
     * Почему гильдию нельзя создать, либо {@code null}.
     */
    public static String createRefusal(
            String name, boolean inGuild, int level, long silver, int gold, GuildCosts costs, int iconCount) {
        // Checks run in this order and the first failure is the one reported. name and costs must
        // be non-null.
        if (inGuild) {
            return "Вы уже состоите в гильдии";
        }
        if (name.isEmpty()) {
            return "Введите название гильдии";
        }
        int bytes = utf8Length(name);
        if (bytes < NAME_MIN_BYTES) {
            return "Название гильдии слишком короткое";
        }
        if (bytes > NAME_MAX_BYTES) {
            return "Название гильдии слишком длинное";
        }
        // With no emblems loaded there is nothing to pick from, so creation is refused.
        if (iconCount <= 0) {
            return "Список эмблем не загружен";
        }
        if (level < costs.createLevel()) {
            return "Для создания гильдии нужен " + costs.createLevel() + " уровень";
        }
        if (silver < costs.createSilver()) {
            return "Для создания гильдии нужно " + costs.createSilver() + " серебра";
        }
        if (gold < costs.createGold()) {
            return "Для создания гильдии нужно " + costs.createGold() + " золота";
        }
        return null;
    }

    /**
     * Начало страницы эмблем после сдвига на страницу в сторону {@code direction},
     * в пределах от нуля до последней полной страницы.
     */
    public static int iconPageStart(int first, int direction, int total, int perPage) {
        // The last page may overlap the previous one. Example: 25 icons, 10 per page, start 10,
        // direction +1 gives 15, not 20. Fewer icons than a page gives 0.
        int last = Math.max(0, total - perPage);
        return Math.max(0, Math.min(last, first + direction * perPage));
    }

    /**
     * Почему заявку в гильдию подать нельзя, либо {@code null}.
     */
    public static String joinRefusal(boolean inGuild, GuildListEntry guild, boolean applied) {
        if (inGuild) {
            return "Вы уже состоите в гильдии";
        }
        if (applied) {
            return "Заявка в эту гильдию уже подана";
        }
        // A guild counts as full once members reach capacity, e.g. 20 at level 3.
        if (guild.memberNum() >= capacity(guild.level())) {
            return "В гильдии нет свободных мест";
        }
        return null;
    }

    /**
     * Почему гильдию нельзя покинуть, либо {@code null}. Глава может уйти, только если
     * он в гильдии один.
     */
    public static String leaveRefusal(GuildInfo guild) {
        if (guild == null) {
            return NOT_IN_GUILD;
        }
        // A captain alone in the guild may leave.
        if (guild.isCaptain() && guild.memberNum() > 1) {
            return "Глава не может покинуть гильдию: сначала передайте пост";
        }
        return null;
    }

    /** Название должности по коду; неизвестный код выводится числом. */
    public static String jobName(int job) {
        // Example: -1 gives "-1".
        return job >= 0 && job < JOBS.length ? JOBS[job] : String.valueOf(job);
    }

    /**
     * Почему операцию над участником выполнить нельзя, либо {@code null}.
     */
    public static String officerRefusal(int operation, int myJob, boolean self, int targetJob) {
        // Members are refused every operation. PROMOTE, DEMOTE and TRANSFER additionally need the
        // master.
        if (myJob == JOB_MEMBER) {
            return "Это может только глава или заместитель";
        }
        if (operation == OPERATION_PROMOTE || operation == OPERATION_DEMOTE || operation == OPERATION_TRANSFER) {
            if (myJob != JOB_MASTER) {
                return "Это может только глава гильдии";
            }
        }
        // Checked after rank, so a member acting on himself gets the rank message.
        if (self) {
            return "Эту операцию нельзя применить к себе";
        }
        if (targetJob == JOB_MASTER) {
            return "Мастер гильдии не может быть уволен";
        }
        // A vice-master may kick plain members but not another vice-master.
        if (operation == OPERATION_KICK && myJob != JOB_MASTER && targetJob == JOB_VICE) {
            return "Заместитель не может исключить равного по должности";
        }
        if (operation == OPERATION_PROMOTE && targetJob != JOB_MEMBER) {
            return "Он уже носит должность";
        }
        if (operation == OPERATION_DEMOTE && targetJob != JOB_VICE) {
            return "Снимать должность не с кого";
        }
        return null;
    }

    /** Почему объявление опубликовать нельзя, либо {@code null}. */
    public static String announcementRefusal(int myJob) {
        if (myJob == GuildPlan.JOB_MEMBER) {
            return "Объявление пишет глава или заместитель";
        }
        return null;
    }

    /** Число страниц, но не меньше одной. */
    public static int pagesOf(int size, int perPage) {
        // An empty list still has one page. Example: 25 rows at 10 per page gives 3.
        return size > perPage ? (size + perPage - 1) / perPage : 1;
    }

    /** Номер страницы в пределах — список мог ужаться. */
    public static int clampPage(int page, int size, int perPage) {
        // Example: page 5 after the list shrank to 12 rows at 10 per page becomes 2.
        return Math.max(1, Math.min(pagesOf(size, perPage), page));
    }

    /**
     * Дата и время в виде {@code дд.мм чч:мм} со сдвигом на {@code offsetMinutes} минут.
     */
    public static String timeText(long millis, int offsetMinutes) {
        // floorDiv keeps minuteOfDay within 0..1439 even for times before 1970.
        long minutes = Math.floorDiv(millis, 60_000) + offsetMinutes;
        long days = Math.floorDiv(minutes, 1_440);
        int minuteOfDay = (int) (minutes - days * 1_440);
        // Сдвиг отсчёта дней с 1970-01-01 на 0000-03-01.
        long day1 = days + 719_468;
        long era = Math.floorDiv(day1, 146_097);
        long dayOfEra = day1 - era * 146_097;
        // Example: millis 0 with offset 180 gives day1 719468, era 4, dayOfEra 135080, yearOfEra
        // 369, dayOfYear 306, monthPrime 10, so "01.01 03:00".
        long yearOfEra = (dayOfEra - dayOfEra / 1_460 + dayOfEra / 36_524 - dayOfEra / 146_096) / 365;
        long year = yearOfEra + era * 400;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long monthPrime = (5 * dayOfYear + 2) / 153;
        long day = dayOfYear - (153 * monthPrime + 2) / 5 + 1;
        // monthPrime 0..9 is March to December, 10..11 is January and February.
        long month = monthPrime < 10 ? monthPrime + 3 : monthPrime - 9;
        return two((int) day) + "." + two((int) month) + " " + two(minuteOfDay / 60) + ":" + two(minuteOfDay % 60);
    }

    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Почему в гильдейский холл войти нельзя, либо {@code null}. */
    public static String hallRefusal(GuildInfo guild, boolean battleOnScreen) {
        // The battle check comes first, so it is reported even to someone outside a guild.
        if (battleOnScreen) {
            return "Пожалуйста, сначала выйдите из инстанции";
        }
        if (guild == null) {
            return NOT_IN_GUILD;
        }
        return null;
    }

    /** Вызов — только состоящему в гильдии. */
    public static String challengeRefusal(GuildInfo guild) {
        return guild == null ? NOT_IN_GUILD : null;
    }

    /** Почему сравнение с сильнейшим магом невозможно, либо {@code null}. */
    public static String compareRefusal(GuildStrongest strongest, String ownActorId) {
        // An empty actorId means the strongest mage is not known yet.
        if (strongest == null || strongest.actorId().isEmpty()) {
            return STRONGEST_UNKNOWN;
        }
        if (strongest.actorId().equals(ownActorId)) {
            return COMPARE_SELF;
        }
        return null;
    }

    /**
     * NPC холла в облике мастера гильдии или сильнейшего мага; если облик не найден,
     * NPC остаётся прежним.
     */
    public static MapNpc hallNpc(MapNpc npc, GuildInfo guild, GuildStrongest strongest, GameDataRepository gameData) {
        // Only NPC 36 and NPC 6 are restyled, and only when their data is present. npc must be
        // non-null.
        if (npc.id() == HALL_MASTER_NPC && guild != null) {
            return wear(npc, guild.mageId(), HALL_MASTER_TITLE, guild.master(), gameData);
        }
        if (npc.id() == HALL_STRONGEST_NPC && strongest != null) {
            return wear(npc, strongest.mageId(), HALL_STRONGEST_TITLE, strongest.name(), gameData);
        }
        return npc;
    }

    private static MapNpc wear(MapNpc npc, int roleId, String title, String name, GameDataRepository gameData) {
        int avatarId = gameData.avatarIdOfRole(roleId);
        // If the role has no avatar, the NPC keeps its own look instead of an empty one.
        return gameData.avatar(avatarId) == null ? npc : npc.wearing(avatarId, title, name);
    }

    /** Следующая страница, либо 0, если текущая последняя. */
    public static int nextPage(int current, int total) {
        // 0 means "no such page", since pages are numbered from 1.
        return current < total ? current + 1 : 0;
    }

    /** Предыдущая страница, либо 0, если текущая первая. */
    public static int previousPage(int current) {
        return current > 1 ? current - 1 : 0;
    }
}
