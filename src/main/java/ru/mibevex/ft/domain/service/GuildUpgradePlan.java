package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildLevel;

/**
 * Ячейки окна улучшений гильдии.
 */
public final class GuildUpgradePlan {

    /** Строка текущего уровня гильдии и строка следующего. */
    public static final int CURRENT = 0;
    public static final int NEXT = 1;

    private GuildUpgradePlan() {
    }

    /**
     * Ячейка бонуса {@code id} для уровня гильдии, сдвинутого на {@code row}.
     */
    public static Cell cell(int id, GuildInfo guild, int row, GameDataRepository gameData) {
        return cell(id, guild, row, gameData, false);
    }

    /**
     * Ячейка бонуса {@code id}; если уровня нет или бонус неизвестен, текст прибавки пуст.
     */
    public static Cell cell(int id, GuildInfo guild, int row, GameDataRepository gameData, boolean levelBasedStamina) {
        // Only bonus ids 0..5 exist. Any other id gets no buff, empty minutes and the tip for
        // null.
        GuildBuff buff = id >= 0 && id < 6 ? gameData.guildBuff(id) : null;
        String minutes = buff == null ? "" : String.valueOf(GuildBuffPlan.initialMinutes(buff, levelBasedStamina));
        String tip = GuildBuffPlan.tipText(buff);
        // row is added to the guild level, so NEXT at the top level may find no level data.
        GuildLevel level = guild == null ? null
                : gameData.guildLevel(guild.level() + row);
        // Minutes and tip are still filled when the level or id is missing. Only the bonus text is
        // left empty.
        if (level == null || id < 0 || id >= 6) {
            return new Cell("", minutes, false, tip);
        }
        int bonus = GuildBuffPlan.bonus(level, id, levelBasedStamina);
        // A zero bonus at that level is shown grayed.
        return new Cell(GuildBuffPlan.amount(id, bonus), minutes, bonus == 0, tip);
    }

    public static final class Cell {

        private final String addText;
        private final String minutesText;
        private final boolean gray;
        private final String tip;

        private Cell(String addText, String minutesText, boolean gray, String tip) {
            this.addText = addText;
            this.minutesText = minutesText;
            this.gray = gray;
            this.tip = tip;
        }

        public String addText() {
            return addText;
        }

        public String minutesText() {
            return minutesText;
        }

        public boolean gray() {
            return gray;
        }

        public String tip() {
            return tip;
        }
    }
}
