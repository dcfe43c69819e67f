package ru.mibevex.ft.standin;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The tavern penalty (5600 its state, 5601 paying it off): the stand-in gives no character a
 * penalty, so the state is always none left, at the hourly gold price, beside the character's
 * gold; a payment is answered with status 1 (no such hours) and that state.
 */
final class TavernPenaltyArea implements Area {

    static final int STATUS = 5600;
    static final int PAYMENT = 5601;
    static final int GOLD_PER_HOUR = 10;
    static final int NO_HOURS = 1;

    TavernPenaltyArea(World world) {
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(STATUS, (client, in) -> client.send(STATUS, state(new ByteWriter(), client.actor)));
        handlers.on(PAYMENT, this::pay);
    }

    /** hours, request id. */
    private void pay(Client client, ByteReader in) {
        int hours = in.readInt();
        String requestId = in.readUTF();
        ByteWriter out = new ByteWriter().writeByte(NO_HOURS).writeUTF(requestId).writeInt(Math.max(0, hours))
                .writeLong(0);
        client.send(PAYMENT, state(out, client.actor));
    }

    /** Penalty left (ms), gold an hour, the character's gold. */
    private static ByteWriter state(ByteWriter out, Actor actor) {
        return out.writeLong(0).writeInt(GOLD_PER_HOUR).writeLong(actor.gold);
    }
}
