package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.SailContributeRequest;
import ru.mibevex.ft.adapters.net.codec.SailDepartRequest;
import ru.mibevex.ft.adapters.net.codec.SailStateRequest;
import ru.mibevex.ft.adapters.net.codec.SailTicketRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.NamaiNavigator;

/**
 * The guilds' ships to the western continent: the guilds build the server's one port, then each
 * its own ship, with materials their members hand in (5541: the game data's first two material
 * items, ten and five of each stage); a built ship takes its members for free and sells tickets
 * to characters outside any guild (5542: buying at the price its master sets, paid from the
 * buyer's silver; the discount and the day's limit too); the guilds the world starts with have
 * built the port and their ships.
 * Departing (5543) takes a ticket (members go free; a trip within Namai, the zone of the harbor
 * 32129, is free) to a location of the global maps. The state (5540) is the port, the asker's
 * guild's ship and the ships selling tickets. Refusals carry the client's SailText codes.
 */
final class SailArea implements Area {

    /** The game data's item type of materials. */
    static final int MATERIAL = 9;
    static final int PORT = 1;
    static final int SHIP = 2;
    static final int BUILT = 3;
    static final int MODE_BUY = 1;
    static final int MODE_PRICE = 2;
    static final int MODE_DISCOUNT = 3;
    static final int MODE_SALE_LIMIT = 4;
    static final int POSITIONS = 10;
    static final long MAX_PRICE = 3_000_000L;
    /**
     * SailText.contributionReward of a material's unit: at the ship contribution and the guild's development, at the
     * port reputation and fame (one value, the client's fame, under both names).
     */
    static final int SHIP_REWARD = 25;
    static final int PORT_REWARD = 1;
    /** SailText refusals. */
    static final int OK = 0;
    static final int NO_GUILD = 1;
    static final int NOT_BUILDING = 2;
    static final int NO_ROW = 3;
    static final int NO_RESOURCE = 4;
    static final int SOLD_OUT = 6;
    static final int NO_SILVER = 7;
    static final int NOT_MASTER = 8;
    static final int BAD_PRICE = 9;
    static final int NO_TICKET = 10;
    static final int NOT_OPEN = 13;
    static final int IN_GUILD = 15;

    /** One guild's ship. */
    static final class Ship {
        int stage = SHIP;
        final long[] hull;
        long price = 1_000;
        int discount;
        int limit = POSITIONS;
        int sold;
        long revenue;

        Ship(int rows) {
            hull = new long[rows];
        }
    }

    private final World world;
    private final Map<GuildArea.Guild, Ship> ships = new HashMap<>();
    private final List<Integer> materials = new ArrayList<>();
    /** The server's one port. */
    final long[] port;

    SailArea(World world) {
        this.world = world;
        for (JsonValue item : ShopArea.rows(world.data, "items")) {
            if (item.getInt("type", 0) == MATERIAL && materials.size() < 2) {
                materials.add(item.getInt("id"));
            }
        }
        port = new long[materials.size()];
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(SailStateRequest.PROTOCOL_ID, (client, in) -> sendState(client));
        handlers.on(SailContributeRequest.PROTOCOL_ID, this::contribute);
        handlers.on(SailTicketRequest.PROTOCOL_ID, this::tickets);
        handlers.on(SailDepartRequest.PROTOCOL_ID, this::depart);
        for (GuildArea.Guild guild : world.area(GuildArea.class).guilds()) {
            Ship ship = ship(guild);
            for (int row = 0; row < materials.size(); row++) {
                port[row] = need(row);
                ship.hull[row] = need(row);
            }
            ship.stage = BUILT;
        }
    }

    private Ship ship(GuildArea.Guild guild) {
        return guild == null ? null : ships.computeIfAbsent(guild, g -> new Ship(materials.size()));
    }

    /** The stage the state shows: PORT until the port is built, then the guild's ship's (SHIP outside any guild). */
    private int stage(Ship ship) {
        return percent(port) < 100 ? PORT : ship == null ? SHIP : ship.stage;
    }

    /** What a row of a stage needs: ten of the first material, five of the second. */
    private static long need(int row) {
        return row == 0 ? 10 : 5;
    }

    private static int percent(long[] rows) {
        long done = 0;
        long need = 0;
        for (int row = 0; row < rows.length; row++) {
            done += Math.min(rows[row], need(row));
            need += need(row);
        }
        return need == 0 ? 100 : (int) (100 * done / need);
    }

    private void sendState(Client client) {
        Actor actor = client.actor;
        GuildArea.Guild guild = actor.guild;
        Ship ship = ship(guild);
        ByteWriter out = new ByteWriter();
        out.writeInt(stage(ship)).writeInt(percent(port));
        writeRows(out, port);
        out.writeLong(actor.sailContribution).writeInt(0).writeInt(0);
        out.writeInt(ship == null ? 0 : percent(ship.hull));
        writeRows(out, ship == null ? null : ship.hull);
        out.writeInt(POSITIONS).writeInt(ship == null ? 0 : Math.max(0, ship.limit - ship.sold));
        out.writeInt(ship == null ? 0 : ship.sold).writeInt(ship == null ? 0 : ship.limit);
        out.writeLong(ship == null ? 0 : ship.revenue).writeLong(ship == null ? 0 : ship.price);
        // no sales listed
        out.writeInt(0);
        List<GuildArea.Guild> selling = new ArrayList<>();
        for (Map.Entry<GuildArea.Guild, Ship> entry : ships.entrySet()) {
            if (entry.getValue().stage == BUILT) {
                selling.add(entry.getKey());
            }
        }
        out.writeInt(selling.size());
        for (GuildArea.Guild seller : selling) {
            Ship sellerShip = ships.get(seller);
            out.writeInt(seller.number).writeUTF(seller.name).writeInt(seller.level)
                    .writeInt(Math.max(0, sellerShip.limit - sellerShip.sold)).writeLong(sellerShip.price);
        }
        out.writeInt(actor.sailTickets).writeInt(guild == null ? 0 : guild.number);
        out.writeInt(guild == null ? 0 : guild.level).writeByte(master(actor) ? 1 : 0);
        out.writeInt(selling.size());
        for (GuildArea.Guild seller : selling) {
            out.writeInt(seller.number).writeInt(seller.icon);
        }
        client.send(SailStateRequest.PROTOCOL_ID, out);
    }

    private void writeRows(ByteWriter out, long[] rows) {
        out.writeInt(rows == null ? 0 : rows.length);
        for (int row = 0; rows != null && row < rows.length; row++) {
            out.writeInt(materials.get(row)).writeLong(rows[row]).writeLong(need(row));
        }
    }

    private static boolean master(Actor actor) {
        GuildArea.Member member = actor.guild == null ? null : actor.guild.member(actor.id);
        return member != null && member.job == GuildArea.JOB_MASTER;
    }

    /** place (1 port, 2 ship), row, amount: materials of the bag handed in. */
    private void contribute(Client client, ByteReader in) {
        int place = in.readInt();
        int row = in.readInt();
        long amount = in.readLong();
        Actor actor = client.actor;
        Ship ship = ship(actor.guild);
        int status;
        if (ship == null) {
            status = NO_GUILD;
        } else if (place != stage(ship) || place == BUILT) {
            status = NOT_BUILDING;
        } else if (row < 0 || row >= materials.size() || amount < 1 || amount > Integer.MAX_VALUE) {
            status = NO_ROW;
        } else {
            BagArea.bags(world.data, actor);
            status = actor.bag.takeAny(materials.get(row), (int) amount) ? OK : NO_RESOURCE;
        }
        if (status == OK) {
            long[] rows = place == PORT ? port : ship.hull;
            rows[row] += amount;
            if (place == SHIP) {
                actor.sailContribution += SHIP_REWARD * amount;
                world.area(GuildArea.class).develop(actor.guild, (int) (SHIP_REWARD * amount));
            } else {
                actor.fame += (int) (PORT_REWARD * amount);
                FameArea.send(world, client);
            }
            if (place == SHIP && percent(rows) >= 100) {
                ship.stage = BUILT;
            }
            BagArea.sendBag(world.data, client, actor.bag);
        }
        client.send(SailContributeRequest.PROTOCOL_ID, new ByteWriter().writeInt(status).writeInt(place)
                .writeInt(row));
        sendState(client);
    }

    /** mode, guild (buying), value (price, discount or limit). */
    private void tickets(Client client, ByteReader in) {
        int mode = in.readInt();
        int guildNumber = in.readInt();
        long value = in.readLong();
        Actor actor = client.actor;
        int status = OK;
        if (mode == MODE_BUY) {
            Ship ship = null;
            for (GuildArea.Guild guild : world.area(GuildArea.class).guilds()) {
                ship = guild.number == guildNumber ? ships.get(guild) : ship;
            }
            if (actor.guild != null) {
                status = IN_GUILD;
            } else if (ship == null || ship.stage != BUILT || ship.sold >= ship.limit) {
                status = SOLD_OUT;
            } else if (actor.silver < ship.price) {
                status = NO_SILVER;
            } else {
                actor.silver -= ship.price;
                ship.sold++;
                ship.revenue += ship.price;
                actor.sailTickets++;
                PlayerArea.sendPlayerInfo(client);
            }
        } else {
            Ship ship = ship(actor.guild);
            if (ship == null || !master(actor)) {
                status = NOT_MASTER;
            } else if (mode == MODE_PRICE) {
                status = value < 1 || value > MAX_PRICE ? BAD_PRICE : OK;
                ship.price = status == OK ? value : ship.price;
            } else if (mode == MODE_DISCOUNT) {
                ship.discount = (int) Math.max(0, Math.min(100, value));
            } else if (mode == MODE_SALE_LIMIT) {
                ship.limit = (int) Math.max(0, Math.min(POSITIONS, value));
            }
        }
        client.send(SailTicketRequest.PROTOCOL_ID, new ByteWriter().writeInt(status).writeInt(mode).writeLong(value));
        sendState(client);
    }

    /**
     * target map: a location of the global maps; a ticket is used unless the guild's ship is built
     * or the trip stays within Namai.
     */
    private void depart(Client client, ByteReader in) {
        int target = in.readInt();
        Actor actor = client.actor;
        Ship ship = actor.guild == null ? null : ships.get(actor.guild);
        List<Integer> namai = world.data.zoneOf(NamaiNavigator.HARBOR);
        boolean free = ship != null && ship.stage == BUILT || namai.contains(actor.mapId) && namai.contains(target);
        int status;
        if (!world.data.location(target)) {
            status = NOT_OPEN;
        } else if (!free && actor.sailTickets < 1) {
            status = NO_TICKET;
        } else {
            status = OK;
            if (!free) {
                actor.sailTickets--;
            }
        }
        client.send(SailDepartRequest.PROTOCOL_ID, new ByteWriter().writeInt(status).writeInt(target));
        if (status == OK) {
            client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(target).writeInt(0));
        }
    }
}
