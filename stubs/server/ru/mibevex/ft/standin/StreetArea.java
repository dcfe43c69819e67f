package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.ProtectFinishRequest;
import ru.mibevex.ft.adapters.net.codec.ProtectInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.ProtectNextRequest;
import ru.mibevex.ft.adapters.net.codec.StreetAttackRequest;
import ru.mibevex.ft.adapters.net.codec.StreetEnterRequest;
import ru.mibevex.ft.adapters.net.codec.StreetInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.StreetLeaveRequest;
import ru.mibevex.ft.adapters.net.codec.StreetMyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.StreetViewFightRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ProtectReward;
import ru.mibevex.ft.domain.entity.ProtectStage;
import ru.mibevex.ft.domain.entity.StreetFight;
import ru.mibevex.ft.domain.service.ProtectPlan;

/**
 * The street's shops (the game data's street rows): a street's shops and who holds them (4400)
 * with one's own shop and fights (4405) on entering it (4401); an attack on a shop (4403) fought
 * as a battle against its holder, which takes a free or unprotected shop (a protected one only with
 * the card of effect {@link #CARD_EFFECT} spent, when the attack is forced); a fight shown again
 * (4406). Each side's fight log keeps the outcome as StreetFight counts it, a lost shop's what was
 * taken ({@link #taken}). Taking a shop starts its defence: fifteen waves in rounds of five (4502), each fought
 * on request (4501) or finished at once for 50 gold (4503), each paying what the client's board
 * shows it earned. Leaving the street (4402) needs no answer.
 */
final class StreetArea implements Area {

    static final int SAFE_MS = 5 * 60_000;
    static final int DEFENCE_MS = 30 * 60_000;
    static final int WAVES = 15;
    static final int FINISH_GOLD = 50;
    static final String PROTECTED = "Лавка под защитой";
    /** The game data enemy a free shop's guard is. */
    static final int GUARD = 7;
    /** The effect whose src is the card a forced attack on a protected shop spends (StreetScreen). */
    static final int CARD_EFFECT = 98;

    /** A shop (its street row's earning: count a minute, capLf per cent lost with it) and who holds it. */
    static final class Shop {
        final int streetId;
        final int shopId;
        final int count;
        final int capLf;
        Actor owner;
        long since;
        long safeUntil;

        Shop(JsonValue row) {
            this.streetId = row.getInt("streetId", 0);
            this.shopId = row.getInt("shopId", 0);
            this.count = row.getInt("count", 0);
            this.capLf = row.getInt("capLf", 0);
        }
    }

    /** One of a character's street fights. */
    static final class Fight {
        /** StreetFight's outcome: WON, ATTACK_FAILED, DEFENDED or LOST. */
        final int mode;
        final String rival;
        /** The rival as the battle draws him: a player's role, or the guard's game data enemy. */
        final int head;
        final boolean player;
        final int money;
        final long time;
        final int streetId;
        final int shopId;

        Fight(int mode, String rival, int head, boolean player, int money, long time, int streetId, int shopId) {
            this.mode = mode;
            this.rival = rival;
            this.head = head;
            this.player = player;
            this.money = money;
            this.time = time;
            this.streetId = streetId;
            this.shopId = shopId;
        }
    }

    /** A character's street: its fights and its shop's defence. */
    static final class Street {
        final List<Fight> fights = new ArrayList<>();
        int waves = -1;
        long defenceEnds;
    }

    private final World world;
    final Map<String, Shop> shops = new LinkedHashMap<>();

    StreetArea(World world) {
        this.world = world;
        JsonValue rows = world.data.table("street");
        for (JsonValue row = rows == null ? null : rows.child; row != null; row = row.next) {
            Shop shop = new Shop(row);
            // The first row of a street and shop is the one kept.
            shops.putIfAbsent(shop.streetId + ":" + shop.shopId, shop);
        }
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(StreetEnterRequest.PROTOCOL_ID, (client, in) -> enter(client, in.readInt()));
        // The client leaves the street screen and waits for nothing.
        handlers.on(StreetLeaveRequest.PROTOCOL_ID, (client, in) -> { });
        handlers.on(StreetAttackRequest.PROTOCOL_ID, this::attack);
        handlers.on(StreetViewFightRequest.PROTOCOL_ID, this::viewFight);
        handlers.on(ProtectNextRequest.PROTOCOL_ID, (client, in) -> wave(client, false));
        handlers.on(ProtectFinishRequest.PROTOCOL_ID, (client, in) -> wave(client, true));
    }

    private Street street(Actor actor) {
        if (actor.street == null) {
            actor.street = new Street();
        }
        return actor.street;
    }

    private void enter(Client client, int streetId) {
        long now = System.currentTimeMillis();
        List<Shop> rows = new ArrayList<>();
        for (Shop shop : shops.values()) {
            if (shop.streetId == streetId) {
                rows.add(shop);
            }
        }
        ByteWriter out = new ByteWriter().writeInt(streetId).writeInt(rows.size());
        for (Shop shop : rows) {
            Actor owner = shop.owner;
            out.writeInt(shop.shopId);
            out.writeUTF(owner == null ? "" : owner.id);
            out.writeUTF(owner == null ? "" : owner.nick);
            out.writeUTF(owner == null || owner.guild == null ? "" : owner.guild.name);
            out.writeInt(owner == null ? 0 : owner.roleId);
            out.writeInt(owner == null ? 0 : (int) (now - shop.since));
            out.writeInt((int) Math.max(0, shop.safeUntil - now));
        }
        client.send(StreetInfoDecoder.PROTOCOL_ID, out);
        sendMine(client);
    }

    /** The shop the character holds (-1 for none) and its last fights. */
    private void sendMine(Client client) {
        long now = System.currentTimeMillis();
        Shop mine = null;
        for (Shop shop : shops.values()) {
            if (shop.owner == client.actor) {
                mine = shop;
            }
        }
        Street street = street(client.actor);
        ByteWriter out = new ByteWriter();
        out.writeInt(mine == null ? -1 : mine.streetId).writeInt(mine == null ? -1 : mine.shopId);
        out.writeInt(mine == null ? 0 : (int) (now - mine.since));
        out.writeInt(mine == null ? 0 : (int) Math.max(0, mine.safeUntil - now));
        out.writeInt(street.fights.size());
        for (Fight fight : street.fights) {
            out.writeInt(fight.mode).writeUTF(fight.rival).writeInt(fight.money).writeLong(fight.time)
                    .writeInt(fight.streetId).writeInt(fight.shopId);
        }
        client.send(StreetMyInfoDecoder.PROTOCOL_ID, out);
    }

    /**
     * shop, force: the shop's holder is fought, the stronger side winning (BattleArea; a free
     * shop's guard is always beaten); a won
     * fight takes the shop, a protected shop refuses unless the attack is forced and a card is spent.
     */
    private void attack(Client client, ByteReader in) {
        int shopId = in.readInt();
        boolean force = in.readInt() != 0;
        Actor actor = client.actor;
        Shop shop = null;
        for (Shop candidate : shops.values()) {
            if (candidate.shopId == shopId) {
                shop = candidate;
            }
        }
        long now = System.currentTimeMillis();
        if (shop == null || shop.owner == actor) {
            return;
        }
        if (shop.safeUntil > now && !(force && spendCard(client))) {
            client.alert(PROTECTED);
            return;
        }
        Actor holder = shop.owner;
        boolean won = holder == null
                || BattleArea.beats(BattleArea.side(world.data, actor), BattleArea.side(world.data, holder));
        String rival = holder == null ? "Стражник" : holder.nick;
        int head = holder == null ? GUARD : holder.roleId;
        BattleArea.sendBattle(client, 0, BattleArea.field(world, client), rival, head, holder != null, won, 0, false, 0,
                new int[] {0, 0});
        street(actor).fights.add(0, new Fight(won ? StreetFight.WON : StreetFight.ATTACK_FAILED, rival, head,
                holder != null, 0, now, shop.streetId, shop.shopId));
        if (holder != null && !won) {
            street(holder).fights.add(0, new Fight(StreetFight.DEFENDED, actor.nick, actor.roleId, true, 0, now,
                    shop.streetId, shop.shopId));
        }
        if (won) {
            for (Shop held : shops.values()) {
                if (held.owner == actor) {
                    held.owner = null;
                }
            }
            if (holder != null) {
                street(holder).fights.add(0, new Fight(StreetFight.LOST, actor.nick, actor.roleId, true,
                        taken(shop, now), now, shop.streetId, shop.shopId));
            }
            shop.owner = actor;
            shop.since = now;
            shop.safeUntil = now + SAFE_MS;
            Street street = street(actor);
            street.waves = 0;
            street.defenceEnds = now + DEFENCE_MS;
            sendProtect(client);
            LimitArea.count(world, client, LimitArea.STREET_CAPTURE);
        }
        enter(client, shop.streetId);
    }

    /**
     * What the holder loses with its shop, as its loss log names it: the shop's capLf per cent of what it
     * earned held, its count a minute (as the holder's box shows).
     */
    private static int taken(Shop shop, long now) {
        return (int) (shop.count * (now - shop.since) / 60_000L * shop.capLf / 100);
    }

    /** Takes one card of {@link #CARD_EFFECT} from the bag; false when the bag holds none. */
    private boolean spendCard(Client client) {
        JsonValue effect = ShopArea.row(world.data, "effects", CARD_EFFECT);
        BagArea.bags(world.data, client.actor);
        if (effect == null || !client.actor.bag.takeAny(effect.getInt("src", 0), 1)) {
            return false;
        }
        BagArea.sendBag(world.data, client, client.actor.bag);
        return true;
    }

    private void viewFight(Client client, ByteReader in) {
        long time = in.readLong();
        for (Fight fight : street(client.actor).fights) {
            if (fight.time == time) {
                boolean won = fight.mode == StreetFight.WON || fight.mode == StreetFight.DEFENDED;
                BattleArea.sendBattle(client, 0, BattleArea.field(world, client), fight.rival, fight.head, fight.player,
                        won, 0, false, 0, new int[] {0, 0});
            }
        }
    }

    /**
     * The next wave of the defence, fought (a battle decided by the two sides' strength, a lost one
     * clearing nothing) or finished at once for gold; a wave cleared pays what it adds to the
     * earnings ({@link #earned}).
     */
    private void wave(Client client, boolean finish) {
        Actor actor = client.actor;
        Street street = street(actor);
        if (street.waves < 0 || street.waves >= WAVES || street.defenceEnds < System.currentTimeMillis()) {
            sendProtect(client);
            return;
        }
        ProtectReward before = earned(actor, street.waves);
        ProtectReward after = earned(actor, street.waves + 1);
        int silver = (int) (after.silver() - before.silver());
        if (finish) {
            if (actor.gold < FINISH_GOLD) {
                client.alert(BagArea.NO_GOLD);
                return;
            }
            actor.gold -= FINISH_GOLD;
            PlayerArea.sendPlayerInfo(client);
        } else {
            List<Integer> enemies = world.data.ids("enemies", "id");
            int enemy = enemies.isEmpty() ? 0 : enemies.get(0);
            boolean won = BattleArea.wins(world.data, actor, new int[] {enemy});
            BattleArea.sendBattle(client, 0, BattleArea.field(world, client), "Налётчик", enemy, false, won, 0, false,
                    won ? silver : 0, new int[] {0, 0});
            if (!won) {
                sendProtect(client);
                return;
            }
        }
        street.waves++;
        actor.silver += silver;
        actor.fame += after.fame() - before.fame();
        actor.crystal += after.crystal() - before.crystal();
        PlayerArea.sendPlayerInfo(client);
        FameArea.send(world, client);
        sendProtect(client);
    }

    /**
     * What the waves cleared have earned, as the client's board counts it (ProtectPlan.earned):
     * the protect fight (class 6) of the hero's level pays its silver a wave, and its proSend row
     * its share of silver, fame and crystals for each round of five done.
     */
    private ProtectReward earned(Actor actor, int waves) {
        JsonValue fight = null;
        for (JsonValue row : ShopArea.rows(world.data, "instances")) {
            if (row.getInt("class", 0) == 6 && row.getInt("classLv", 0) <= actor.level
                    && (fight == null || row.getInt("classLv", 0) >= fight.getInt("classLv", 0))) {
                fight = row;
            }
        }
        if (fight == null) {
            return ProtectReward.NONE;
        }
        JsonValue row = world.data.row("proSend", "level", fight.getInt("classLv", 0));
        ProtectStage stage = row == null ? ProtectStage.NONE : new ProtectStage(row.getInt("level", 0),
                row.getInt("silver", 0), row.getInt("crystal", 0), row.getInt("fame", 0),
                row.get("rewards") == null ? null : row.get("rewards").asIntArray());
        return ProtectPlan.earned(stage, fight.getInt("silver", 0), waves);
    }

    /** Round (from 1, -1 when there is no defence), waves cleared, seconds left. */
    private void sendProtect(Client client) {
        Street street = street(client.actor);
        long left = Math.max(0, street.defenceEnds - System.currentTimeMillis());
        ByteWriter out = new ByteWriter();
        if (street.waves < 0) {
            out.writeInt(-1);
        } else {
            out.writeInt(street.waves / 5 + 1).writeInt(street.waves).writeInt((int) (left / 1000));
        }
        client.send(ProtectInfoDecoder.PROTOCOL_ID, out);
    }
}
