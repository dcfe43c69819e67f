package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.FameActionRequest;
import ru.mibevex.ft.adapters.net.codec.FameInfoDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Fame ranks (1600, 1601): the game data's fames in file order, the first held from the start.
 * Fame is earned by won instances and handed-in missions (their {@code fame}); a rank goes up when
 * the next step's fame limit and level are reached, and each rank pays its silver as daily wages (as often a day
 * as the day's limit 7 allows, LimitArea).
 */
final class FameArea implements Area {

    static final int UP_LEVEL = 0;
    static final int WAGES = 1;
    static final String CANNOT = "Пока нельзя";

    private final World world;

    FameArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(FameActionRequest.PROTOCOL_ID, this::action);
    }

    @Override
    public void enter(Client client) {
        send(world, client);
    }

    /** The step the character holds (its index in the fames), and the next one or null. */
    private static JsonValue step(World world, Actor actor, int offset) {
        List<JsonValue> steps = ShopArea.rows(world.data, "fames");
        int index = actor.fameStep + offset;
        return index >= 0 && index < steps.size() ? steps.get(index) : null;
    }

    private static boolean canUp(World world, Actor actor) {
        JsonValue next = step(world, actor, 1);
        return next != null && actor.fame >= next.getInt("fameLimit", 0) && actor.level >= next.getInt("level", 0);
    }

    /** FameInfo: fame, the rank's id and rank, no rank missions, no wolf points, whether it can go up. */
    static void send(World world, Client client) {
        Actor actor = client.actor;
        JsonValue step = step(world, actor, 0);
        ByteWriter out = new ByteWriter().writeInt(actor.fame).writeInt(step == null ? 0 : step.getInt("id"));
        out.writeInt(step == null ? 0 : step.getInt("rank", 0)).writeInt(0).writeInt(0);
        out.writeInt(canUp(world, actor) ? 1 : 0);
        client.send(FameInfoDecoder.PROTOCOL_ID, out);
    }

    private void action(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        if (mode == UP_LEVEL && canUp(world, actor)) {
            actor.fameStep++;
        } else if (mode == WAGES && step(world, actor, 0) != null && LimitArea.left(world, actor, LimitArea.WAGES) > 0) {
            actor.silver += step(world, actor, 0).getInt("silver", 0);
            PlayerArea.sendPlayerInfo(client);
            LimitArea.count(world, client, LimitArea.WAGES);
        } else {
            client.alert(CANNOT);
        }
        send(world, client);
    }
}
