/*
 * Declares the lucky dice activity, where one request call carries any of five operation codes.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.LuckyDiceState;

public interface LuckyDiceUseCase {
    /**
     * These codes are the int op values taken by canAct and request.
     */
    int ROLL = 1;
    int GOLD_ROLL = 2;
    int SKIP_COOLDOWN = 3;
    int CLAIM = 4;
    int FIGHT = 5;

    LuckyDiceState state();

    void refresh();

    boolean canAct(int op);

    /**
     * Besides the op, request takes a parameter and a revision, and reports whether the request
     * went ahead.
     */
    boolean request(int op, int parameter, int revision);

    boolean acceptBattle(int instanceId);

    boolean waiting();

    long serverNowMs();
}
