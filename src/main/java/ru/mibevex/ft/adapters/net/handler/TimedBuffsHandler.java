/*
 * Converts a list of timed-buff records into three parallel int arrays and passes them to the
 * timed-buff use case in one call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TimedBuffsMessage;
import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;

/** Вход {@link TimedBuffsMessage}: распаковка в примитивы и {@link TimedBuffUseCase#onBuffs}. */
public final class TimedBuffsHandler {

    private final TimedBuffUseCase timedBuffs;

    public TimedBuffsHandler(TimedBuffUseCase timedBuffs) {
        this.timedBuffs = timedBuffs;
    }

    public void handle(TimedBuffsMessage message) {
        // One length n for all three arrays keeps index i pointing at the same record in each;
        // with no buffs all three arrays are empty.
        int n = message.buffs.size();
        int[] ids = new int[n];
        int[] values = new int[n];
        int[] remainSec = new int[n];
        for (int i = 0; i < n; i++) {
            TimedBuffsMessage.Record r = message.buffs.get(i);
            ids[i] = r.id;
            values[i] = r.value;
            remainSec[i] = r.remain;
        }
        timedBuffs.onBuffs(ids, values, remainSec);
    }
}
