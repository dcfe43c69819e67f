package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BuyKeyCellRequest;
import ru.mibevex.ft.adapters.net.codec.ExchangeKeyRequest;
import ru.mibevex.ft.adapters.net.codec.FeedSpiritRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.StarSpiritListDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.StarSpirit;

/**
 * Star keys and star spirits: the key bag (its first {@link #START_CELLS} cells open, more bought
 * for gold at the client's price), keys bought for gold or changed for key chips (won on the
 * turntable, TurntableArea) from the game data's starKeys, and the starSpirits fed with keys (a key's energy as soul; a sleeping spirit
 * wakes at its needSoul, an awake one rises a level at its level's starSpiritSouls need).
 * StarKeyInfo (1900) and the spirits (1914) are the state.
 */
final class StarKeyArea implements Area {

    static final int START_CELLS = 5;
    static final int FREE_CELLS = 4;
    static final String CANNOT = "Нельзя";

    /** One key: its own id, its starKeys row, level, experience, count and bag cell. */
    static final class Key {
        final int id;
        final int entId;
        int level = 1;
        int exp;
        int num = 1;
        int position;

        Key(int id, int entId, int position) {
            this.id = id;
            this.entId = entId;
            this.position = position;
        }
    }

    /** A spirit's level and soul. */
    static final class Spirit {
        final int id;
        int level;
        int soul;

        Spirit(int id) {
            this.id = id;
        }
    }

    /** A character's keys and spirits. */
    static final class Keys {
        int cells = START_CELLS;
        int chips;
        /** Turntable spins so far (TurntableArea: each fifth drops chips). */
        int spins;
        int nextId = 1;
        final List<Key> bag = new ArrayList<>();
        final List<Key> turnBag = new ArrayList<>();
        final List<Spirit> spirits = new ArrayList<>();
    }

    private final World world;

    StarKeyArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ExchangeKeyRequest.PROTOCOL_ID, this::exchange);
        handlers.on(BuyKeyCellRequest.PROTOCOL_ID, this::buyCell);
        handlers.on(FeedSpiritRequest.PROTOCOL_ID, this::feed);
    }

    @Override
    public void enter(Client client) {
        sendInfo(world, client);
        sendSpirits(world, client);
    }

    /** The character's keys, made on first use with every spirit of the game data at level 0. */
    static Keys keys(World world, Actor actor) {
        if (actor.starKeys == null) {
            actor.starKeys = new Keys();
            for (JsonValue spirit : ShopArea.rows(world.data, "starSpirits")) {
                actor.starKeys.spirits.add(new Spirit(spirit.getInt("id")));
            }
        }
        return actor.starKeys;
    }

    /** StarKeyInfo: open cells, chips, the key bag, the roles' keys (TurntableArea), the turn bag. */
    static void sendInfo(World world, Client client) {
        Keys keys = keys(world, client.actor);
        ByteWriter out = new ByteWriter().writeInt(keys.cells).writeInt(keys.chips);
        writeKeys(out, keys.bag);
        TurntableArea.writeRoles(out, world.data, client.actor);
        writeKeys(out, keys.turnBag);
        client.send(StarKeyInfoDecoder.PROTOCOL_ID, out);
    }

    private static void writeKeys(ByteWriter out, List<Key> keys) {
        out.writeInt(keys.size());
        for (Key key : keys) {
            out.writeInt(key.id).writeInt(key.entId).writeInt(key.level).writeInt(key.exp).writeInt(key.num)
                    .writeInt(key.position);
        }
    }

    /** The spirits: id, level, soul, their grows from the game data, fighting (TurntableArea) or not. */
    static void sendSpirits(World world, Client client) {
        Keys keys = keys(world, client.actor);
        ByteWriter out = new ByteWriter().writeInt(keys.spirits.size());
        for (Spirit spirit : keys.spirits) {
            JsonValue row = ShopArea.row(world.data, "starSpirits", spirit.id);
            out.writeInt(spirit.id).writeInt(spirit.level).writeInt(spirit.soul);
            out.writeInt(row == null ? 0 : row.getInt("actGrow", 0));
            out.writeInt(row == null ? 0 : row.getInt("unitGrow", 0));
            out.writeInt(spirit.level == 0 ? StarSpirit.STATE_INACTIVE : TurntableArea.fighting(client.actor, spirit.id)
                    ? StarSpirit.STATE_FIGHT : StarSpirit.STATE_REST).writeInt(0);
        }
        client.send(StarSpiritListDecoder.PROTOCOL_ID, out);
    }

    /** The first free cell of the key bag, or -1. */
    private static int freeCell(Keys keys) {
        for (int cell = 0; cell < keys.cells; cell++) {
            boolean taken = false;
            for (Key key : keys.bag) {
                taken |= key.position == cell;
            }
            if (!taken) {
                return cell;
            }
        }
        return -1;
    }

    /** mode (1 buy for gold, 0 change for chips), key row: a new key in the first free cell. */
    private void exchange(Client client, ByteReader in) {
        boolean buy = in.readInt() == ExchangeKeyRequest.MODE_BUY;
        JsonValue row = ShopArea.row(world.data, "starKeys", in.readInt());
        Actor actor = client.actor;
        Keys keys = keys(world, actor);
        int price = row == null ? 0 : row.getInt(buy ? "buyPrice" : "chipChangNum", 0);
        int cell = freeCell(keys);
        if (row == null || price <= 0 || cell < 0 || (buy ? actor.gold : keys.chips) < price) {
            client.alert(CANNOT);
            return;
        }
        if (buy) {
            actor.gold -= price;
            PlayerArea.sendPlayerInfo(client);
        } else {
            keys.chips -= price;
        }
        keys.bag.add(new Key(keys.nextId++, row.getInt("id"), cell));
        sendInfo(world, client);
    }

    /** cell: every closed cell up to it opens, each past the free ones 2 gold more than the last. */
    private void buyCell(Client client, ByteReader in) {
        int cell = in.readInt();
        Keys keys = keys(world, client.actor);
        int cost = 0;
        for (int current = keys.cells; current <= cell; current++) {
            cost += Math.max(0, (current - FREE_CELLS) * 2);
        }
        if (cell < keys.cells || client.actor.gold < cost) {
            client.alert(cell < keys.cells ? CANNOT : BagArea.NO_GOLD);
            return;
        }
        client.actor.gold -= cost;
        keys.cells = cell + 1;
        PlayerArea.sendPlayerInfo(client);
        sendInfo(world, client);
    }

    /**
     * The soul the spirit's next level takes, as the client shows it: a sleeping spirit wakes at its
     * starSpirits needSoul, an awake one rises at its level's starSpiritSouls soul (0: no more).
     */
    private int need(Spirit spirit) {
        JsonValue row = spirit.level == 0 ? ShopArea.row(world.data, "starSpirits", spirit.id)
                : world.data.row("starSpiritSouls", "level", spirit.level);
        return row == null ? 0 : row.getInt(spirit.level == 0 ? "needSoul" : "soul", 0);
    }

    /** spirit, key cell: the key is used up as the spirit's soul (its energy). */
    private void feed(Client client, ByteReader in) {
        int spiritId = in.readInt();
        int position = in.readInt();
        Keys keys = keys(world, client.actor);
        Spirit spirit = null;
        for (Spirit candidate : keys.spirits) {
            spirit = candidate.id == spiritId ? candidate : spirit;
        }
        Key key = null;
        for (Key candidate : keys.bag) {
            key = candidate.position == position ? candidate : key;
        }
        if (spirit == null || key == null) {
            client.alert(CANNOT);
            return;
        }
        keys.bag.remove(key);
        JsonValue row = ShopArea.row(world.data, "starKeys", key.entId);
        spirit.soul += Math.max(1, row == null ? 1 : row.getInt("energy", 1));
        for (int need = need(spirit); need > 0 && spirit.soul >= need; need = need(spirit)) {
            spirit.soul -= need;
            spirit.level++;
        }
        sendSpirits(world, client);
        sendInfo(world, client);
    }
}
