package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.LimitInfoDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The day's limits (LimitInfo 2000): for each index of the game data's {@code dailyLimits} (0..2 mine
 * digs by mode, 3 bounty refreshes, 7 wages, 8 street captures) what the character has used today and
 * the day's maximum, as {@code [used, max]} pairs by index. Sent as the character enters the world and
 * whenever a counted use happens; the counts start again at Moscow midnight.
 */
final class LimitArea implements Area {

    static final int WAGES = 7;
    static final int STREET_CAPTURE = 8;

    private final World world;

    LimitArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
    }

    @Override
    public void enter(Client client) {
        send(world, client);
    }

    /** Today's uses by index; emptied when the day has changed. */
    private static java.util.Map<Integer, Integer> uses(Actor actor) {
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (actor.dailyUses == null || !today.equals(actor.usesDay)) {
            actor.dailyUses = new HashMap<>();
            actor.usesDay = today;
        }
        return actor.dailyUses;
    }

    private static int max(World world, int id) {
        JsonValue row = world.data.row("dailyLimits", "id", id);
        return row == null ? 0 : row.getInt("max", 0);
    }

    /** Uses of the index today. */
    static int used(Actor actor, int id) {
        return uses(actor).getOrDefault(id, 0);
    }

    /** Uses of the index left today. */
    static int left(World world, Actor actor, int id) {
        return Math.max(0, max(world, id) - used(actor, id));
    }

    /** One use of the index today; the client is told. */
    static void count(World world, Client client, int id) {
        uses(client.actor).merge(id, 1, Integer::sum);
        send(world, client);
    }

    static void send(World world, Client client) {
        List<Integer> ids = world.data.ids("dailyLimits", "id");
        int size = 0;
        for (int id : ids) {
            size = Math.max(size, id + 1);
        }
        ByteWriter out = new ByteWriter().writeInt(size);
        for (int id = 0; id < size; id++) {
            out.writeInt(used(client.actor, id)).writeInt(max(world, id));
        }
        client.send(LimitInfoDecoder.PROTOCOL_ID, out);
    }
}
