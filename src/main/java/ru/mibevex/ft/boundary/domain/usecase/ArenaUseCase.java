/*
 * Declares the arena panel contract in two halves: player actions such as open, challenge,
 * refreshRivals and claimBox, and on-callbacks that hand in server state, the champion, rank pages
 * and fight records. The getters state, champion, rankPage and records expose the matching entity
 * types, and boxThreshold and boxState are read per box index.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ArenaBoxState;
import ru.mibevex.ft.domain.entity.ArenaChampion;
import ru.mibevex.ft.domain.entity.ArenaFightRecord;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.ArenaState;

/** The arena panel: rivals, ranking, records and reward boxes. */
public interface ArenaUseCase {

    void open();
    void openRank();
    /**
     * Overloads the no-argument rankPage getter below; this one takes a page number, so the two
     * differ only by parameter list.
     */
    void rankPage(int page);
    void close();
    void unfreeze();
    void challenge(int rank);

    void refreshRivals();
    void buyTimes();
    void claimBox(int box);

    void replayRecord(int index);
    void replayChampion();

    ArenaChampion champion();

    ArenaRankPage rankPage();

    /** The threshold of a reward box. */
    int boxThreshold(int box);

    ArenaBoxState boxState(int box);
    int buyTimesPrice();
    int unfreezePrice();

    void onState(ArenaState state);

    void onChampion(ArenaChampion champion);

    void onRankPage(ArenaRankPage page);

    void onRecords(List<ArenaFightRecord> records);

    ArenaState state();

    List<ArenaFightRecord> records();
}
