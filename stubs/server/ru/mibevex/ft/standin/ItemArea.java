package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.MoveItemRequest;
import ru.mibevex.ft.adapters.net.codec.RelicBagMoveRequest;
import ru.mibevex.ft.adapters.net.codec.RelicMergeRequest;
import ru.mibevex.ft.adapters.net.codec.RelicMergeResultDecoder;
import ru.mibevex.ft.adapters.net.codec.SellItemRequest;
import ru.mibevex.ft.adapters.net.codec.SplitStackRequest;
import ru.mibevex.ft.adapters.net.codec.UseItemRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.RelicBagPlan;
import ru.mibevex.ft.domain.service.RelicMergePlan;

/**
 * What a character does with its items: use (503), sell (508), move within or between the bag
 * and the store (506), split a stack (5629), put a relic into the relic bag or take it out (5502)
 * and merge two relics into the next tier (5500/5504). Each answer is the changed containers
 * (500) and, where money moved, the wallet (305).
 */
final class ItemArea implements Area {

    static final String NO_ITEM = "Этого предмета нет";
    static final String CANNOT_USE = "Этот предмет нельзя использовать";
    static final String NO_STONES = "Не хватает камней или кристаллов для слияния";
    /** The relic bag's container type in BagUpdate. */
    static final int TYPE_RELIC = 3;

    private final World world;
    private final Random random = new Random();

    ItemArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(UseItemRequest.PROTOCOL_ID, this::use);
        handlers.on(SellItemRequest.PROTOCOL_ID, this::sell);
        handlers.on(MoveItemRequest.PROTOCOL_ID, this::move);
        handlers.on(SplitStackRequest.PROTOCOL_ID, this::split);
        handlers.on(RelicBagMoveRequest.PROTOCOL_ID, this::relicMove);
        handlers.on(RelicMergeRequest.PROTOCOL_ID, this::relicMerge);
    }

    @Override
    public void enter(Client client) {
        BagArea.sendBag(world.data, client, relics(client.actor));
    }

    private Bag relics(Actor actor) {
        if (actor.relics == null) {
            actor.relics = new Bag(TYPE_RELIC, RelicBagPlan.SLOTS);
        }
        return actor.relics;
    }

    /**
     * position, item, count: the item's useEffect ({@code code:value[:x]#} parts) is applied and
     * the items are used up: 5 hatches the pet of that id, 37 gives gold, 41 element energy, 42
     * experience to the whole party, the hero and every mage. A skill fuse formula fuses its stones ({@link #fuse}). An
     * item with no effect the stand-in knows is refused.
     */
    private void use(Client client, ByteReader in) {
        int position = in.readInt();
        int itemId = in.readInt();
        int num = Math.max(1, in.readInt());
        Actor actor = client.actor;
        JsonValue item = world.data.item(itemId);
        if (item != null && item.getInt("type", 0) == ItemConfig.TYPE_RECIPE
                && item.getInt("subType", 0) == ItemConfig.SUBTYPE_SKILL_FUSE) {
            fuse(client, position, itemId, item);
            return;
        }
        String effect = item == null ? "" : item.getString("useEffect", "");
        if (effect.isEmpty() || !known(effect)) {
            client.alert(CANNOT_USE);
            return;
        }
        if (!BagArea.take(world.data, actor, position, itemId, num)) {
            client.alert(NO_ITEM);
            BagArea.sendBag(world.data, client, actor.bag);
            return;
        }
        boolean pets = false;
        for (int i = 0; i < num; i++) {
            for (String part : effect.split("#")) {
                String[] values = part.split(":");
                int code = Integer.parseInt(values[0].trim());
                int value = Integer.parseInt(values[1].trim());
                if (code == 5) {
                    pets |= PetArea.hatch(world.data, actor, value);
                } else if (code == ShopArea.MONEY_GOLD) {
                    actor.gold += value;
                } else if (code == 41) {
                    actor.energy += value;
                } else if (code == 42) {
                    BattleArea.reward(actor, value, 0, true);
                }
            }
        }
        BagArea.sendBag(world.data, client, actor.bag);
        if (effect.contains("41:") || effect.startsWith("37:") || effect.contains("#37:")) {
            PlayerArea.sendPlayerInfo(client);
        }
        if (effect.contains("42:")) {
            BattleArea.afterReward(world, client, false);
        }
        if (pets) {
            PetArea.sendPets(world.data, client);
        }
    }

    /**
     * A skill fuse formula used: its skillFuses row (the formula's dropListId) takes the row's stones
     * from the magic bag and its cost in crystals, and the final skill's stone goes into the magic bag.
     */
    private void fuse(Client client, int position, int itemId, JsonValue item) {
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        JsonValue recipe = ShopArea.row(world.data, "skillFuses", item.getInt("dropListId", 0));
        int[] stones = recipe == null || recipe.get("skills") == null ? new int[0] : recipe.get("skills").asIntArray();
        boolean ready = recipe != null && actor.crystal >= recipe.getInt("cost", 0);
        for (int stone : stones) {
            int needed = 0;
            for (int other : stones) {
                needed += other == stone ? 1 : 0;
            }
            ready &= actor.magic.count(stone) >= needed;
        }
        if (!ready) {
            client.alert(NO_STONES);
            return;
        }
        if (!BagArea.take(world.data, actor, position, itemId, 1)) {
            client.alert(NO_ITEM);
            BagArea.sendBag(world.data, client, actor.bag);
            return;
        }
        for (int stone : stones) {
            actor.magic.takeAny(stone, 1);
        }
        actor.magic.give(recipe.getInt("finalSkill", 0), 1, 1);
        actor.crystal -= recipe.getInt("cost", 0);
        BagArea.sendBag(world.data, client, actor.bag);
        BagArea.sendBag(world.data, client, actor.magic);
        PlayerArea.sendPlayerInfo(client);
    }

    /** Whether every part of a useEffect is one the stand-in applies. */
    private static boolean known(String effect) {
        for (String part : effect.split("#")) {
            String[] values = part.split(":");
            if (values.length < 2 || !(values[0].trim().equals("5") || values[0].trim().equals("37")
                    || values[0].trim().equals("41")
                    || values[0].trim().equals("42"))) {
                return false;
            }
        }
        return true;
    }

    /** position, item, count: sold for the item's price in silver each. */
    private void sell(Client client, ByteReader in) {
        int position = in.readInt();
        int itemId = in.readInt();
        int num = in.readInt();
        Actor actor = client.actor;
        JsonValue item = world.data.item(itemId);
        if (item == null || !BagArea.take(world.data, actor, position, itemId, num)) {
            client.alert(NO_ITEM);
        } else {
            actor.silver += (long) item.getInt("price", 0) * num;
        }
        BagArea.sendBagAndGold(world.data, client);
    }

    /**
     * from position, item, count, to position, from container, to container (0 bag, 1 store):
     * onto an empty cell, onto a stack of the same item, or swapped with what the cell holds; into
     * the other container the first free cell takes it when the given one is held.
     */
    private void move(Client client, ByteReader in) {
        int fromPosition = in.readInt();
        int itemId = in.readInt();
        int num = in.readInt();
        int toPosition = in.readInt();
        Bag from = container(client.actor, in.readUnsignedByte());
        Bag to = container(client.actor, in.readUnsignedByte());
        Bag.Stack stack = from == null ? null : from.slots.get(fromPosition);
        if (stack == null || to == null || stack.itemId != itemId || num <= 0 || num > stack.num
                || toPosition < 0 || toPosition >= to.size) {
            client.alert(NO_ITEM);
        } else if (from == to) {
            moveWithin(from, fromPosition, num, toPosition);
        } else {
            Bag.Stack there = to.slots.get(toPosition);
            if (there != null && there.itemId != itemId) {
                toPosition = to.free();
            }
            if (toPosition < 0) {
                client.alert(BagArea.BAG_FULL);
            } else {
                moveInto(from, fromPosition, num, to, toPosition);
            }
        }
        BagArea.sendBag(world.data, client, client.actor.bag);
        BagArea.sendBag(world.data, client, client.actor.store);
    }

    private void moveWithin(Bag bag, int fromPosition, int num, int toPosition) {
        Bag.Stack stack = bag.slots.get(fromPosition);
        Bag.Stack there = bag.slots.get(toPosition);
        if (fromPosition == toPosition) {
            return;
        }
        if (there != null && there.itemId != stack.itemId) {
            bag.slots.put(toPosition, stack);
            bag.slots.put(fromPosition, there);
        } else {
            moveInto(bag, fromPosition, num, bag, toPosition);
        }
    }

    /** Up to {@code num} of the stack onto the target cell (empty, or the same item up to its pile). */
    private void moveInto(Bag from, int fromPosition, int num, Bag to, int toPosition) {
        Bag.Stack stack = from.slots.get(fromPosition);
        Bag.Stack there = to.slots.get(toPosition);
        int put = there == null ? num
                : Math.min(num, Math.max(0, BagArea.pile(world.data, stack.itemId) - there.num));
        if (put <= 0) {
            return;
        }
        if (there == null) {
            to.slots.put(toPosition, new Bag.Stack(stack.itemId, put));
        } else {
            there.num += put;
        }
        from.take(fromPosition, stack.itemId, put);
    }

    /** position, item, the stack's count as the client saw it, count: the part goes to a free cell. */
    private void split(Client client, ByteReader in) {
        int position = in.readInt();
        int itemId = in.readInt();
        int expected = in.readInt();
        int num = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack stack = actor.bag.slots.get(position);
        int target = actor.bag.free();
        if (stack == null || stack.itemId != itemId || stack.num != expected || num <= 0 || num >= stack.num) {
            client.alert(NO_ITEM);
        } else if (target < 0) {
            client.alert(BagArea.BAG_FULL);
        } else {
            stack.num -= num;
            actor.bag.slots.put(target, new Bag.Stack(itemId, num));
        }
        BagArea.sendBag(world.data, client, actor.bag);
    }

    /** mode (0 into the relic bag, 1 out of it), position, item: the whole stack moves. */
    private void relicMove(Client client, ByteReader in) {
        int mode = in.readInt();
        int position = in.readInt();
        int itemId = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag relics = relics(actor);
        if (mode == RelicBagPlan.MODE_PUT) {
            Bag.Stack stack = actor.bag.slots.get(position);
            int slot = RelicBagPlan.slotOf(itemId);
            if (stack == null || stack.itemId != itemId || slot < 0) {
                client.alert(NO_ITEM);
            } else {
                int num = stack.num;
                actor.bag.take(position, itemId, num);
                Bag.Stack there = relics.slots.get(slot);
                if (there != null && there.itemId == itemId) {
                    there.num += num;
                } else if (there == null) {
                    relics.slots.put(slot, new Bag.Stack(itemId, num));
                } else {
                    // The family's cell holds another tier: that one goes back to the bag.
                    relics.slots.put(slot, new Bag.Stack(itemId, num));
                    BagArea.give(world.data, actor, there.itemId, there.num);
                }
            }
        } else {
            Map.Entry<Integer, Bag.Stack> held = find(relics, itemId);
            if (held == null || !BagArea.give(world.data, actor, itemId, held.getValue().num)) {
                client.alert(held == null ? NO_ITEM : BagArea.BAG_FULL);
            } else {
                relics.slots.remove(held.getKey());
            }
        }
        BagArea.sendBag(world.data, client, actor.bag);
        BagArea.sendBag(world.data, client, relics);
    }

    /**
     * relic, mode (2 silver, 3 gold, 4 a pile of gold): two copies of the relic are paid for at
     * RelicMergePlan's prices and rolled; success gives the next tier, breaking loses one copy.
     */
    private void relicMerge(Client client, ByteReader in) {
        int itemId = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        RelicMergePlan.Offer offer = RelicMergePlan.offer(mode);
        int tier = RelicBagPlan.tier(itemId);
        ByteWriter out = new ByteWriter();
        long silver = RelicMergePlan.silverCost(offer, RelicMergePlan.priceTier(itemId));
        long gold = RelicMergePlan.goldCost(offer, RelicMergePlan.priceTier(itemId));
        if (offer == null || tier < 1 || tier >= RelicBagPlan.MAX_TIER
                || actor.bag.count(itemId) < RelicMergePlan.COPIES_PER_TRY
                || actor.silver < silver || actor.gold < gold) {
            client.send(RelicMergeResultDecoder.PROTOCOL_ID, out.writeInt(1).writeInt(mode).writeInt(itemId)
                    .writeInt(0).writeInt(RelicMergePlan.OUTCOME_NOTHING));
            return;
        }
        actor.silver -= silver;
        actor.gold -= gold;
        int roll = random.nextInt(RelicMergePlan.ROLL_RANGE);
        int outcome = offer.outcome(roll);
        if (outcome == RelicMergePlan.OUTCOME_SUCCESS) {
            actor.bag.takeAny(itemId, RelicMergePlan.COPIES_PER_TRY);
            BagArea.give(world.data, actor, itemId + RelicBagPlan.TIER_STRIDE, 1);
        } else if (outcome == RelicMergePlan.OUTCOME_BROKEN) {
            actor.bag.takeAny(itemId, 1);
        }
        client.send(RelicMergeResultDecoder.PROTOCOL_ID, out.writeInt(0).writeInt(mode).writeInt(itemId)
                .writeInt(roll).writeInt(outcome));
        BagArea.sendBagAndGold(world.data, client);
    }

    private Bag container(Actor actor, int type) {
        BagArea.bags(world.data, actor);
        return type == Bag.TYPE_BAG ? actor.bag : type == Bag.TYPE_STORE ? actor.store : null;
    }

    private static Map.Entry<Integer, Bag.Stack> find(Bag bag, int itemId) {
        for (Map.Entry<Integer, Bag.Stack> entry : bag.slots.entrySet()) {
            if (entry.getValue().itemId == itemId) {
                return entry;
            }
        }
        return null;
    }
}
