package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.BattleLog;

/**
 * Starts a fight and keeps the server log for replay.
 */
public interface BattleUseCase {

    // --- battle render mode --

    int DISPLAY_FULL = 0;
    int DISPLAY_NO_RESULT = 1;
    int DISPLAY_SKIP = 2;

    /**
     * Takes one of the DISPLAY_ constants, 0 to 2.
     */
    void display(int mode);

    /** 进入副本。 */
    void startBattle();

    BattleLog battle();

    /** Takes the story dialogue to show before the battle, 0 if none. */
    int takeStoryBefore();

    /** Takes the story dialogue to show after the battle, 0 if none. */
    int takeStoryAfter();

    /** The instance whose enemy info page is shown, 0 if none. */
    int shownInstance();

    /** Closes the enemy info page. */
    void closeEnemyInfo();

    /** The battles still queued. */
    int queuedBattles();

    boolean continueBattle(BattleLog previous, BattleLog current);

    /** Replays the current battle. */
    void replayBattle();

    void startTowerBattle(int instanceId);

    /** Fired once the battle has been played. */
    void onBattlePlayed();

    /** Shows the enemy info page for {@code instance}. */
    void showEnemyInfo(int instance);

    void closeBattle();

    /**
     * Incoming server log. The type keeps it, so battle() and replayBattle() can use it after this
     * call.
     */
    void onBattleLog(BattleLog log);
}
