/*
 * Copies each guild buff record into its domain twin and passes the list together with the rules
 * version in one call. Field values are copied unchanged, and the order is kept.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GuildBuffsMessage;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.domain.entity.GuildBuffs;

/**
 * Диспетчер гильдейских бафов (id/срок/add/buy): сводит {@link GuildBuffsMessage}
 * (записи + версия правил) в {@link GuildBuffUseCase#onBuffs(java.util.List,int)}.
 * Адаптерная граница wire→domain — здесь.
 */
public final class GuildBuffsHandler {

    private final GuildBuffUseCase buffs;

    public GuildBuffsHandler(GuildBuffUseCase buffs) {
        this.buffs = buffs;
    }

    /**
     * The records and rulesVersion are delivered together, so the use case gets both values at
     * once.
     */
    public void handle(GuildBuffsMessage m) {
        List<GuildBuffs.Record> records = new ArrayList<GuildBuffs.Record>(m.records.size());
        for (GuildBuffsMessage.Record r : m.records) {
            records.add(new GuildBuffs.Record(r.id, r.time, r.add, r.buy));
        }

        buffs.onBuffs(records, m.rulesVersion);
    }
}
