/*
 * Arena logic for the client. It caches the state, champion, fight records and rank page from the
 * server and publishes a change event for each. Before sending a challenge, unfreeze, box claim or
 * page change it checks locally and drops the request if the check fails. Records are requested
 * again whenever a state arrives while the arena screen is open. Prices and box states are worked
 * out from the state, the chest table in game data and the current time.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.net.ArenaGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ArenaBoxState;
import ru.mibevex.ft.domain.entity.ArenaChampion;
import ru.mibevex.ft.domain.entity.ArenaFightRecord;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.ArenaReward;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.ArenaState;
import ru.mibevex.ft.domain.event.ArenaChampionChanged;
import ru.mibevex.ft.domain.event.ArenaOpened;
import ru.mibevex.ft.domain.event.ArenaRankPageChanged;
import ru.mibevex.ft.domain.event.ArenaRecordsChanged;
import ru.mibevex.ft.domain.event.ArenaStateChanged;
import ru.mibevex.ft.domain.event.ServerNotice;

public final class ArenaUseCaseImpl implements ArenaUseCase {

    /**
     * Daily attempts before buying; each attempt above this in maxTimes counts as one bought.
     */
    private static final int BASE_TIMES = 15;
    /** Индекс записи, по которому сервер отдаёт бой чемпиона. */
    private static final int CHAMPION_RECORD = -1;
    /**
     * Price added per purchase step.
     */
    private static final int TIMES_PRICE_STEP = 5;
    /**
     * Milliseconds per minute, used to round the freeze time up to whole minutes.
     */
    private static final long MINUTE = 60_000L;

    /** Свежие записи сверху. */
    private static final Comparator<ArenaFightRecord> NEWEST_FIRST =
            new Comparator<ArenaFightRecord>() {
                @Override
                public int compare(ArenaFightRecord left, ArenaFightRecord right) {
                    // Arguments are swapped to sort by time in descending order.
                    return Long.compare(right.time(), left.time());
                }
            };

    private final ArenaGateway gateway;
    private final GameDataRepository gameData;
    private final EventBus bus;
    private ArenaState state = new ArenaState();
    /**
     * Null until the first onChampion; replayChampion does nothing until then.
     */
    private ArenaChampion champion;
    /**
     * Empty and immutable until the first records arrive.
     */
    private List<ArenaFightRecord> records = Collections.emptyList();
    private ArenaRankPage rankPage = new ArenaRankPage();
    private boolean opened;

    public ArenaUseCaseImpl(ArenaGateway gateway, GameDataRepository gameData, EventBus bus) {
        this.gateway = gateway;
        this.gameData = gameData;
        this.bus = bus;
    }

    @Override
    public ArenaState state() {
        return state;
    }

    @Override
    public ArenaChampion champion() {
        return champion;
    }

    @Override
    public List<ArenaFightRecord> records() {
        return records;
    }

    @Override
    public ArenaRankPage rankPage() {
        return rankPage;
    }

    @Override
    public void onState(ArenaState value) {
        state = value;
        bus.publish(new ArenaStateChanged(value));
        // Each state update while the arena is open triggers a fresh record list request.
        if (opened) {
            gateway.sendRecordList();
        }
    }

    @Override
    public void onChampion(ArenaChampion value) {
        champion = value;
        bus.publish(new ArenaChampionChanged(value));
    }

    @Override
    public void onRecords(List<ArenaFightRecord> value) {
        // Null from the server is treated as no records.
        if (value == null) {
            records = Collections.emptyList();
        } else {
            // Sorted into a copy, and the cached list is wrapped so callers cannot change it.
            List<ArenaFightRecord> sorted = new ArrayList<ArenaFightRecord>(value);
            Collections.sort(sorted, NEWEST_FIRST);
            records = Collections.unmodifiableList(sorted);
        }
        bus.publish(new ArenaRecordsChanged(records));
    }

    @Override
    public void onRankPage(ArenaRankPage page) {
        rankPage = page;
        bus.publish(new ArenaRankPageChanged(page));
    }

    @Override
    public void open() {
        opened = true;
        bus.publish(new ArenaOpened());
        gateway.sendRecordList();
    }

    @Override
    public void close() {
        opened = false;
    }

    @Override
    public void challenge(int rank) {
        // Rank is matched against each rival's index, not its position in the list.
        ArenaRival rival = rival(rank);
        if (rival == null) {
            return;
        }
        // Checks run in order (already fought, no attempts left, frozen); the first that fails
        // publishes its notice and stops.
        if (rival.defeated()) {
            bus.publish(new ServerNotice("Вы уже сражались с этим игроком сегодня."));
            return;
        }
        if (state.timesLeft() <= 0) {
            bus.publish(new ServerNotice("Попытки на сегодня закончились."));
            return;
        }
        // Frozen is checked against the current wall clock time.
        if (state.frozen(now())) {
            bus.publish(new ServerNotice("Идёт восстановление после поражения."));
            return;
        }
        gateway.sendChallengeRival(rank);
    }

    @Override
    public void buyTimes() {
        gateway.sendBuyChallengeTimes();
    }

    @Override
    public void refreshRivals() {
        gateway.sendRefreshRivals();
    }

    @Override
    public void unfreeze() {
        // No request is sent while not frozen.
        if (!state.frozen(now())) {
            return;
        }
        gateway.sendUnfreeze();
    }

    @Override
    public void claimBox(int box) {
        // Only READY boxes are claimed; TAKEN and LOCKED ones are dropped.
        if (boxState(box) != ArenaBoxState.READY) {
            return;
        }
        gateway.sendClaimBox(box);
    }

    @Override
    public void replayRecord(int record) {
        gateway.sendReplayFight(record);
    }

    @Override
    public void replayChampion() {
        if (champion == null) {
            return;
        }
        // The champion's fight is requested with record index -1.
        gateway.sendReplayFight(CHAMPION_RECORD);
    }

    @Override
    public void openRank() {
        // Always page 1, with no check against maxPage.
        gateway.sendRankPage(1);
    }

    @Override
    public void rankPage(int page) {
        // Pages are 1-based; with maxPage 3, only 1 to 3 are sent.
        if (page < 1 || page > rankPage.maxPage()) {
            return;
        }
        gateway.sendRankPage(page);
    }

    @Override
    public int buyTimesPrice() {
        // With maxTimes 15, bought is 1 and the price is 5; with 17 it is 3 and 15; below 15 it is
        // clamped to 1, so 5.
        int bought = state.maxTimes() - BASE_TIMES + 1;
        return TIMES_PRICE_STEP * (bought < 1 ? 1 : bought);
    }

    @Override
    public int unfreezePrice() {
        long left = state.freezeLeft(now());
        if (left <= 0L) {
            return 0;
        }
        // Rounds up to whole minutes: 61000 ms gives (61000 + 59999) / 60000 = 2, and 60000 ms
        // gives exactly 1.
        return (int) ((left + MINUTE - 1L) / MINUTE);
    }

    @Override
    public int boxThreshold(int box) {
        List<ArenaReward> rewards = gameData.arenaWinChests();
        // A box outside the chest table gets threshold 0, which boxState treats as LOCKED.
        if (box < 0 || box >= rewards.size()) {
            return 0;
        }
        return rewards.get(box).winTimes();
    }

    @Override
    public ArenaBoxState boxState(int box) {
        // TAKEN is checked first, so a box already claimed never shows as READY again.
        if (state.boxTaken(box)) {
            return ArenaBoxState.TAKEN;
        }
        int threshold = boxThreshold(box);
        // With threshold 10, ten wins today make the box READY.
        if (threshold > 0 && state.winsToday() >= threshold) {
            return ArenaBoxState.READY;
        }
        return ArenaBoxState.LOCKED;
    }

    private ArenaRival rival(int rank) {
        // Linear search; null when no rival has that index.
        for (ArenaRival current : state.rivals()) {
            if (current.index() == rank) {
                return current;
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
