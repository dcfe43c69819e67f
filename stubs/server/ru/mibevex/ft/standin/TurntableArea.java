package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.SpinTurntableRequest;
import ru.mibevex.ft.adapters.net.codec.SpiritFightRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyCombineRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyDropRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpBuyRequest;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitDecoder;
import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitRequest;
import ru.mibevex.ft.adapters.net.codec.TurnBagActionRequest;
import ru.mibevex.ft.adapters.net.codec.TurntablePersonsDecoder;
import ru.mibevex.ft.adapters.net.codec.TurntableResultDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.StarKeyConfig;

/**
 * What is done with star keys beside buying them ({@link StarKeyArea}, whose state this shares):
 * the turntable (1901: one spin of a table for its starKeyCosts price drops one key of the
 * starKeyShelf into the turn bag, and each {@link #CHIP_SPIN}th spin {@link #CHIP_DROP} chips of the key
 * chip row (StarKeyConfig.TYPE_CHIP) instead, 1902, and the persons 1907, which the window takes for
 * the spin's answer: each table priced there is open, also on entry), the turn bag's keys sold for their sellPrice silver or put into the key bag, chips into the
 * chips the exchange takes (1911), keys moved in the key bag, set into a role's slots or taken out of
 * them (1903: role keys travel in StarKeyInfo as {@link #writeRoles} writes them), one key merged
 * into another or all into the first (1905: experience, and levels at the starKeyLevels' need), a
 * spirit sent to fight or resting (1913), and keys of the experience row bought for silver (1916)
 * up to the room the key bag has (1915).
 */
final class TurntableArea implements Area {

    static final String CANNOT = StarKeyArea.CANNOT;
    static final int PUT = 1;
    static final int AUTO_SALE = 2;
    static final int ALL = -1;
    static final int MOVE = 0;
    static final int EQUIP = 1;
    static final int UNEQUIP = -1;
    static final int FIGHT = 0;
    static final int SLOTS = 4;
    static final int TURN_BAG = 20;
    /** Each how many spins of a character drop key chips, and how many. */
    static final int CHIP_SPIN = 5;
    static final int CHIP_DROP = 10;

    private final World world;
    private final Random random = new Random();

    TurntableArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(SpinTurntableRequest.PROTOCOL_ID, this::spin);
        handlers.on(TurnBagActionRequest.PROTOCOL_ID, this::turnBag);
        handlers.on(StarKeyDropRequest.PROTOCOL_ID, this::drop);
        handlers.on(StarKeyCombineRequest.PROTOCOL_ID, this::combine);
        handlers.on(SpiritFightRequest.PROTOCOL_ID, this::spiritFight);
        handlers.on(StarKeyExpLimitRequest.PROTOCOL_ID, (client, in) -> sendLimit(client));
        handlers.on(StarKeyExpBuyRequest.PROTOCOL_ID, this::buyExp);
    }

    @Override
    public void enter(Client client) {
        sendPersons(client);
    }

    /** The turntable's persons: each table of starKeyCosts, open. */
    private void sendPersons(Client client) {
        JsonValue costs = world.data.table("starKeyCosts");
        int tables = costs == null ? 0 : costs.size;
        ByteWriter out = new ByteWriter().writeInt(tables);
        for (int table = 0; table < tables; table++) {
            out.writeByte(table).writeByte(1);
        }
        client.send(TurntablePersonsDecoder.PROTOCOL_ID, out);
    }

    private static Map<Integer, List<StarKeyArea.Key>> roles(Actor actor) {
        if (actor.roleKeys == null) {
            actor.roleKeys = new LinkedHashMap<>();
        }
        return actor.roleKeys;
    }

    /**
     * The roles' keys in StarKeyInfo, the hero's and each mage's: role, open slots, its keys (their
     * position the slot).
     */
    static void writeRoles(ByteWriter out, GameData data, Actor actor) {
        List<Integer> roleIds = new ArrayList<>(List.of(actor.roleId));
        for (PartyArea.Mate mate : PartyArea.mates(actor)) {
            roleIds.add(mate.roleId);
        }
        int open = openSlots(data, actor);
        out.writeInt(roleIds.size());
        for (int roleId : roleIds) {
            List<StarKeyArea.Key> keys = roles(actor).getOrDefault(roleId, List.of());
            out.writeInt(roleId).writeInt(open).writeInt(keys.size());
            for (StarKeyArea.Key key : keys) {
                out.writeInt(key.id).writeInt(key.entId).writeInt(key.level).writeInt(key.exp).writeInt(1)
                        .writeInt(key.position);
            }
        }
    }

    /** The slots open at the hero's level: slot n at starSpiritOpenLevel + n keySlotGapLevel. */
    static int openSlots(GameData data, Actor actor) {
        JsonValue open = data.table("starSpiritOpenLevel");
        JsonValue gap = data.table("keySlotGapLevel");
        int first = open == null ? 0 : open.asInt();
        int slots = 0;
        while (slots < SLOTS && actor.level >= first + slots * (gap == null ? 0 : gap.asInt())) {
            slots++;
        }
        return slots;
    }

    /** Whether a spirit fights (its state in the spirit list). */
    static boolean fighting(Actor actor, int spiritId) {
        return actor.fightingSpirits != null && actor.fightingSpirits.contains(spiritId);
    }

    /** table: its starKeyCosts price; a key of the starKeyShelf drops into the turn bag. */
    private void spin(Client client, ByteReader in) {
        int table = in.readInt();
        Actor actor = client.actor;
        StarKeyArea.Keys keys = StarKeyArea.keys(world, actor);
        JsonValue costs = world.data.table("starKeyCosts");
        JsonValue cost = costs == null || table < 0 || table >= costs.size ? null : costs.get(table);
        JsonValue shelf = world.data.table("starKeyShelf");
        JsonValue chip = world.data.row("starKeys", "type", StarKeyConfig.TYPE_CHIP);
        JsonValue size = world.data.table("turnBagSize");
        if (cost == null || shelf == null || shelf.size == 0
                || keys.turnBag.size() >= (size == null ? TURN_BAG : size.asInt())) {
            client.alert(CANNOT);
            return;
        }
        int silver = cost.getInt("silver", 0);
        int gold = cost.getInt("gold", 0);
        if (actor.silver < silver || actor.gold < gold) {
            client.alert(actor.silver < silver ? MagicArea.NO_SILVER : BagArea.NO_GOLD);
            return;
        }
        actor.silver -= silver;
        actor.gold -= gold;
        boolean chips = chip != null && ++keys.spins % CHIP_SPIN == 0;
        int entId = chips ? chip.getInt("id") : shelf.get(random.nextInt(shelf.size)).asInt();
        StarKeyArea.Key key = new StarKeyArea.Key(keys.nextId++, entId, keys.turnBag.size());
        key.num = chips ? CHIP_DROP : 1;
        keys.turnBag.add(key);
        // one drop: its id, the key row, its count, no further drops
        client.send(TurntableResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(1).writeInt(key.id).writeInt(0)
                .writeInt(entId).writeInt(0).writeInt(0).writeInt(key.num).writeInt(0).writeInt(0));
        PlayerArea.sendPlayerInfo(client);
        StarKeyArea.sendInfo(world, client);
        sendPersons(client);
    }

    /** mode (0 sell, 1 into the key bag, 2 sell them all), turn bag position (-1 the whole bag). */
    private void turnBag(Client client, ByteReader in) {
        int mode = in.readInt();
        int position = in.readInt();
        Actor actor = client.actor;
        StarKeyArea.Keys keys = StarKeyArea.keys(world, actor);
        List<StarKeyArea.Key> chosen = new ArrayList<>();
        for (StarKeyArea.Key key : keys.turnBag) {
            if (mode == AUTO_SALE || position == ALL || key.position == position) {
                chosen.add(key);
            }
        }
        for (StarKeyArea.Key key : chosen) {
            JsonValue row = ShopArea.row(world.data, "starKeys", key.entId);
            if (mode == PUT && row != null && row.getInt("type", -1) == StarKeyConfig.TYPE_CHIP) {
                keys.chips += key.num;
            } else if (mode == PUT) {
                int cell = freeCell(keys);
                if (cell < 0) {
                    client.alert(CANNOT);
                    break;
                }
                key.position = cell;
                keys.bag.add(key);
            } else {
                actor.silver += row == null ? 0 : (long) row.getInt("sellPrice", 0) * key.num;
            }
            keys.turnBag.remove(key);
        }
        for (int i = 0; i < keys.turnBag.size(); i++) {
            keys.turnBag.get(i).position = i;
        }
        PlayerArea.sendPlayerInfo(client);
        StarKeyArea.sendInfo(world, client);
    }

    /**
     * mode (0 move in the key bag to a cell, 1 set into a role's slot, -1 take out of a role to a
     * bag cell), key, cell or slot, role.
     */
    private void drop(Client client, ByteReader in) {
        int mode = in.readInt();
        int keyId = in.readInt();
        int index = in.readInt();
        int roleId = in.readInt();
        Actor actor = client.actor;
        StarKeyArea.Keys keys = StarKeyArea.keys(world, actor);
        StarKeyArea.Key key = find(keys.bag, keyId);
        if (mode == MOVE && key != null && index >= 0 && index < keys.cells) {
            StarKeyArea.Key there = at(keys.bag, index);
            if (there != null) {
                there.position = key.position;
            }
            key.position = index;
        } else if (mode == EQUIP && key != null && index >= 0 && index < openSlots(world.data, actor)) {
            List<StarKeyArea.Key> slots = roles(actor).computeIfAbsent(roleId, id -> new ArrayList<>());
            StarKeyArea.Key there = at(slots, index);
            keys.bag.remove(key);
            if (there != null) {
                slots.remove(there);
                there.position = key.position;
                keys.bag.add(there);
            }
            key.position = index;
            slots.add(key);
        } else if (mode == UNEQUIP) {
            List<StarKeyArea.Key> slots = roles(actor).get(roleId);
            StarKeyArea.Key worn = slots == null ? null : find(slots, keyId);
            int cell = index >= 0 && index < keys.cells && at(keys.bag, index) == null ? index : freeCell(keys);
            if (worn == null || cell < 0) {
                client.alert(CANNOT);
            } else {
                slots.remove(worn);
                worn.position = cell;
                keys.bag.add(worn);
            }
        } else {
            client.alert(CANNOT);
        }
        StarKeyArea.sendInfo(world, client);
    }

    /** mode (0 one key into another, 1 every key of the bag into its first), from, to. */
    private void combine(Client client, ByteReader in) {
        int mode = in.readInt();
        int fromId = in.readInt();
        int toId = in.readInt();
        StarKeyArea.Keys keys = StarKeyArea.keys(world, client.actor);
        if (mode == 1) {
            List<StarKeyArea.Key> bag = new ArrayList<>(keys.bag);
            bag.sort((a, b) -> Integer.compare(a.position, b.position));
            for (int i = 1; i < bag.size(); i++) {
                merge(keys, bag.get(i), bag.get(0));
            }
        } else {
            StarKeyArea.Key from = find(keys.bag, fromId);
            StarKeyArea.Key to = find(keys.bag, toId);
            if (from == null || to == null || from == to) {
                client.alert(CANNOT);
            } else {
                merge(keys, from, to);
            }
        }
        StarKeyArea.sendInfo(world, client);
    }

    /** The key's experience (and its row's energy) goes to the other; levels at the type's need. */
    private void merge(StarKeyArea.Keys keys, StarKeyArea.Key from, StarKeyArea.Key to) {
        JsonValue row = ShopArea.row(world.data, "starKeys", from.entId);
        to.exp += from.exp + (row == null ? 1 : Math.max(1, row.getInt("energy", 1)));
        keys.bag.remove(from);
        JsonValue target = ShopArea.row(world.data, "starKeys", to.entId);
        JsonValue levels = world.data.row("starKeyLevels", "type", target == null ? 0 : target.getInt("type", 0));
        JsonValue need = levels == null ? null : levels.get("exp");
        while (need != null && to.level <= need.size && to.level < levels.getInt("maxLv", 0)
                && to.exp >= need.getInt(to.level - 1)) {
            to.exp -= need.getInt(to.level - 1);
            to.level++;
        }
    }

    /** spirit, 0 to the fight (the only one fighting) or 1 to rest. */
    private void spiritFight(Client client, ByteReader in) {
        int spiritId = in.readInt();
        boolean fight = in.readInt() == FIGHT;
        Actor actor = client.actor;
        if (actor.fightingSpirits == null) {
            actor.fightingSpirits = new HashSet<>();
        }
        actor.fightingSpirits.clear();
        if (fight) {
            actor.fightingSpirits.add(spiritId);
        }
        StarKeyArea.sendSpirits(world, client);
    }

    /** How many experience keys may be bought now: the key bag's free cells. */
    private void sendLimit(Client client) {
        StarKeyArea.Keys keys = StarKeyArea.keys(world, client.actor);
        client.send(StarKeyExpLimitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(keys.cells - keys.bag.size()));
    }

    /** key row, count: that many keys for starKeyExpSilver each. */
    private void buyExp(Client client, ByteReader in) {
        int entId = in.readInt();
        int count = in.readInt();
        Actor actor = client.actor;
        StarKeyArea.Keys keys = StarKeyArea.keys(world, actor);
        JsonValue price = world.data.table("starKeyExpSilver");
        long silver = (long) (price == null ? 0 : price.asInt()) * count;
        if (ShopArea.row(world.data, "starKeys", entId) == null || count < 1
                || count > keys.cells - keys.bag.size()) {
            client.alert(CANNOT);
        } else if (actor.silver < silver) {
            client.alert(MagicArea.NO_SILVER);
        } else {
            actor.silver -= silver;
            for (int i = 0; i < count; i++) {
                keys.bag.add(new StarKeyArea.Key(keys.nextId++, entId, freeCell(keys)));
            }
            PlayerArea.sendPlayerInfo(client);
        }
        StarKeyArea.sendInfo(world, client);
        sendLimit(client);
    }

    private static StarKeyArea.Key find(List<StarKeyArea.Key> keys, int id) {
        for (StarKeyArea.Key key : keys) {
            if (key.id == id) {
                return key;
            }
        }
        return null;
    }

    private static StarKeyArea.Key at(List<StarKeyArea.Key> keys, int position) {
        for (StarKeyArea.Key key : keys) {
            if (key.position == position) {
                return key;
            }
        }
        return null;
    }

    private static int freeCell(StarKeyArea.Keys keys) {
        for (int cell = 0; cell < keys.cells; cell++) {
            if (at(keys.bag, cell) == null) {
                return cell;
            }
        }
        return -1;
    }
}
