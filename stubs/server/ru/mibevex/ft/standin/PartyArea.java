package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.HireRoleRequest;
import ru.mibevex.ft.adapters.net.codec.InheritRequest;
import ru.mibevex.ft.adapters.net.codec.PartnerPositionRequest;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoMessage;
import ru.mibevex.ft.adapters.net.codec.PotentialTrainRequest;
import ru.mibevex.ft.adapters.net.codec.SlayerPromotionRequest;
import ru.mibevex.ft.adapters.net.codec.TrainAttributeRequest;
import ru.mibevex.ft.adapters.net.codec.TrainingResultDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.ElementPlan;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.PotentialPlan;

/**
 * The party beside the hero: mages hired (1209: in the tavern, mode 1, for the silver and tickets
 * of the tavernOffers card the shelf shows at the hero's level, at the card's level; from the hall
 * of fame, mode 2, at its famousMages row's level, fame and items) join on the bench and travel in
 * the partner list (306) as {@link #writeMates} writes them; a partner's place in the formation
 * (1101); the hero's or a mage's training (311: a result PartnerArea keeps or drops, at the recast
 * table's price); potential (337: silver gives 1 to 20 %, the fruit 303 gives 20 to 40 %); a mage's
 * promotion to the next role of the promotions table (338) and the inheritance of one mage's level
 * by another with an inheritance card (326), after which the giving mage leaves the party.
 */
final class PartyArea implements Area {

    static final int SELF_ROLES = 8;
    static final int BENCH = -1;
    static final int TAVERN = 1;
    static final int FRUIT = 303;
    static final String NO_SILVER = "Недостаточно серебра";
    static final String NO_MAGE = "Такого мага нет";
    static final String HIRED = "Этот маг уже в отряде";

    /** A hired mage. */
    static final class Mate {
        int roleId;
        String name;
        int job;
        int rank;
        int level = 1;
        long exp;
        int position = BENCH;
        int recast;
        int recastSilver;
        /** The last training result not yet kept or dropped (int, dex, mnd; null for none), and the kept ones. */
        int[] training;
        final int[] trained = new int[3];
        /** The magic stones by slot (MagicArea); null until used. */
        MagicArea.Stone[] skills;
        /** The element levels (MagicArea). */
        final int[] elements = new int[ElementPlan.COUNT];

        Mate(JsonValue role) {
            become(role);
        }

        /** Takes the role's id, name, job and rank. */
        void become(JsonValue role) {
            roleId = role.getInt("role");
            name = role.getString("name", "");
            job = role.getInt("job", 0);
            rank = role.getInt("rank", 0);
        }

        /** Takes experience, levelling up past each level's need. */
        void gain(long more) {
            exp += more;
            while (exp >= Actor.levelUpExp(level)) {
                exp -= Actor.levelUpExp(level);
                level++;
            }
        }
    }

    private final World world;
    private final Random random = new Random();

    PartyArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(HireRoleRequest.PROTOCOL_ID, this::hire);
        handlers.on(PartnerPositionRequest.PROTOCOL_ID, this::position);
        handlers.on(TrainAttributeRequest.PROTOCOL_ID, this::train);
        handlers.on(PotentialTrainRequest.PROTOCOL_ID, this::potential);
        handlers.on(SlayerPromotionRequest.PROTOCOL_ID, this::promote);
        handlers.on(InheritRequest.PROTOCOL_ID, this::inherit);
    }

    static List<Mate> mates(Actor actor) {
        if (actor.mates == null) {
            actor.mates = new ArrayList<>();
        }
        return actor.mates;
    }

    static Mate mate(Actor actor, int roleId) {
        for (Mate mate : mates(actor)) {
            if (mate.roleId == roleId) {
                return mate;
            }
        }
        return null;
    }

    /** The hired mages, each as PartnerCodec reads a partner: its fight power, its role's name, job and rank. */
    static void writeMates(ByteWriter out, GameData data, Actor actor) {
        for (Mate mate : mates(actor)) {
            out.writeLong(BattleArea.power(data, mate))
                    .writeInt(mate.roleId).writeUTF(mate.name);
            out.writeInt(mate.roleId).writeInt(mate.job).writeByte(mate.rank).writeInt(0);
            out.writeShort(mate.level).writeLong(mate.exp).writeLong(Actor.levelUpExp(mate.level));
            out.writeByte(mate.position);
            PlayerArea.writeAttributes(out, mate.roleId, mate.job, mate.level, mate.trained, new Bag(-1, 0));
            // no equipment, the elements and magic stones (MagicArea), no talents; int/dex/mnd recast
            // (kept training), no specials
            out.writeByte(0);
            MagicArea.writeElements(out, mate.elements);
            MagicArea.writeSkills(out, mate.skills);
            out.writeByte(0);
            out.writeInt(mate.trained[0]).writeInt(mate.trained[1]).writeInt(mate.trained[2]).writeInt(0).writeByte(0);
            // up-continue (3: a training result not yet kept or dropped) and its int/dex/mnd, potential,
            // baonu, silver trainings, fuses, base stats
            out.writeInt(mate.training == null ? 0 : 3);
            for (int added : mate.training == null ? new int[3] : mate.training) {
                out.writeInt(added);
            }
            out.writeInt(mate.recast).writeByte(0).writeInt(mate.recastSilver).writeInt(0);
            for (int i = 0; i < 7; i++) {
                out.writeInt(0);
            }
        }
    }

    /** mode (1 tavern, 2 hall of fame), mage: a role of the game data that is no hero's own. */
    private void hire(Client client, ByteReader in) {
        int mode = in.readInt();
        int mageId = in.readInt();
        Actor actor = client.actor;
        JsonValue role = world.data.row("roles", "role", mageId);
        if (mageId < SELF_ROLES || role == null) {
            client.alert(NO_MAGE);
            return;
        }
        if (mate(actor, mageId) != null) {
            client.alert(HIRED);
            return;
        }
        Mate mate = new Mate(role);
        if (mode == TAVERN) {
            // The card of the shelf's row for the hero's level: its silver and tickets, a mage at its level.
            JsonValue offer = offer(world.data, mageId, actor.level);
            int silver = offer == null ? 0 : offer.getInt("silver", 0);
            int type = offer == null ? -1 : offer.getInt("pointType", 0) - PlayerInfoMessage.FIRST_TICKET_TYPE;
            int points = type < 0 || type >= actor.innTickets.length ? 0 : offer.getInt("points", 0);
            if (actor.silver < silver) {
                client.alert(NO_SILVER);
                return;
            }
            if (points > 0 && actor.innTickets[type] < points) {
                client.alert("Не хватает очков найма ("
                        + InnPlan.ticketColor(type + PlayerInfoMessage.FIRST_TICKET_TYPE) + ")");
                return;
            }
            actor.silver -= silver;
            if (points > 0) {
                actor.innTickets[type] -= points;
            }
            mate.level = offer == null ? mate.level : Math.max(1, offer.getInt("level", 1));
            PlayerArea.sendPlayerInfo(client);
        } else {
            // The hall of fame's row: the hero's level and fame, and its items given up.
            JsonValue famous = world.data.row("famousMages", "mage", mageId);
            int itemNum = famous == null ? 0 : famous.getInt("itemNum", 0);
            BagArea.bags(world.data, actor);
            if (famous == null || actor.level < famous.getInt("limitLevel", 0)
                    || actor.fame < famous.getInt("fame", 0)
                    || itemNum > 0 && !actor.bag.takeAny(famous.getInt("itemId", 0), itemNum)) {
                client.alert(NO_MAGE);
                return;
            }
            BagArea.sendBag(world.data, client, actor.bag);
        }
        mates(actor).add(mate);
        PlayerArea.sendPartners(client);
        if (mode == TAVERN) {
            InnArea.sendShelf(world.data, client);
        }
    }

    /**
     * The mage's tavern offer on the row the tavern's shelf opens at for the hero's level
     * ({@link InnPlan#step}); below the first row, the mage's first offer.
     */
    static JsonValue offer(GameData data, int mageId, int level) {
        JsonValue found = null;
        for (JsonValue offer : ShopArea.rows(data, "tavernOffers")) {
            if (offer.getInt("mage", 0) == mageId
                    && (found == null || offer.getInt("level", 0) == InnPlan.step(level))) {
                found = offer;
            }
        }
        return found;
    }

    /** role (u8), position (i8: -1 the bench). */
    private void position(Client client, ByteReader in) {
        int roleId = in.readUnsignedByte();
        int position = in.readByte();
        Actor actor = client.actor;
        if (roleId == actor.roleId) {
            actor.formation = position;
        } else {
            Mate mate = mate(actor, roleId);
            if (mate != null) {
                mate.position = position;
            }
        }
        PlayerArea.sendPartners(client);
    }

    /**
     * role (the hero or a mage), mode: the recast table's price and VIP level; int, dex and mnd each
     * change by -5 to +10. The roll goes out as the role's pending result in the partner list, where
     * the training window finds it again, and as the TrainingResult.
     */
    private void train(Client client, ByteReader in) {
        int roleId = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        Mate mate = mate(actor, roleId);
        if (mate == null && roleId != actor.roleId) {
            client.alert(NO_MAGE);
            return;
        }
        JsonValue price = world.data.row("recast", "mode", mode);
        int silver = price == null ? 0 : price.getInt("silver", 0);
        int gold = price == null ? 0 : price.getInt("gold", 0);
        if (price != null && PlayerArea.VIP < price.getInt("vip", 0)) {
            client.alert("Режим доступен с VIP " + price.getInt("vip", 0));
            return;
        }
        if (actor.silver < silver || actor.gold < gold) {
            client.alert(actor.silver < silver ? NO_SILVER : BagArea.NO_GOLD);
            return;
        }
        actor.silver -= silver;
        actor.gold -= gold;
        int[] training = {random.nextInt(16) - 5, random.nextInt(16) - 5, random.nextInt(16) - 5};
        if (mate == null) {
            actor.training = training;
        } else {
            mate.training = training;
        }
        PlayerArea.sendPlayerInfo(client);
        PlayerArea.sendPartners(client);
        // role, then dex, mnd, int as TrainingResultDecoder reads them
        client.send(TrainingResultDecoder.PROTOCOL_ID, new ByteWriter().writeByte(roleId)
                .writeShort(training[1]).writeShort(training[2]).writeShort(training[0]));
    }

    /** role, item (0 or the fruit), mode: the potential (points of 0.01 %) is rolled anew. */
    private void potential(Client client, ByteReader in) {
        int roleId = in.readInt();
        in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        Mate mate = mate(actor, roleId);
        if (mate == null && roleId != actor.roleId) {
            client.alert(NO_MAGE);
            return;
        }
        int count = mate == null ? actor.recastSilver : mate.recastSilver;
        JsonValue costs = world.data.table("potentialCosts");
        long silver = PotentialPlan.silverCost(costs == null ? 0 : costs.getInt("silver", 0), count);
        int points;
        if (mode == 0) {
            if (actor.silver < silver) {
                client.alert(NO_SILVER);
                return;
            }
            actor.silver -= silver;
            points = 100 + random.nextInt(1901);
            count++;
            PlayerArea.sendPlayerInfo(client);
        } else {
            BagArea.bags(world.data, actor);
            if (!actor.bag.takeAny(FRUIT, 1)) {
                client.alert("Нет плода потенциала");
                return;
            }
            points = random.nextInt(20) == 0 ? 4_500 : 2_000 + random.nextInt(2001);
            BagArea.sendBag(world.data, client, actor.bag);
        }
        if (mate == null) {
            actor.recast = points;
            actor.recastSilver = count;
        } else {
            mate.recast = points;
            mate.recastSilver = count;
        }
        PlayerArea.sendPartners(client);
    }

    /** role: the mage becomes the next role of its promotions row, at its level and item price. */
    private void promote(Client client, ByteReader in) {
        int roleId = in.readInt();
        Actor actor = client.actor;
        Mate mate = mate(actor, roleId);
        JsonValue row = world.data.row("promotions", "role", roleId);
        JsonValue next = row == null ? null : world.data.row("roles", "role", row.getInt("next", -1));
        if (mate == null || next == null) {
            client.alert("Повышение недоступно");
            return;
        }
        if (mate.level < row.getInt("limitLevel", 0)) {
            client.alert("Нужен " + row.getInt("limitLevel", 0) + " уровень");
            return;
        }
        int itemId = row.getInt("itemId", 0);
        int itemNum = row.getInt("itemNum", 0);
        BagArea.bags(world.data, actor);
        if (itemNum > 0 && !actor.bag.takeAny(itemId, itemNum)) {
            client.alert("Недостаточно предметов");
            return;
        }
        mate.become(next);
        BagArea.sendBag(world.data, client, actor.bag);
        PlayerArea.sendPartners(client);
    }

    /**
     * recipient, donor, card's bag position: with an inheritance card used up, the recipient takes
     * the card's share (its dropListId, in %) of the donor's experience, when that is more than its
     * own, and the donor leaves the party.
     */
    private void inherit(Client client, ByteReader in) {
        int recipientId = in.readInt();
        int donorId = in.readInt();
        int position = in.readInt();
        Actor actor = client.actor;
        Mate recipient = mate(actor, recipientId);
        Mate donor = mate(actor, donorId);
        BagArea.bags(world.data, actor);
        Bag.Stack card = actor.bag.slots.get(position);
        JsonValue item = card == null ? null : world.data.item(card.itemId);
        if (recipient == null || donor == null || recipient == donor || item == null
                || item.getInt("type", 0) != ItemConfig.TYPE_CARD
                || item.getInt("subType", 0) != ItemConfig.SUBTYPE_INHERIT) {
            client.alert("Наследование недоступно");
            return;
        }
        actor.bag.take(position, card.itemId, 1);
        long given = experience(donor) * item.getInt("dropListId", 0) / 100;
        if (given > experience(recipient)) {
            recipient.level = 1;
            recipient.exp = 0;
            recipient.gain(given);
        }
        mates(actor).remove(donor);
        BagArea.sendBag(world.data, client, actor.bag);
        PlayerArea.sendPartners(client);
    }

    /** A mage's experience over all its levels. */
    private static long experience(Mate mate) {
        long exp = mate.exp;
        for (int level = 1; level < mate.level; level++) {
            exp += Actor.levelUpExp(level);
        }
        return exp;
    }
}
