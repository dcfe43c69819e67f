package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Set;

import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameRound;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * onShelf takes npc ids and buy flags as two separate arrays. soldOut() exposes a Set of
 * ints. Exchange and heritage-card calls return a String and take the caller's PlayerStats.
 */
public interface InnUseCase {
    void open();

    InnGameState game();

    void onRound(InnGameRound round);

    void onShelf(int[] npcIds, boolean[] canBuy);

    void onAuction(InnAuction auction);

    InnAuction auction();

    void bid(int bidNum);

    void hire(int mageId);

    Set<Integer> soldOut();

    void onGameEntered(int step, int moneyType);

    boolean entryPending();

    void enterGame(int mode, int moneyType);

    void playRound(int roundType, int moneyType);

    void onTicketExchange(int requestId, int status, int spent, int gained);

    String exchangeTickets(int from, int to, int amount, PlayerStats stats);

    String exchangeMessage();

    String buyHeritageCard(int itemId, PlayerStats stats);

    void onModulesOpened(int[] openIds);

    boolean exchangePending();
}
