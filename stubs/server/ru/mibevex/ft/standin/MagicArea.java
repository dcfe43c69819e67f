package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.MagicDestroyRequest;
import ru.mibevex.ft.adapters.net.codec.MagicEquipRequest;
import ru.mibevex.ft.adapters.net.codec.MagicPositionInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelUpDecoder;
import ru.mibevex.ft.adapters.net.codec.MagicPositionLevelupRequest;
import ru.mibevex.ft.adapters.net.codec.MagicSwapRequest;
import ru.mibevex.ft.adapters.net.codec.MagicUnequipRequest;
import ru.mibevex.ft.adapters.net.codec.MagicUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.RuneInlayRequest;
import ru.mibevex.ft.adapters.net.codec.RuneRingUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.UpgradeElementRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.ElementPlan;
import ru.mibevex.ft.domain.service.MagicPricing;
import ru.mibevex.ft.domain.service.RuneRing;

/**
 * The hero's magic and elements: magic stones of the magic bag set into the four slots of the
 * partner a request names, the hero or a hired mage (314), taken out (315), swapped (316), raised a
 * level for the crystals MagicPricing.upgradeCost shows (322) and destroyed from the bag (323);
 * runes of the bag set into a slot's stone or taken out (332) and their rings raised for rune chips
 * at the game data's stateStone costs (333); the magic study nodes raised for the
 * magicPositionLevels silver (1701, answered with 1702 and pushed whole as 1700 on entry); and an
 * element of the partner a request names raised for element energy (319) at the client's
 * ElementPlan cost. Stones, runes and elements travel in the partner list (306) as
 * {@link #writeSkills} and {@link #writeElements} write them.
 */
final class MagicArea implements Area {

    static final int SLOTS = 4;
    static final String NO_STONE = "Камня нет";
    static final String NO_CRYSTALS = "Недостаточно кристаллов";
    static final String NO_ENERGY = "Недостаточно энергии стихий";
    static final String NO_SILVER = "Недостаточно серебра";
    static final String NO_CHIPS = "Недостаточно фишек";

    /** A stone in one of the hero's slots. */
    static final class Stone {
        final int skillId;
        int level = 1;
        int rune = -1;
        final int[] rings = new int[RuneRing.WIRE_ORDER.length];

        Stone(int skillId) {
            this.skillId = skillId;
        }
    }

    private final World world;

    MagicArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(MagicEquipRequest.PROTOCOL_ID, this::equip);
        handlers.on(MagicUnequipRequest.PROTOCOL_ID, this::unequip);
        handlers.on(MagicSwapRequest.PROTOCOL_ID, this::swap);
        handlers.on(MagicUpgradeRequest.PROTOCOL_ID, this::upgrade);
        handlers.on(MagicDestroyRequest.PROTOCOL_ID, this::destroy);
        handlers.on(RuneInlayRequest.PROTOCOL_ID, this::rune);
        handlers.on(RuneRingUpgradeRequest.PROTOCOL_ID, this::ring);
        handlers.on(MagicPositionLevelupRequest.PROTOCOL_ID, this::position);
        handlers.on(UpgradeElementRequest.PROTOCOL_ID, this::element);
    }

    @Override
    public void enter(Client client) {
        ByteWriter out = new ByteWriter().writeInt((int) client.actor.silver);
        Map<Integer, Integer> levels = positions(client.actor);
        out.writeInt(levels.size());
        for (Map.Entry<Integer, Integer> node : levels.entrySet()) {
            out.writeInt(node.getKey()).writeInt(node.getValue());
        }
        client.send(MagicPositionInfoDecoder.PROTOCOL_ID, out);
    }

    private static Stone[] skills(Actor actor) {
        if (actor.skills == null) {
            actor.skills = new Stone[SLOTS];
        }
        return actor.skills;
    }

    /** The stones of the partner a request names: a hired mage's, else the hero's. */
    private static Stone[] skills(Actor actor, int roleId) {
        PartyArea.Mate mate = PartyArea.mate(actor, roleId);
        if (mate == null) {
            return skills(actor);
        }
        if (mate.skills == null) {
            mate.skills = new Stone[SLOTS];
        }
        return mate.skills;
    }

    /** A partner's stones (null for none) in the partner list: count, then each as a magic bag item with its tail. */
    static void writeSkills(ByteWriter out, Stone[] skills) {
        int count = 0;
        for (int slot = 0; skills != null && slot < SLOTS; slot++) {
            count += skills[slot] == null ? 0 : 1;
        }
        out.writeByte(count);
        for (int slot = 0; skills != null && slot < SLOTS; slot++) {
            Stone stone = skills[slot];
            if (stone != null) {
                out.writeShort(slot).writeShort(1).writeInt(stone.skillId).writeByte(0).writeShort(stone.level);
                out.writeInt(stone.skillId).writeInt(0).writeInt(stone.rune);
                if (stone.rune != -1) {
                    for (int ring : stone.rings) {
                        out.writeInt(ring);
                    }
                }
            }
        }
    }

    /** A partner's nine elements (null for none) in the partner list: level, then star (none). */
    static void writeElements(ByteWriter out, int[] elements) {
        for (int i = 0; i < ElementPlan.COUNT; i++) {
            out.writeByte(elements == null ? 0 : elements[i]);
            out.writeByte(0);
        }
    }

    /** role (u8), magic bag position (u16), slot (u16): the stone keeps its level; a stone already there goes back to the bag. */
    private void equip(Client client, ByteReader in) {
        int role = in.readUnsignedByte();
        int position = in.readUnsignedShort();
        int slot = in.readUnsignedShort();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack stone = actor.magic.slots.get(position);
        Stone[] skills = skills(actor, role);
        if (stone == null || slot >= SLOTS) {
            client.alert(NO_STONE);
        } else {
            actor.magic.take(position, stone.itemId, 1);
            if (skills[slot] != null) {
                toBag(actor.magic, skills[slot]);
            }
            skills[slot] = new Stone(stone.itemId);
            skills[slot].level = Math.max(1, stone.level);
        }
        changed(client);
    }

    /** role (u8), slot (u16): the stone goes back to the magic bag at its level (its runes with it are lost). */
    private void unequip(Client client, ByteReader in) {
        int role = in.readUnsignedByte();
        int slot = in.readUnsignedShort();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Stone[] skills = skills(actor, role);
        if (slot >= SLOTS || skills[slot] == null) {
            client.alert(NO_STONE);
        } else if (!toBag(actor.magic, skills[slot])) {
            client.alert(BagArea.BAG_FULL);
        } else {
            skills[slot] = null;
        }
        changed(client);
    }

    /** Puts the stone into the first free cell of the magic bag at its level; false when none is free. */
    private static boolean toBag(Bag magic, Stone stone) {
        int position = magic.free();
        if (position < 0) {
            return false;
        }
        Bag.Stack stack = new Bag.Stack(stone.skillId, 1);
        stack.level = stone.level;
        magic.slots.put(position, stack);
        return true;
    }

    /** role (u8), from slot, to slot (u16). */
    private void swap(Client client, ByteReader in) {
        int role = in.readUnsignedByte();
        int from = in.readUnsignedShort();
        int to = in.readUnsignedShort();
        Stone[] skills = skills(client.actor, role);
        if (from < SLOTS && to < SLOTS) {
            Stone moved = skills[from];
            skills[from] = skills[to];
            skills[to] = moved;
        }
        PlayerArea.sendPartners(client);
    }

    /** role, slot: the stone rises a level (not past its partner's) for MagicPricing.upgradeCost crystals. */
    private void upgrade(Client client, ByteReader in) {
        int role = in.readInt();
        int slot = in.readInt();
        Actor actor = client.actor;
        PartyArea.Mate mate = PartyArea.mate(actor, role);
        Stone stone = slot >= 0 && slot < SLOTS ? skills(actor, role)[slot] : null;
        int price = stone == null ? 0 : MagicPricing.upgradeCost(stone.level, slot);
        if (stone == null || stone.level >= (mate == null ? actor.level : mate.level)) {
            client.alert(NO_STONE);
        } else if (actor.crystal < price) {
            client.alert(NO_CRYSTALS);
        } else {
            actor.crystal -= price;
            stone.level++;
            PlayerArea.sendPlayerInfo(client);
        }
        PlayerArea.sendPartners(client);
    }

    /** magic bag position: the stone is destroyed. */
    private void destroy(Client client, ByteReader in) {
        int position = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack stone = actor.magic.slots.get(position);
        if (stone != null) {
            actor.magic.take(position, stone.itemId, stone.num);
        }
        BagArea.sendBag(world.data, client, actor.magic);
    }

    /**
     * role, slot, 0, bag position, mode (0 set the rune of that bag cell, 1 take the slot's rune
     * back to the bag).
     */
    private void rune(Client client, ByteReader in) {
        int role = in.readInt();
        int slot = in.readInt();
        in.readInt();
        int position = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Stone stone = slot >= 0 && slot < SLOTS ? skills(actor, role)[slot] : null;
        if (stone == null) {
            client.alert(NO_STONE);
        } else if (mode == 0) {
            Bag.Stack stack = actor.bag.slots.get(position);
            JsonValue item = stack == null ? null : world.data.item(stack.itemId);
            if (item == null || item.getInt("type", 0) != ItemConfig.TYPE_RUNE || stone.rune != -1) {
                client.alert("Руну вставить нельзя");
            } else {
                actor.bag.take(position, stack.itemId, 1);
                stone.rune = stack.itemId;
                Arrays.fill(stone.rings, 0);
            }
        } else if (stone.rune != -1) {
            if (BagArea.give(world.data, actor, stone.rune, 1)) {
                stone.rune = -1;
            } else {
                client.alert(BagArea.BAG_FULL);
            }
        }
        BagArea.sendBag(world.data, client, actor.bag);
        PlayerArea.sendPartners(client);
    }

    /** role, slot, 0, ring position: the ring rises a level for the stateStone cost in rune chips. */
    private void ring(Client client, ByteReader in) {
        int role = in.readInt();
        int slot = in.readInt();
        in.readInt();
        int position = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Stone stone = slot >= 0 && slot < SLOTS ? skills(actor, role)[slot] : null;
        int wire = -1;
        for (int i = 0; i < RuneRing.WIRE_ORDER.length; i++) {
            if (RuneRing.WIRE_ORDER[i] == position) {
                wire = i;
            }
        }
        JsonValue cost = stone == null || wire < 0 ? null
                : world.data.row("stateStone", "level", RuneRing.realLevel(stone.rings[wire]) + 1);
        if (stone == null || stone.rune == -1 || cost == null) {
            client.alert("Кольцо руны поднять нельзя");
        } else if (!actor.bag.takeAny(RuneRing.CHIP_ITEM_ID, cost.getInt("cost", 0))) {
            client.alert(NO_CHIPS);
        } else {
            stone.rings[wire] += 10;
            BagArea.sendBag(world.data, client, actor.bag);
        }
        PlayerArea.sendPartners(client);
    }

    private static Map<Integer, Integer> positions(Actor actor) {
        if (actor.magicPositions == null) {
            actor.magicPositions = new LinkedHashMap<>();
        }
        return actor.magicPositions;
    }

    /** node: the next magicPositionLevels row, once the hero's level reaches it, for its silver. */
    private void position(Client client, ByteReader in) {
        int node = in.readInt();
        Actor actor = client.actor;
        int level = positions(actor).getOrDefault(node, 0);
        JsonValue next = world.data.row("magicPositionLevels", "level", level + 1);
        if (world.data.row("magicPositions", "node", node) == null || next == null
                || actor.level < next.getInt("actorLevel", 0)) {
            client.alert("Изучение недоступно");
            return;
        }
        if (actor.silver < next.getInt("cost", 0)) {
            client.alert(NO_SILVER);
            return;
        }
        actor.silver -= next.getInt("cost", 0);
        positions(actor).put(node, level + 1);
        client.send(MagicPositionLevelUpDecoder.PROTOCOL_ID, new ByteWriter().writeInt(node).writeInt(level + 1)
                .writeInt((int) actor.silver));
        PlayerArea.sendPlayerInfo(client);
    }

    /**
     * role, element (26..34): a level of that partner's element, a hired mage's or the hero's, for
     * the element energy ElementPlan.cost asks.
     */
    private void element(Client client, ByteReader in) {
        int role = in.readInt();
        int element = in.readInt();
        Actor actor = client.actor;
        int index = ElementPlan.index(element);
        if (actor.elements == null) {
            actor.elements = new int[ElementPlan.COUNT];
        }
        PartyArea.Mate mate = PartyArea.mate(actor, role);
        int[] elements = mate == null ? actor.elements : mate.elements;
        JsonValue config = world.data.row("elements", "id", element);
        JsonValue max = world.data.table("maxElementLevel");
        if (index < 0 || max != null && elements[index] >= max.asInt()) {
            client.alert("Стихию поднять нельзя");
            return;
        }
        long n = elements[index] + 1L;
        long price = n * n * (config == null ? 100 : config.getInt("cost", 0));
        if (actor.energy < price) {
            client.alert(NO_ENERGY);
            return;
        }
        actor.energy -= price;
        elements[index]++;
        PlayerArea.sendPlayerInfo(client);
        PlayerArea.sendPartners(client);
    }

    private void changed(Client client) {
        BagArea.sendBag(world.data, client, client.actor.magic);
        PlayerArea.sendPartners(client);
    }
}
