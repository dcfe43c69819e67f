package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.SettlementRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionRequirement;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiElderQuests;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.NamaiForgePlan;

/**
 * The Namai settlements: settling in one (5560, beside its elder, for 20 000 silver), the
 * merchant's exchange (5590 the offers: the game data's goods, each for a few Alvarez coins, and
 * the loot the settlement's elder asks for, exchanged for those coins at the elder's rate; 5591 a
 * trade of whole batches), and the forge (5592 the quote, 5593 the forging), which improves only
 * Namai equipment the hero wears: anything else is refused as not equipped.
 */
final class NamaiArea implements Area {

    static final int SETTLEMENT_SILVER = 20_000;
    static final int CATALOG = 5590;
    static final int TRADE = 5591;
    static final int PREVIEW = 5592;
    static final int DEVELOP = 5593;
    static final int PAY_COUNT = 3;
    /** Settlement results (SettlementText). */
    static final int SETTLED = 0;
    static final int NO_SILVER = 1;
    static final int NOT_NEAR = 2;
    /** Merchant statuses (NamaiShopUseCaseImpl.statusText). */
    static final int DONE = 0;
    static final int NO_OFFER = 3;
    static final int BAD_BATCHES = 4;
    static final int NO_PAYMENT = 5;
    static final int BAG_FULL = 6;
    /** Forge statuses (NamaiForgeUseCaseImpl). */
    static final int FORGED = 0;
    static final int NOT_EQUIPPED = 5;
    static final int NO_MATERIALS = 7;
    static final int MAX_LEVEL = 150;

    private final World world;

    NamaiArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(SettlementRequest.PROTOCOL_ID, this::settle);
        handlers.on(CATALOG, this::catalog);
        handlers.on(TRADE, this::trade);
        handlers.on(PREVIEW, this::preview);
        handlers.on(DEVELOP, this::develop);
    }

    /** map: the settlement of that map becomes the character's home. */
    private void settle(Client client, ByteReader in) {
        int mapId = in.readInt();
        Actor actor = client.actor;
        int result;
        long paid = 0;
        if (!NamaiElder.hasElder(mapId) || actor.mapId != mapId) {
            result = NOT_NEAR;
        } else if (actor.silver < SETTLEMENT_SILVER) {
            result = NO_SILVER;
        } else {
            actor.silver -= SETTLEMENT_SILVER;
            paid = SETTLEMENT_SILVER;
            actor.settlement = mapId;
            result = SETTLED;
            PlayerArea.sendPlayerInfo(client);
        }
        client.send(SettlementRequest.PROTOCOL_ID, new ByteWriter().writeByte(result).writeInt(mapId).writeLong(paid));
    }

    /**
     * The offers: each of the game data's goods for {@link #PAY_COUNT} Alvarez coins, then the
     * loot of the elder's quests on the map, as many as a quest wants, for its coins.
     */
    private List<int[]> offers(int mapId) {
        List<int[]> offers = new ArrayList<>();
        List<Integer> goods = ShopArea.goods(world.data);
        List<MissionInfo> quests = NamaiElderQuests.missions(mapId);
        for (int i = 0; i < goods.size() && offers.size() < 64 - quests.size(); i++) {
            offers.add(new int[] {i + 1, goods.get(i), 1, NamaiElderQuests.COIN, PAY_COUNT});
        }
        for (MissionInfo quest : quests) {
            MissionRequirement loot = quest.requirements().get(0);
            offers.add(new int[] {offers.size() + 1, NamaiElderQuests.COIN, NamaiElderQuests.COINS, loot.need(),
                    loot.total()});
        }
        return offers;
    }

    /** map (and with the guild's benefit asked, 1). */
    private void catalog(Client client, ByteReader in) {
        int mapId = in.readInt();
        List<int[]> offers = offers(mapId);
        ByteWriter out = new ByteWriter().writeByte(DONE).writeInt(mapId).writeShort(offers.size());
        for (int[] offer : offers) {
            for (int value : offer) {
                out.writeInt(value);
            }
        }
        client.send(CATALOG, out);
    }

    /** map, offer, batches, request id (and the benefit the client saw). */
    private void trade(Client client, ByteReader in) {
        int mapId = in.readInt();
        int offerId = in.readInt();
        int batches = in.readInt();
        String requestId = in.readUTF();
        Actor actor = client.actor;
        int[] offer = null;
        for (int[] candidate : offers(mapId)) {
            offer = candidate[0] == offerId ? candidate : offer;
        }
        int status;
        BagArea.bags(world.data, actor);
        if (offer == null) {
            status = NO_OFFER;
        } else if (batches < 1 || batches > 1000) {
            status = BAD_BATCHES;
        } else if (actor.bag.count(offer[3]) < offer[4] * batches) {
            status = NO_PAYMENT;
        } else if (!BagArea.give(world.data, actor, offer[1], offer[2] * batches)) {
            status = BAG_FULL;
        } else {
            actor.bag.takeAny(offer[3], offer[4] * batches);
            status = DONE;
            BagArea.sendBag(world.data, client, actor.bag);
        }
        client.send(TRADE, new ByteWriter().writeByte(status).writeUTF(requestId).writeInt(mapId)
                .writeInt(offerId).writeInt(batches));
    }

    /** The hero's worn piece of the target, if it is the Namai item the target names. */
    private Bag.Stack piece(Actor actor, int slot, int itemId) {
        Bag.Stack piece = EquipArea.worn(actor).slots.get(slot);
        return piece != null && piece.itemId == itemId && NamaiEquipment.isNamai(itemId) ? piece : null;
    }

    /**
     * A quote: one level more, the piece's own property (its equipEffect's first id) from its value
     * at the level to the next, for the materials of the client's plan at that level
     * ({@link NamaiForgePlan#required}: coins, hides, shells, hearts).
     */
    private void quote(ByteWriter out, int itemId, int level) {
        JsonValue item = world.data.item(itemId);
        out.writeInt(item.get("equipEffect").asIntArray()[0]).writeInt(value(item, level))
                .writeInt(value(item, level + 1)).writeInt(level + 1);
        Item piece = new Item(0, itemId, 1, 0, level, null, null, 0, null);
        for (int material = 0; material < 4; material++) {
            out.writeInt(NamaiForgePlan.required(piece, material));
        }
    }

    /**
     * The piece's property value at a level as the client reads it (NamaiEquipment.baseValue): the
     * anchor equipment of every ten levels from 90 to 140 (weapon of job j: 2026 + j + 4 * step;
     * slot s: 2108 + 100 * (s - 1) + step), each its value plus its incrent per level over 1,
     * and a straight line between them.
     */
    private int value(JsonValue item, int level) {
        level = Math.max(90, Math.min(140, level));
        int lower = 90 + (level - 90) / 10 * 10;
        long low = anchor(item, lower);
        return (int) (level == lower ? low : low + Math.floorDiv((anchor(item, lower + 10) - low) * (level - lower), 10));
    }

    private long anchor(JsonValue item, int level) {
        int step = (level - 90) / 10;
        int subType = item.getInt("subType", 0);
        JsonValue source = world.data.item(subType == 0 ? item.getInt("job", 0) + 2026 + step * 4
                : 2108 + (subType - 1) * 100 + step);
        return source.get("equipEffect").asIntArray()[1] + (long) (level - 1) * source.getInt("incrent", 0);
    }

    /** map, role, slot, item, level. */
    private void preview(Client client, ByteReader in) {
        int[] target = {in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        Bag.Stack piece = piece(client.actor, target[2], target[3]);
        boolean ok = piece != null && piece.level == target[4] && target[4] < MAX_LEVEL;
        ByteWriter out = new ByteWriter().writeByte(ok ? FORGED : NOT_EQUIPPED);
        for (int value : target) {
            out.writeInt(value);
        }
        if (ok) {
            quote(out, target[3], target[4]);
        } else {
            for (int i = 0; i < 8; i++) {
                out.writeInt(0);
            }
        }
        client.send(PREVIEW, out);
    }

    /**
     * Takes the quote's materials from the bag (NamaiForgePlan.materialId's items): all of them, or
     * none when one is short.
     */
    private static boolean materials(Actor actor, int itemId, int level) {
        Item piece = new Item(0, itemId, 1, 0, level, null, null, 0, null);
        for (int material = 0; material < 4; material++) {
            if (actor.bag.count(NamaiForgePlan.materialId(material)) < NamaiForgePlan.required(piece, material)) {
                return false;
            }
        }
        for (int material = 0; material < 4; material++) {
            actor.bag.takeAny(NamaiForgePlan.materialId(material), NamaiForgePlan.required(piece, material));
        }
        return true;
    }

    /**
     * map, role, slot, item, level, request id: the piece rises a level for the quote's materials
     * when it is still the piece quoted.
     */
    private void develop(Client client, ByteReader in) {
        int[] target = {in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        String requestId = in.readUTF();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack piece = piece(actor, target[2], target[3]);
        int status;
        if (piece == null || piece.level != target[4] || target[4] >= MAX_LEVEL) {
            status = NOT_EQUIPPED;
        } else if (!materials(actor, target[3], target[4])) {
            status = NO_MATERIALS;
        } else {
            piece.level++;
            status = FORGED;
            BagArea.sendBag(world.data, client, actor.bag);
            PlayerArea.sendPartners(client);
        }
        ByteWriter out = new ByteWriter().writeByte(status).writeUTF(requestId);
        for (int value : target) {
            out.writeInt(value);
        }
        if (status == FORGED) {
            quote(out, target[3], target[4]);
        } else {
            for (int i = 0; i < 8; i++) {
                out.writeInt(0);
            }
        }
        client.send(DEVELOP, out);
    }
}
