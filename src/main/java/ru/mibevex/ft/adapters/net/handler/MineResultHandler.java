/*
 * Wraps the mode, times, num and crit fields of a mine result message in a MineResult record and
 * passes it to the mine use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MineResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.MineUseCase;
import ru.mibevex.ft.domain.entity.MineResult;

public final class MineResultHandler {

    private final MineUseCase mine;

    public MineResultHandler(MineUseCase mine) {
        this.mine = mine;
    }

    public void handle(MineResultMessage message) {
        mine.onResult(new MineResult(message.mode, message.times, message.num, message.crit));
    }
}
