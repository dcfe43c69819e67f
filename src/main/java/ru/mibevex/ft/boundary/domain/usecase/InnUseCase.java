package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Set;

import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameRound;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * onShelf takes references and sold-out flags as two separate arrays. soldOut() exposes a Set of
 * ints. Exchange and heritage-card calls return a String and take the caller's PlayerStats.
 */
public interface InnUseCase {
    void open();

    InnGameState game();

    void onRound(InnGameRound round);

    void onShelf(int[] references, boolean[] soldOutFlags);

    void onAuction(InnAuction auction);

    InnAuction auction();

    void bid(int times);

    void hire(int heroId);

    Set<Integer> soldOut();

    void onGameEntered(int moduleId, int gameId);

    boolean entryPending();

    void enterGame(int moduleId, int layerCode);

    void playRound(int moduleId, int gameId);

    void onTicketExchange(int srcId, int targetId, int times, int status);

    String exchangeTickets(int srcId, int targetId, int times, PlayerStats stats);

    String exchangeMessage();

    String buyHeritageCard(int srcId, PlayerStats stats);

    void onModulesOpened(int[] modules);

    boolean exchangePending();
}
