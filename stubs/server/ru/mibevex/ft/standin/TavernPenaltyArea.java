package ru.mibevex.ft.standin;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The tavern penalty (5600 its state, 5601 paying it off). The stand-in's rule: each round of the
 * tavern's table game (InnArea) that is lost adds {@link #HOUR_MS} of penalty. It runs down by itself, or is
 * paid off at {@link #GOLD_PER_HOUR} gold an hour begun (hours 0: all of it). A payment is answered
 * with its status (0 paid, 1 more hours than are left, 2 no penalty, 3 not enough gold), the gold
 * charged and the state: penalty left (ms), gold an hour, the character's gold.
 */
final class TavernPenaltyArea implements Area {

    static final int STATUS = 5600;
    static final int PAYMENT = 5601;
    static final int GOLD_PER_HOUR = 10;
    static final long HOUR_MS = 3_600_000L;
    static final int PAID = 0;
    static final int NO_HOURS = 1;
    static final int OVER = 2;
    static final int NO_GOLD = 3;

    TavernPenaltyArea(World world) {
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(STATUS, (client, in) -> send(client));
        handlers.on(PAYMENT, this::pay);
    }

    /** A tavern round lost: an hour more of penalty, and the client is told. */
    static void penalise(Client client) {
        Actor actor = client.actor;
        actor.tavernPenaltyUntil = System.currentTimeMillis() + left(actor) + HOUR_MS;
        send(client);
    }

    static void send(Client client) {
        client.send(STATUS, state(new ByteWriter(), client.actor));
    }

    private static long left(Actor actor) {
        return Math.max(0, actor.tavernPenaltyUntil - System.currentTimeMillis());
    }

    /** hours, request id. */
    private void pay(Client client, ByteReader in) {
        int hours = in.readInt();
        String requestId = in.readUTF();
        Actor actor = client.actor;
        long left = left(actor);
        long begun = (left + HOUR_MS - 1) / HOUR_MS;
        long paid = hours == 0 ? begun : hours;
        int status = left == 0 ? OVER : hours < 0 || hours > left / HOUR_MS && hours != 0 ? NO_HOURS
                : actor.gold < paid * GOLD_PER_HOUR ? NO_GOLD : PAID;
        long charged = 0;
        if (status == PAID) {
            charged = paid * GOLD_PER_HOUR;
            actor.gold -= charged;
            actor.tavernPenaltyUntil = hours == 0 ? 0 : actor.tavernPenaltyUntil - paid * HOUR_MS;
            PlayerArea.sendPlayerInfo(client);
        }
        ByteWriter out = new ByteWriter().writeByte(status).writeUTF(requestId).writeInt(Math.max(0, hours))
                .writeLong(charged);
        client.send(PAYMENT, state(out, actor));
    }

    /** Penalty left (ms), gold an hour, the character's gold. */
    private static ByteWriter state(ByteWriter out, Actor actor) {
        return out.writeLong(left(actor)).writeInt(GOLD_PER_HOUR).writeLong(actor.gold);
    }
}
