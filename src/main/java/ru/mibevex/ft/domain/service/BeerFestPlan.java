package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BeerFestOutcome;
import ru.mibevex.ft.domain.entity.BeerFestState;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * Pure rules of the beer festival window: texts, item titles, prize details and
 * the stats and skills shown on a mage card.
 */
public final class BeerFestPlan {

    /** The Kana + Makao squad bond. */
    public static final String BOND_TEXT =
            "Кана + Макао в строю: «Фляжка» копит вдвое, «Собутыльник» — 10 очков магии, обоим +10% скорости";
    public static final String BOND_TIP =
            "Работает, если обе личности в строю на начало боя — любая форма, любого ранга.\n"
            + "• «Фляжка с креплённым» Каны: +6% атаки и защиты и −2% меткости за раунд (до +60% / −20%);\n"
            + "• «Собутыльник» Макао: 10 очков магии за попадание вместо 5;\n"
            + "• «Дух соперничества»: обоим +10% скорости до конца боя.";
    public static final String BOND_TITLE = "Связка отряда «Кана + Макао»";
    public static final int BEER_FIRST_ITEM = 7593;
    public static final int BEER_LAST_ITEM = 7595;
    public static final String FRESH = "Здесь появится выигрыш.";
    public static final String HINT_TEXT =
            "• 1% за каждую потраченную единицу энергии (подземелья, элита, Райская башня);\n"
            + "• дубль карты мага: Макао — 5 билетов, Кана — 15.\n"
            + "1 прокрутка = 1 билет. После окончания события билеты сгорают.";
    public static final String HINT_TITLE = "Как получить билеты пивного фестиваля";
    /** The stats row that shows the per-level HP gain. */
    private static final int HP_ROW = 3;
    public static final String INACTIVE = "Пивной фестиваль сейчас не идёт.";
    public static final String LOADING = "Загрузка…";
    public static final String NEW_MAGE = "новый маг!";
    public static final int PASSIVE_COUNT = 3;
    public static final String RECEIVED_CAPTION = "получено за фестиваль";
    public static final int STAT_COUNT = 12;
    public static final int TICKET_ITEM = 7592;
    public static final String TITLE = "Пивной фестиваль";
    /** Role ids of the two festival mages. */
    public static final int[] MAGE_ROLES = {1005, 1006};

    /** Shown when a mage's role could not be resolved. */
    static final String[] MAGE_FALLBACK = {"Кана", "Макао"};

    /**
     * Indexed by rank, so rankName gives "" outside 0 to 8.
     */
    private static final String[] RANKS = {"F", "E", "D", "C", "B", "A", "S", "SS", "SSS"};
    private static final int[] CURRENCY_CODES = {35, 37, 38, 39};
    private static final String[] STAT_FALLBACK = {
            "Магическая сила", "Дух", "Ловкость", "ОЗ", "Атака", "Защита",
            "Скорость", "Меткость", "Уклонение", "Крит", "Мастерство", "Парирование"};
    /**
     * Parallel to STAT_FALLBACK and to the values array in stats(). All three must list the same
     * twelve stats in the same order, and index 3 must stay the HP row.
     */
    private static final int[] STAT_PROPERTIES = {3, 2, 4, 5, 6, 7, 10, 17, 18, 12, 21, 14};

    private BeerFestPlan() {}

    /**
     * Inclusive at both ends: items 7593, 7594 and 7595.
     */
    public static boolean drunkOneAtATime(int itemId) {
        return itemId >= BEER_FIRST_ITEM && itemId <= BEER_LAST_ITEM;
    }

    /**
     * What an item reads as in the window.
     * A mage card shows the mage's name and rank; a currency item shows the
     * currency name and amount; anything else keeps its own name.
     */
    public static String itemTitle(ItemConfig item, int itemId, GameDataRepository data) {
        if (item == null) return "Предмет " + itemId;
        RoleConfig mage = mageCardRole(item, data);
        if (mage != null) return mage.name() + " (" + rankName(mage.rank()) + ")";
        String effect = item.useEffect();
        if (effect != null && !effect.isEmpty()) {
            // Only the reward before the first '#' counts, read as property:amount. For example
            // "35:1500#…" gives property 35 and amount 1500, shown as the currency name plus "1
            // 500". The -1 limit keeps empty trailing fields, and split always yields at least one
            // element, so reward[0] exists.
            String[] reward = effect.split("#", -1)[0].split(":", -1);
            int property = parseInt(reward[0]);
            // The length check guards reward[1]. An unparsable property or amount reads as 0,
            // which is no currency code and no positive amount, so such items keep their own name.
            if (reward.length >= 2 && isCurrency(property) && parseInt(reward[1]) > 0) {
                return propertyName(property, item.name(), data) + " " + groupDigits(parseInt(reward[1]));
            }
        }
        return item.name();
    }

    public static boolean isMageCard(ItemConfig item, GameDataRepository data) {
        return mageCardRole(item, data) != null;
    }

    /** What a single prize reads as. */
    public static String outcomeDetail(BeerFestOutcome outcome, boolean mageCard) {
        // A duplicate wins over the new-mage and count texts, even for a mage card.
        if (outcome.duplicate()) {
            return "дубль: +" + outcome.dupTickets() + " " + ticketWord(outcome.dupTickets());
        }
        if (mageCard) return NEW_MAGE;
        if (outcome.count() > 1) return "×" + outcome.count();
        return "";
    }

    /** Russian plural of «билет» for a count. */
    public static String ticketWord(int count) {
        // 11 to 14 take "билетов" despite their last digit. Otherwise a last digit of 1 gives
        // "билет" (1, 21) and 2 to 4 give "билета" (2, 22). Java's % keeps the sign, so every
        // negative count falls through to "билетов".
        int rest100 = count % 100;
        int rest10 = count % 10;
        if (rest100 >= 11 && rest100 <= 14) return "билетов";
        if (rest10 == 1) return "билет";
        if (rest10 >= 2 && rest10 <= 4) return "билета";
        return "билетов";
    }

    /** 1234 → «1 234», 15 → «15». */
    public static String groupDigits(int value) {
        String digits = String.valueOf(value);
        StringBuilder out = new StringBuilder();
        // Peels three digits at a time from the right, each with a plain-space separator. For
        // example 1234567 becomes "1 234 567".
        while (digits.length() > 3) {
            out.insert(0, " " + digits.substring(digits.length() - 3));
            digits = digits.substring(0, digits.length() - 3);
        }
        return digits + out;
    }

    /** The amount received in a slot, empty when the state holds a negative value. */
    public static String receivedText(BeerFestState state, int slot) {
        int received = state.received(slot);
        return received < 0 ? "" : groupDigits(received);
    }

    /** The ticket count, never below zero. */
    public static String ticketsText(int tickets) {
        return String.valueOf(Math.max(0, tickets));
    }

    /**
     * The line above the reels; null once a spin was made this session.
     */
    public static String wonMessage(BeerFestState state, boolean spunThisSession) {
        // Loading is checked before activity, so a state that has not arrived yet never reads as
        // an inactive festival.
        if (!state.loaded()) return LOADING;
        if (!state.active()) return INACTIVE;
        return spunThisSession ? null : FRESH;
    }

    public static String rankName(int rank) {
        return rank >= 0 && rank < RANKS.length ? RANKS[rank] : "";
    }

    /** The class line of a mage, empty when the job has no name. */
    public static String jobName(int job, GameDataRepository data) {
        JobRates rates = data.jobRates(job);
        String name = rates == null ? null : rates.name();
        return name == null || name.isEmpty() ? "" : "Класс: " + name;
    }

    /** The mage's name, or the fallback name when the role is unknown. */
    public static String mageName(int slot, RoleConfig role) {
        // With a null role, slot must be 0 or 1 to index MAGE_FALLBACK.
        return role != null ? role.name() : MAGE_FALLBACK[slot];
    }

    /** A lone prize carries no counter. */
    public static String counter(int index, int total) {
        return total > 1 ? (index + 1) + " / " + total : "";
    }

    /**
     * The twelve stats of a mage.  The first three carry a tip with the
     * per-level gain; the HP row shows the gain per level.  Names come from the
     * property dictionary and fall back to built-in ones.
     */
    public static List<StatRow> stats(RoleProfile profile, GameDataRepository data) {
        // The empty list returned here is immutable, unlike the list built below.
        if (profile == null) return Collections.emptyList();
        // Order must match STAT_PROPERTIES. Index 3 holds hpAdds, the per-level HP gain that
        // HP_ROW prints with a plus sign.
        int[] values = {
                profile.intelligence(), profile.mind(), profile.dexterity(),
                profile.hpAdds(), profile.attack(), profile.defense(),
                profile.speed(), profile.hit(), profile.evade(),
                profile.crit(), profile.breakValue(), profile.block()};
        int[] adds = {profile.intelligenceAdds(), profile.mindAdds(), profile.dexterityAdds()};
        List<StatRow> rows = new ArrayList<>(STAT_COUNT);
        for (int i = 0; i < STAT_COUNT; i++) {
            String label = propertyName(STAT_PROPERTIES[i], STAT_FALLBACK[i], data);
            // Rows 0 to 2 get a tip titled with their own label. This branch is tested before the
            // HP_ROW one, so HP_ROW must stay at 3 or above to keep its own format.
            if (i < adds.length) {
                String tip = "На 1 уровне: " + values[i] + "\n"
                        + "Прирост за уровень: +" + adds[i];
                rows.add(new StatRow(label, String.valueOf(values[i]), label, tip));
            } else if (i == HP_ROW) {
                // The HP row holds the per-level increment, not a total.
                rows.add(new StatRow(label + " за уровень", "+" + values[i], null, null));
            } else {
                rows.add(new StatRow(label, String.valueOf(values[i]), null, null));
            }
        }
        return rows;
    }

    /** The skill born with the mage, null when the profile names none or it is unknown. */
    public static SkillLine bornSkill(RoleProfile profile, GameDataRepository data) {
        // A born-skill id of zero or below means the profile names none.
        if (profile == null || profile.bornSkill() <= 0) return null;
        SkillConfig skill = data.skill(profile.bornSkill());
        return skill != null ? new SkillLine(skill.icon(), skill.name(), skill.explain()) : null;
    }

    /**
     * The passives of a mage, at most three rows.  A role that names none yields none.
     */
    public static List<SkillLine> passives(RoleConfig role, GameDataRepository data) {
        List<SkillLine> lines = new ArrayList<>();
        if (role == null || role.specials() == null) return lines;
        for (int id : role.specials()) {
            BornSkillConfig skill = data.bornSkill(id);
            // Unknown ids are skipped and take no place. Once three rows exist, later ids are
            // still looked up but dropped, and the role's order is kept.
            if (skill != null && lines.size() < PASSIVE_COUNT) {
                lines.add(new SkillLine(skill.icon(), skill.name(), skill.explain()));
            }
        }
        return lines;
    }

    /**
     * The role a mage card enrols, null for anything that is not a mage card.
     */
    private static RoleConfig mageCardRole(ItemConfig item, GameDataRepository data) {
        if (item == null) return null;
        String card = item.mageCardProp();
        if (card == null || card.isEmpty()) return null;
        // Only the part before the first ':' is the role type. A non-number parses to 0, which
        // counts as not a mage card.
        int roleType = parseInt(card.split(":", -1)[0]);
        return roleType > 0 ? data.role(roleType) : null;
    }

    private static boolean isCurrency(int property) {
        for (int code : CURRENCY_CODES) if (code == property) return true;
        return false;
    }

    private static String propertyName(int property, String fallback, GameDataRepository data) {
        PropertyEffect effect = data.property(property);
        String name = effect == null ? null : effect.name();
        return name == null || name.isEmpty() ? fallback : name;
    }

    private static int parseInt(String text) {
        // Unparsable text yields 0 rather than an exception. Callers treat 0 as "none".
        try { return Integer.parseInt(text.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * One cell of the stats column.  {@code tipTitle} and {@code tip} are null
     * where the row has no tip.
     */
    public static final class StatRow {
        private final String label;
        private final String value;
        private final String tipTitle;
        private final String tip;

        StatRow(String label, String value, String tipTitle, String tip) {
            this.label = label;
            this.value = value;
            this.tipTitle = tipTitle;
            this.tip = tip;
        }

        public String label() { return label; }
        public String value() { return value; }
        public String tipTitle() { return tipTitle; }
        public String tip() { return tip; }
    }

    /** A skill as the card window prints it. */
    public static final class SkillLine {
        private final String icon;
        private final String name;
        private final String explain;

        SkillLine(String icon, String name, String explain) {
            this.icon = icon;
            // Name and explain never hold null. The icon is stored as given.
            this.name = name == null ? "" : name;
            this.explain = explain != null ? explain : "";
        }

        public String icon() { return icon; }
        public String name() { return name; }
        public String explain() { return explain; }
    }
}
