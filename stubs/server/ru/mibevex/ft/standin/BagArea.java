package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.BagUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.CleanupBagRequest;
import ru.mibevex.ft.adapters.net.codec.DropItemRequest;
import ru.mibevex.ft.adapters.net.codec.ExpandBagRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.NamaiEquipment;

/**
 * The bag, the store and the magic bag: their contents (BagUpdate 500, always sent whole), dropping, sorting and
 * buying more cells. Other areas change a bag through {@link #give} and {@link #take} and send it
 * with {@link #sendBag}.
 */
final class BagArea implements Area {

    static final String NO_GOLD = "Недостаточно золота";
    static final String BAG_FULL = "В сумке нет места";
    static final String NO_CELLS = "Больше ячеек открыть нельзя";

    /** Cells when the game data's limits give none. */
    private static final int DEFAULT_SIZE = 30;

    private final World world;

    BagArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(DropItemRequest.PROTOCOL_ID, this::drop);
        handlers.on(CleanupBagRequest.PROTOCOL_ID, this::cleanup);
        handlers.on(ExpandBagRequest.PROTOCOL_ID, this::expand);
    }

    @Override
    public void enter(Client client) {
        bags(world.data, client.actor);
        sendBag(world.data, client, client.actor.bag);
        sendBag(world.data, client, client.actor.store);
        sendBag(world.data, client, client.actor.magic);
    }

    /**
     * The character's bag and store, made on first use: a new character starts with a few of the
     * game data's items (two kinds of goods and a piece of equipment).
     */
    static void bags(GameData data, Actor actor) {
        if (actor.bag != null) {
            return;
        }
        actor.bag = new Bag(Bag.TYPE_BAG, limit(data, "initBag"));
        actor.store = new Bag(Bag.TYPE_STORE, limit(data, "initStore"));
        actor.magic = new Bag(Bag.TYPE_MAGIC, DEFAULT_SIZE);
        int goods = 0;
        boolean equip = false;
        JsonValue items = data.table("items");
        for (JsonValue item = items == null ? null : items.child; item != null; item = item.next) {
            int type = item.getInt("type", 0);
            if (type == ItemConfig.TYPE_EQUIP && !equip) {
                equip = give(data, actor, item.getInt("id"), 1);
            } else if (type != ItemConfig.TYPE_EQUIP && type != ItemConfig.TYPE_RUNE && goods < 2) {
                int pile = Math.max(1, item.getInt("pile", 1));
                if (actor.bag.give(item.getInt("id"), Math.min(5, pile), pile)) {
                    goods++;
                }
            }
        }
    }

    private static int limit(GameData data, String name) {
        JsonValue limits = data.table("limits");
        int size = limits == null ? 0 : limits.getInt(name, 0);
        return size > 0 ? size : DEFAULT_SIZE;
    }

    /** The item's stack size in the game data (1 for an unknown item). */
    static int pile(GameData data, int itemId) {
        JsonValue item = data.item(itemId);
        return item == null ? 1 : Math.max(1, item.getInt("pile", 1));
    }

    /** Puts items in the bag; false, and nothing put, when they don't fit or the item is unknown. */
    static boolean give(GameData data, Actor actor, int itemId, int num) {
        bags(data, actor);
        if (data.item(itemId) == null || !actor.bag.give(itemId, num, pile(data, itemId))) {
            return false;
        }
        if (data.item(itemId).getInt("type", 0) == ItemConfig.TYPE_EQUIP) {
            for (Bag.Stack stack : actor.bag.slots.values()) {
                if (stack.itemId == itemId && stack.effects.length == 0) {
                    stack.effects = EquipArea.properties(data, data.item(itemId));
                    // A Namai piece starts at the game data's level (the forge takes 90..150).
                    if (NamaiEquipment.isNamai(itemId)) {
                        stack.level = data.item(itemId).getInt("level", 0);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Puts every known item of the item and count pairs in the bag and sends it; false (nothing
     * given, the bag-full alert sent) when the bag has fewer free cells than pairs.
     */
    static boolean giveAll(GameData data, Client client, int[] pairs) {
        Actor actor = client.actor;
        bags(data, actor);
        if (actor.bag.size - actor.bag.slots.size() < pairs.length / 2) {
            client.alert(BAG_FULL);
            return false;
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            give(data, actor, pairs[i], pairs[i + 1]);
        }
        sendBag(data, client, actor.bag);
        return true;
    }

    /** Takes items from a bag position; false when that position doesn't hold them. */
    static boolean take(GameData data, Actor actor, int position, int itemId, int num) {
        bags(data, actor);
        return actor.bag.take(position, itemId, num);
    }

    /**
     * The whole container as BagUpdateDecoder reads it: each item's head, then the tail its type
     * in the client's item table asks for (equipment: no effects, cells or gems; runes: five empty
     * rings).
     */
    static void sendBag(GameData data, Client client, Bag bag) {
        ByteWriter out = new ByteWriter();
        out.writeByte(bag.type);
        out.writeShort(bag.size);
        // clear: the message holds the whole container
        out.writeByte(1);
        out.writeInt(0);
        out.writeShort(bag.slots.size());
        for (Map.Entry<Integer, Bag.Stack> slot : bag.slots.entrySet()) {
            if (bag.type == Bag.TYPE_MAGIC) {
                // A magic stone is kept under its skill id: its level (1 for a new one), no energy, no rune.
                out.writeShort(slot.getKey()).writeShort(1).writeInt(slot.getValue().itemId);
                out.writeByte(0).writeShort(Math.max(1, slot.getValue().level));
                out.writeInt(slot.getValue().itemId).writeInt(0).writeInt(-1);
                continue;
            }
            writeStack(out, data, slot.getKey(), slot.getValue());
        }
        client.send(BagUpdateDecoder.PROTOCOL_ID, out);
    }

    /** One item's head, then the tail its type asks for (also a chat line's item link, ChatArea). */
    static void writeStack(ByteWriter out, GameData data, int position, Bag.Stack stack) {
        JsonValue item = data.item(stack.itemId);
        out.writeShort(position);
        out.writeShort(stack.num);
        out.writeInt(stack.itemId);
        out.writeByte(item.getInt("quality", 0));
        out.writeShort(stack.level);
        int type = item.getInt("type", 0);
        if (type == ItemConfig.TYPE_EQUIP) {
            equipTail(out, stack);
        } else if (type == ItemConfig.TYPE_RUNE) {
            for (int i = 0; i < 5; i++) {
                out.writeInt(0);
            }
        }
    }

    /** An equipment item's tail: its properties, no gem cells, no gems. */
    static void equipTail(ByteWriter out, Bag.Stack stack) {
        out.writeByte(stack.effects.length / 2);
        for (int value : stack.effects) {
            out.writeInt(value);
        }
        // gem sockets and the gems set (GemArea)
        out.writeByte(GemArea.SOCKETS);
        out.writeByte(stack.gems.length);
        for (int gem : stack.gems) {
            out.writeInt(gem);
        }
    }

    /** The bag after a change, and the wallet when it cost something. */
    static void sendBagAndGold(GameData data, Client client) {
        sendBag(data, client, client.actor.bag);
        PlayerArea.sendPlayerInfo(client);
    }

    /** position, item, count, container: the items are thrown away. */
    private void drop(Client client, ByteReader in) {
        int position = in.readInt();
        int itemId = in.readInt();
        int num = in.readInt();
        Bag bag = bag(client, in.readUnsignedByte());
        if (bag == null || !bag.take(position, itemId, num)) {
            client.alert("Этого предмета нет");
        }
        sendBag(world.data, client, bag == null ? client.actor.bag : bag);
    }

    /** Sorts the bag (0) or the store (1). */
    private void cleanup(Client client, ByteReader in) {
        Bag bag = bag(client, in.readUnsignedByte());
        if (bag != null) {
            bag.cleanup(world.data);
            sendBag(world.data, client, bag);
        }
    }

    /**
     * Opens {@code num} more cells of the bag (0) or the store (1) for gold, at the game data's
     * slot prices past the first cells, as the client prices them.
     */
    private void expand(Client client, ByteReader in) {
        Bag bag = bag(client, in.readInt());
        int num = in.readInt();
        if (bag == null || num <= 0) {
            return;
        }
        int max = limit(world.data, bag.type == Bag.TYPE_BAG ? "maxBag" : "maxStore");
        if (bag.size + num > Math.max(max, bag.size)) {
            client.alert(NO_CELLS);
            return;
        }
        int init = limit(world.data, bag.type == Bag.TYPE_BAG ? "initBag" : "initStore");
        JsonValue prices = world.data.table("slotPrices");
        JsonValue row = prices == null ? null : prices.get(bag.type == Bag.TYPE_BAG ? "bag" : "store");
        long price = 0;
        for (int cell = bag.size - init; cell < bag.size + num - init; cell++) {
            if (row != null && cell >= 0 && cell < row.size) {
                price += row.getInt(cell);
            }
        }
        if (client.actor.gold < price) {
            client.alert(NO_GOLD);
            return;
        }
        client.actor.gold -= price;
        bag.size += num;
        sendBag(world.data, client, bag);
        PlayerArea.sendPlayerInfo(client);
    }

    private Bag bag(Client client, int type) {
        bags(world.data, client.actor);
        return type == Bag.TYPE_BAG ? client.actor.bag : type == Bag.TYPE_STORE ? client.actor.store : null;
    }
}
