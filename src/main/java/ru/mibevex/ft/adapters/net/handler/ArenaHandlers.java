package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ArenaChampionMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaInfoMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaRankBean;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageMessage;
import ru.mibevex.ft.adapters.net.codec.ArenaRivalBean;
import ru.mibevex.ft.adapters.net.codec.FightRecordBean;
import ru.mibevex.ft.adapters.net.codec.FightRecordListMessage;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.domain.entity.ArenaChampion;
import ru.mibevex.ft.domain.entity.ArenaFightRecord;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.ArenaRankRow;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.ArenaState;

/**
 * Converts the arena network messages into domain objects for the arena use case. The info message
 * becomes an ArenaState with rivals, win-reward flags and absolute deadlines, while champion,
 * fight-record and rank-page messages map to their own entities. Each handler builds its result
 * fully before making a single use-case call. Fight records are accepted only in the arena mode.
 */
public final class ArenaHandlers {
    /**
     * Fight record lists carry a mode, and only this value is treated as arena records; any other
     * list is ignored by handleRecords.
     */
    private static final int ARENA_RECORDS_MODE = 1;

    private final ArenaUseCase arena;

    public ArenaHandlers(ArenaUseCase arena) {
        this.arena = arena;
    }

    public void handleInfo(ArenaInfoMessage message) {
        java.util.List<ArenaRival> rivals = new ArrayList<>();
        for (ArenaRivalBean rival : message.rivals) {
            rivals.add(new ArenaRival(rival.index, rival.actorId, rival.name, rival.mageId, rival.level,
                    rival.enable == 1));
        }
        // Exactly five flags are read, and 1 maps to true. message.winReward needs at least five
        // entries or the loop throws, and entries beyond five are ignored.
        boolean[] winRewardTaken = new boolean[5];
        for (int i = 0; i < winRewardTaken.length; i++) {
            winRewardTaken[i] = message.winReward[i] == 1;
        }
        // Read once so that both deadlines are computed from the same base time.
        long now = System.currentTimeMillis();
        arena.onState(new ArenaState(
                message.position, message.win, message.times, message.maxTimes,
                message.totalWins, message.totalTimes, winRewardTaken, message.rankReward,
                rivals,
                deadline(message.freezeLeft, now),
                deadline(message.refreshLeft, now)));
    }

    public void handleChampion(ArenaChampionMessage message) {
        arena.onChampion(new ArenaChampion(message.date, message.attacker, message.defender));
    }

    public void handleRecords(FightRecordListMessage message) {
        if (message.mode != ARENA_RECORDS_MODE) {
            return; // not the arena log
        }
        java.util.List<ArenaFightRecord> records = new ArrayList<>();
        for (FightRecordBean r : message.records) {
            // A winner value of 0 becomes true in the record; every other value becomes false.
            records.add(new ArenaFightRecord(r.index, r.attacker, r.defender, r.time, r.winner == 0));
        }
        arena.onRecords(records);
    }

    public void handleRankPage(ArenaRankPageMessage message) {
        java.util.List<ArenaRankRow> rows = new ArrayList<>();
        for (ArenaRankBean r : message.rows) {
            rows.add(new ArenaRankRow(r.ranking, r.actorId, r.name, r.level, r.power, r.job,
                    r.postLevel, r.totalWins, r.totalTimes, r.guildName));
        }
        arena.onRankPage(new ArenaRankPage(message.page, message.maxPage, rows));
    }

    /**
     * Turns a remaining amount into an absolute time by adding it to now; e.g. left 30000 with now
     * 1000000 gives 1030000. A left of zero or less yields 0.
     */
    private static long deadline(int left, long now) {
        return left > 0 ? left + now : 0L;
    }
}
