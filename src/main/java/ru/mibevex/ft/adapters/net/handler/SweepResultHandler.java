package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SweepResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.domain.entity.SweepResult;

/**
 * Вход {@link SweepResultMessage} → {@link SweepUseCase#onResult}. Код ошибки мапится в
 * доменный {@link SweepResult#refused(int)}; успех передаётся как есть.
 */
public final class SweepResultHandler {

    private final SweepUseCase sweep;

    public SweepResultHandler(SweepUseCase sweep) {
        this.sweep = sweep;
    }

    public void handle(SweepResultMessage m) {
        // Any nonzero code, negative included, counts as a refusal; the other fields are then
        // ignored.
        if (m.code != 0) {
            sweep.onResult(SweepResult.refused(m.code));
            return;
        }
        // Here code is always 0 and is still passed on, so the result carries it.
        sweep.onResult(new SweepResult(m.code, m.instanceId, m.evaluation, m.gold, m.silver,
            m.energy, m.fame, m.rewards, m.drops));
    }
}
