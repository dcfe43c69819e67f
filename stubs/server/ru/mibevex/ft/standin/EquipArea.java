package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.ClearUpgradeTimeRequest;
import ru.mibevex.ft.adapters.net.codec.CombineGemRequest;
import ru.mibevex.ft.adapters.net.codec.EquipOffRequest;
import ru.mibevex.ft.adapters.net.codec.EquipOnRequest;
import ru.mibevex.ft.adapters.net.codec.EquipRecastRequest;
import ru.mibevex.ft.adapters.net.codec.EquipUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.ForgeEquipRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * The hero's equipment: wearing and taking off bag equipment (its slot is the item's sub type),
 * strengthening (silver at the client's own price), enchanting its properties (gold), forging
 * with a blueprint into the item's next one, and combining gems two into one. What the hero wears
 * travels in the partner list (306) as {@link #writeWorn} writes it.
 */
final class EquipArea implements Area {

    static final String NO_ITEM = "Предмета нет";
    static final String NO_SILVER = "Недостаточно серебра";
    static final String MAX_LEVEL = "Достигнут предел укрепления";
    /** The client's strengthen price: growth by level and the multiplier of each slot. */
    private static final double EXPONENT = 2.4;
    private static final double[] SLOT_MULTIPLIER = {1.0, 1.0, 0.8, 0.5, 2.0, 1.0};
    private static final int BASE_MAX_LEVEL = 120;

    private final World world;
    private final Random random = new Random();

    EquipArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(EquipOnRequest.PROTOCOL_ID, this::equipOn);
        handlers.on(EquipOffRequest.PROTOCOL_ID, this::equipOff);
        handlers.on(EquipUpgradeRequest.PROTOCOL_ID, this::upgrade);
        handlers.on(ClearUpgradeTimeRequest.PROTOCOL_ID, (client, in) -> PlayerArea.sendPlayerInfo(client));
        handlers.on(EquipRecastRequest.PROTOCOL_ID, this::recast);
        handlers.on(ForgeEquipRequest.PROTOCOL_ID, this::forge);
        handlers.on(CombineGemRequest.PROTOCOL_ID, this::combineGem);
    }

    /** What the hero wears (made empty on first use), keyed by slot. */
    static Bag worn(Actor actor) {
        if (actor.worn == null) {
            actor.worn = new Bag(-1, 16);
        }
        return actor.worn;
    }

    /** The partner list's equipment of the hero: count, then each piece's head and tail. */
    static void writeWorn(ByteWriter out, Actor actor) {
        Bag worn = worn(actor);
        out.writeByte(worn.slots.size());
        for (Map.Entry<Integer, Bag.Stack> slot : worn.slots.entrySet()) {
            out.writeShort(slot.getKey()).writeShort(1).writeInt(slot.getValue().itemId);
            out.writeByte(0).writeShort(slot.getValue().level);
            BagArea.equipTail(out, slot.getValue());
        }
    }

    /**
     * Two properties of a new piece of equipment: the first rows of the game data's properties,
     * at the lowest value of the item's tier (none without such rows).
     */
    static int[] properties(GameData data, JsonValue item) {
        List<JsonValue> rows = ShopArea.rows(data, "properties");
        int count = Math.min(2, rows.size());
        int[] effects = new int[count * 2];
        for (int i = 0; i < count; i++) {
            effects[i * 2] = rows.get(i).getInt("id");
            effects[i * 2 + 1] = bound(rows.get(i), "min", tier(item));
        }
        return effects;
    }

    /** The client's property tier of an item's level: 1 to 15, ten levels each. */
    private static int tier(JsonValue item) {
        return Math.max(1, Math.min(15, (Math.max(item.getInt("level", 0), 1) + 9) / 10));
    }

    /** A property's value for a tier (1 to 15) from its per-tier list, as PropertyEffect reads it. */
    private static int bound(JsonValue property, String name, int tier) {
        JsonValue values = property.get(name);
        if (values == null || values.size == 0) {
            return 0;
        }
        return values.getInt(Math.min(tier, values.size) - 1);
    }

    private void sendChanged(Client client, boolean bag) {
        if (bag) {
            BagArea.sendBag(world.data, client, client.actor.bag);
        }
        PlayerArea.sendPartners(client);
        PlayerArea.sendPlayerInfo(client);
    }

    /** bag position, item, role: the piece goes on its slot; what was there goes to the bag. */
    private void equipOn(Client client, ByteReader in) {
        int position = in.readInt();
        int itemId = in.readInt();
        int roleId = in.readUnsignedByte();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack stack = actor.bag.slots.get(position);
        JsonValue item = world.data.item(itemId);
        if (roleId != actor.roleId || stack == null || stack.itemId != itemId || item == null
                || item.getInt("type", 0) != ItemConfig.TYPE_EQUIP) {
            client.alert(NO_ITEM);
            return;
        }
        int slot = item.getInt("subType", 0);
        actor.bag.slots.remove(position);
        Bag.Stack old = worn(actor).slots.put(slot, stack);
        if (old != null) {
            actor.bag.slots.put(position, old);
        }
        sendChanged(client, true);
    }

    /** slot, role: the piece goes back to the first free bag cell. */
    private void equipOff(Client client, ByteReader in) {
        int slot = in.readUnsignedByte();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack stack = worn(actor).slots.get(slot);
        int free = actor.bag.free();
        if (stack == null || free < 0) {
            client.alert(stack == null ? NO_ITEM : BagArea.BAG_FULL);
            return;
        }
        worn(actor).slots.remove(slot);
        actor.bag.slots.put(free, stack);
        sendChanged(client, true);
    }

    /** role, slot, mode: the worn piece one level up for the silver the client shows. */
    private void upgrade(Client client, ByteReader in) {
        in.readUnsignedByte();
        int slot = in.readUnsignedByte();
        Actor actor = client.actor;
        Bag.Stack stack = worn(actor).slots.get(slot);
        JsonValue item = stack == null ? null : world.data.item(stack.itemId);
        if (item == null) {
            client.alert(NO_ITEM);
            return;
        }
        if (stack.level >= Math.max(BASE_MAX_LEVEL, item.getInt("level", 0)) || stack.level >= actor.level) {
            client.alert(MAX_LEVEL);
            return;
        }
        long price = upgradePrice(stack.level, item);
        if (actor.silver < price) {
            client.alert(NO_SILVER);
            return;
        }
        actor.silver -= price;
        stack.level++;
        sendChanged(client, false);
    }

    /** The client's StrengthenMath.cost for the next level. */
    private long upgradePrice(int level, JsonValue item) {
        JsonValue costs = world.data.table("forgeCosts");
        int service = costs == null ? 0 : costs.getInt("upgradeSilver", 0);
        if (service <= 0) {
            return 0;
        }
        int subType = item.getInt("subType", 0);
        double multiplier = subType < 0 || subType >= SLOT_MULTIPLIER.length ? 1 : SLOT_MULTIPLIER[subType];
        int itemLevel = (int) ((item.getInt("level", 0) + 10.0) / 10.0 + 1.0);
        return (long) Math.ceil(multiplier * Math.pow(level + 1, EXPONENT) * itemLevel * 0.5 * service);
    }

    /**
     * role, slot, mode, locks: the worn piece's unlocked properties change for gold (5 a
     * property reroll, 10 a value reroll, times one more than the locks): mode 0 to a property of
     * the game data drawn by its tier's weight, mode 1 keeps the property; either way a value drawn
     * between the tier's min and max.
     */
    private void recast(Client client, ByteReader in) {
        in.readUnsignedByte();
        int slot = in.readUnsignedByte();
        int mode = in.readUnsignedByte();
        boolean[] locks = new boolean[in.readUnsignedByte()];
        int locked = 0;
        for (int i = 0; i < locks.length; i++) {
            locks[i] = in.readUnsignedByte() == 1;
            locked += locks[i] ? 1 : 0;
        }
        Actor actor = client.actor;
        Bag.Stack stack = worn(actor).slots.get(slot);
        if (stack == null || stack.effects.length == 0) {
            client.alert(NO_ITEM);
            return;
        }
        int price = (locked + 1) * (mode == 1 ? 10 : 5);
        if (actor.gold < price) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.gold -= price;
        int tier = tier(world.data.item(stack.itemId));
        List<JsonValue> rows = ShopArea.rows(world.data, "properties");
        // Only rows with a range at this tier are item properties (the currency kinds' rows have none).
        rows.removeIf(row -> bound(row, "max", tier) <= 0 || bound(row, "weight", tier) <= 0);
        int weights = 0;
        for (JsonValue row : rows) {
            weights += bound(row, "weight", tier);
        }
        for (int i = 0; i < stack.effects.length / 2; i++) {
            if (i < locks.length && locks[i] || rows.isEmpty()) {
                continue;
            }
            JsonValue property = null;
            for (JsonValue row : rows) {
                if (mode == 1 && row.getInt("id") == stack.effects[i * 2]) {
                    property = row;
                }
            }
            int draw = random.nextInt(weights);
            for (int r = 0; property == null; r++) {
                draw -= bound(rows.get(r), "weight", tier);
                property = draw < 0 ? rows.get(r) : null;
            }
            int min = bound(property, "min", tier);
            stack.effects[i * 2] = property.getInt("id");
            stack.effects[i * 2 + 1] = min + random.nextInt(Math.max(1, bound(property, "max", tier) - min + 1));
        }
        sendChanged(client, false);
    }

    /**
     * worn, slot, blueprint position, role, protect: a blueprint from the bag and the materials of
     * the next item's itemFuses row (all but the piece itself) are used up to turn the worn piece of
     * that slot (or, from the bag, the blueprint itself) into the item's next one; protection costs
     * its gold, and from materialVip on a material short is bought for materialGold a unit.
     */
    private void forge(Client client, ByteReader in) {
        boolean onWorn = in.readInt() == 1;
        int slot = in.readInt();
        int blueprintPos = in.readInt();
        in.readInt();
        boolean protect = in.readInt() == 1;
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack blueprint = actor.bag.slots.get(blueprintPos);
        JsonValue recipe = blueprint == null ? null : world.data.item(blueprint.itemId);
        Bag.Stack target = onWorn ? worn(actor).slots.get(slot) : null;
        int from = onWorn ? target == null ? 0 : target.itemId : blueprint == null ? 0 : blueprint.itemId;
        JsonValue source = world.data.item(from);
        int next = source == null ? 0 : source.getInt("nextId", 0);
        if (recipe == null || recipe.getInt("type", 0) != ItemConfig.TYPE_RECIPE
                || world.data.item(next) == null) {
            client.alert(NO_ITEM);
            return;
        }
        int[] materials = new int[0];
        for (JsonValue fuse : ShopArea.rows(world.data, "itemFuses")) {
            if (fuse.getInt("finalItemId", 0) == next && fuse.get("materials") != null) {
                materials = fuse.get("materials").asIntArray();
            }
        }
        int missing = 0;
        for (int i = 0; i + 1 < materials.length; i += 2) {
            missing += materials[i] == from ? 0 : Math.max(0, materials[i + 1] - actor.bag.count(materials[i]));
        }
        JsonValue costs = world.data.table("forgeCosts");
        if (missing > 0 && (costs == null || PlayerArea.VIP < costs.getInt("materialVip", 0))) {
            client.alert("Недостаточно материалов");
            return;
        }
        int gold = protect && costs != null ? costs.getInt("forgeProtectGold", 0) : 0;
        gold += missing > 0 ? missing * costs.getInt("materialGold", 0) : 0;
        if (actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.gold -= gold;
        actor.bag.take(blueprintPos, blueprint.itemId, 1);
        if (onWorn) {
            Bag.Stack forged = new Bag.Stack(next, 1);
            forged.level = target.level;
            forged.effects = target.effects;
            worn(actor).slots.put(slot, forged);
        } else if (!BagArea.give(world.data, actor, next, 1)) {
            BagArea.give(world.data, actor, blueprint.itemId, 1);
            client.alert(BagArea.BAG_FULL);
            return;
        }
        for (int i = 0; i + 1 < materials.length; i += 2) {
            if (materials[i] != from) {
                actor.bag.takeAny(materials[i], Math.min(materials[i + 1], actor.bag.count(materials[i])));
            }
        }
        sendChanged(client, true);
    }

    /**
     * gem, all: two of the gem make one of its next rank, for the gems table's silver a pair;
     * once, or for every pair in the bag.
     */
    private void combineGem(Client client, ByteReader in) {
        int gemId = in.readInt();
        boolean all = in.readInt() == 1;
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        JsonValue item = world.data.item(gemId);
        JsonValue gem = ShopArea.row(world.data, "gems", gemId);
        int next = item == null ? 0 : item.getInt("nextId", 0);
        int pairs = actor.bag.count(gemId) / 2;
        if (pairs < 1 || world.data.item(next) == null) {
            client.alert(NO_ITEM);
            return;
        }
        int done = 0;
        int cost = gem == null ? 0 : gem.getInt("combineCost", 0);
        while (done < (all ? pairs : 1) && actor.silver >= cost) {
            actor.bag.takeAny(gemId, 2);
            if (!BagArea.give(world.data, actor, next, 1)) {
                BagArea.give(world.data, actor, gemId, 2);
                break;
            }
            actor.silver -= cost;
            done++;
        }
        if (done == 0) {
            client.alert(NO_SILVER);
            return;
        }
        BagArea.sendBagAndGold(world.data, client);
    }
}
