/*
 * Rebuilds a sailing-state packet as one SailStatus. The port rows, ship rows, ticket sales and
 * guilds arrive as lists. Each is turned into an array and copied element by element into
 * SailStatus nested types by rows, sales and guilds. The optional daily rules are mapped by daily,
 * and the finished value goes to SailUseCase.onStatus in a single call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.SailStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;
import ru.mibevex.ft.domain.entity.SailStatus;

// Состояние плавания: порт, корабль, продажи билетов и гильдии.
public final class SailStateHandler {

    private final SailUseCase sail;

    public SailStateHandler(SailUseCase sail) {
        this.sail = sail;
    }

    public void handle(SailStateMessage m) {
        // toArray with a zero-length array sizes the result from each list, so all four lists must
        // be non-null. Port and ship rows share the rows helper because both use
        // SailStateMessage.Row.
        sail.onStatus(new SailStatus(
            m.stage, m.portPercent, rows(m.portRows.toArray(new SailStateMessage.Row[0])),
            m.myContribution, m.guildFameShare, m.fameForecast, m.shipPercent,
            rows(m.shipRows.toArray(new SailStateMessage.Row[0])), m.shipPositionsTotal, m.shipPositionsLeft,
            m.ticketsSoldToday, m.ticketLimit, m.revenueToday, m.ticketPrice,
            sales(m.sales.toArray(new SailStateMessage.Sale[0])),
            guilds(m.guilds.toArray(new SailStateMessage.GuildRow[0])), m.myTickets,
            m.myGuildId, m.myGuildLevel, m.canSetPrice, daily(m.dailyRules)));
    }

    // дневных правил может не быть — тогда null
    private static SailStatus.DailyRules daily(SailStateMessage.DailyRules d) {
        // Missing daily rules stay null, so readers of SailStatus must handle their absence.
        return d == null ? null : new SailStatus.DailyRules(
            d.serverNow, d.ticketsExpireAt, d.freeTripsLeft,
            d.freeTripLimit, d.memberDiscountPercent,
            d.saleLimit, d.saleLimitMax,
            d.purchasesOpen);
    }

    private static SailStatus.Row[] rows(SailStateMessage.Row[] src) {
        // The output has the same length and order as the input; an empty array yields an empty
        // array.
        SailStatus.Row[] out = new SailStatus.Row[src.length];
        for (int i = 0; i < src.length; i++)
            out[i] = new SailStatus.Row(src[i].itemId, src[i].contributed, src[i].required);
        return out;
    }

    private static SailStatus.Sale[] sales(SailStateMessage.Sale[] src) {
        // Each sale keeps buyer, ticket count and silver in its original position.
        SailStatus.Sale[] out = new SailStatus.Sale[src.length];
        for (int i = 0; i < src.length; i++)
            out[i] = new SailStatus.Sale(src[i].buyer, src[i].count, src[i].silver);
        return out;
    }

    private static SailStatus.GuildRow[] guilds(SailStateMessage.GuildRow[] src) {
        // Each guild row copies six fields: id, name, level, tickets left, price and icon index.
        SailStatus.GuildRow[] out = new SailStatus.GuildRow[src.length];
        for (int i = 0; i < src.length; i++)
            out[i] = new SailStatus.GuildRow(
                src[i].guildId, src[i].name, src[i].level, src[i].ticketsLeft, src[i].price, src[i].iconIndex);
        return out;
    }
}
