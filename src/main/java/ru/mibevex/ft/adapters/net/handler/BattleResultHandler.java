/*
 * Hands the battle log carried by a battle result message to the battle use case; no other field
 * is read.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.BattleResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;

public final class BattleResultHandler {
    private final BattleUseCase battles;

    public BattleResultHandler(BattleUseCase battles) {
        this.battles = battles;
    }

    public void handle(BattleResultMessage message) {
        battles.onBattleLog(message.log);
    }
}
