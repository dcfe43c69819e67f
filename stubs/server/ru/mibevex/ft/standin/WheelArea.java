package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.WheelNoticeDecoder;
import ru.mibevex.ft.adapters.net.codec.WheelSpinRequest;
import ru.mibevex.ft.adapters.net.codec.WheelStateDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The wheel of fortune (6000, one id both ways): the state (mode 4), a spin for a try or, without
 * one, 100 gold (0), the free spin every few hours (3) and the inner wheel for a full joy bar (2).
 * A spin lands on one of the game data's wheel cells, whose item goes to the bag, fills the joy bar
 * and is announced to the spinner (6003). The event runs for a week from the stand-in's start.
 */
final class WheelArea implements Area {

    static final int PAID = 0;
    static final int INNER = 2;
    static final int FREE = 3;
    static final int SPIN_GOLD = 100;
    static final int TRIES = 10;
    static final int JOY = 10;
    static final int HAPPY_FULL = 100;
    static final long FREE_MS = 4 * 3_600_000L;
    static final long WEEK_MS = 7 * 86_400_000L;

    /** A character's tries, joy and free spin. */
    static final class Wheel {
        int tries = TRIES;
        int happy;
        long freeAt;
    }

    private final World world;
    private final Random random = new Random();
    private final long ends = System.currentTimeMillis() + WEEK_MS;

    WheelArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(WheelSpinRequest.PROTOCOL_ID, this::spin);
    }

    private static Wheel wheel(Actor actor) {
        if (actor.wheel == null) {
            actor.wheel = new Wheel();
        }
        return actor.wheel;
    }

    /** mode. */
    private void spin(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        Wheel wheel = wheel(actor);
        JsonValue cells = world.data.table("wheel");
        long now = System.currentTimeMillis();
        int cell = 0;
        boolean allowed;
        if (mode == PAID) {
            allowed = wheel.tries > 0 || actor.gold >= SPIN_GOLD;
        } else if (mode == FREE) {
            allowed = wheel.freeAt <= now;
        } else if (mode == INNER) {
            allowed = wheel.happy >= HAPPY_FULL;
        } else {
            allowed = false;
        }
        if (allowed && cells != null && cells.size > 0) {
            if (mode == PAID && wheel.tries > 0) {
                wheel.tries--;
            } else if (mode == PAID) {
                actor.gold -= SPIN_GOLD;
            } else if (mode == FREE) {
                wheel.freeAt = now + FREE_MS;
            } else {
                wheel.happy -= HAPPY_FULL;
            }
            if (mode != INNER) {
                wheel.happy += JOY;
            }
            int index = random.nextInt(cells.size);
            int itemId = cells.get(index).asInt();
            if (BagArea.give(world.data, actor, itemId, mode == INNER ? 2 : 1)) {
                cell = index + 1;
                BagArea.sendBag(world.data, client, actor.bag);
                JsonValue item = world.data.item(itemId);
                client.send(WheelNoticeDecoder.PROTOCOL_ID, new ByteWriter().writeUTF(actor.nick + " получает "
                        + (item == null ? "предмет" : item.getString("name", "предмет"))));
            } else {
                client.alert(BagArea.BAG_FULL);
            }
            PlayerArea.sendPlayerInfo(client);
        }
        client.send(WheelStateDecoder.PROTOCOL_ID, new ByteWriter().writeLong(ends).writeInt(wheel.tries)
                .writeInt(wheel.happy).writeInt((int) Math.max(0, (wheel.freeAt - now) / 1000)).writeInt(cell));
    }
}
