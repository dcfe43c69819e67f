package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.HeFuRequest;
import ru.mibevex.ft.adapters.net.codec.HeFuStateDecoder;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanClaimRequest;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanDecoder;
import ru.mibevex.ft.adapters.net.codec.LongOpenListDecoder;
import ru.mibevex.ft.adapters.net.codec.LongOpenListRequest;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiClaimRequest;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiRequest;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiStateDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The timed events: the open-server level race (3606, pushed on entry and on a new level; the characters are placed
 * in the order they reach the window's condition, level 20, and the game data's levelAct tier whose places
 * (start..end) hold the character's place is claimed for its items), the spending hoard
 * (which screen: 3611; its state: 3609, tiers of the game data's expense; claimed with 3610) and
 * the server merge event (3612, the combineServer tiers); the race and the hoard reach a character as it
 * enters the world. Both count the gold the character has spent (Actor.goldSpent): a hoard tier reached
 * is claimed for its items, a merge tier reached is mailed. Each event runs for a week from the stand-in's start.
 */
final class EventArea implements Area {

    static final long WEEK_MS = 7 * 86_400_000L;
    /** LongOpenList's screen: 2 the hoard. */
    static final int SCREEN_HOARD = 2;
    static final int LOCKED = 0;
    static final int REACHED = 1;
    static final int CLAIMED = 2;
    /** The level race's condition, as its window reads it ("Условие: Ур. 20"). */
    static final int RACE_LEVEL = 20;

    private final World world;
    private final long started = System.currentTimeMillis();
    /** The characters' ids in the order they reached RACE_LEVEL: a character's place is its index + 1. */
    private final List<String> placed = new ArrayList<>();

    EventArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(LevelMadmanClaimRequest.PROTOCOL_ID, this::claimLevel);
        handlers.on(LongOpenListRequest.PROTOCOL_ID, (client, in) ->
                client.send(LongOpenListDecoder.PROTOCOL_ID, new ByteWriter().writeInt(1).writeInt(SCREEN_HOARD)));
        handlers.on(XiaoFeiRequest.PROTOCOL_ID, (client, in) -> sendHoard(client));
        handlers.on(XiaoFeiClaimRequest.PROTOCOL_ID, this::claimHoard);
        handlers.on(HeFuRequest.PROTOCOL_ID, (client, in) -> sendHeFu(client));
    }

    @Override
    public void enter(Client client) {
        sendLevelRace(client);
        sendHoard(client);
    }

    private Set<Integer> claimed(Actor actor) {
        if (actor.levelRace == null) {
            actor.levelRace = new HashSet<>();
        }
        return actor.levelRace;
    }

    /** The character's level, the race's end, the tier it may claim now (0 for none). */
    void sendLevelRace(Client client) {
        client.send(LevelMadmanDecoder.PROTOCOL_ID, new ByteWriter().writeInt(client.actor.level)
                .writeLong(started + WEEK_MS).writeInt(claimable(client.actor)));
    }

    /** The levelAct tier not yet claimed whose places hold the character's place, once it has reached RACE_LEVEL. */
    private int claimable(Actor actor) {
        if (actor.level < RACE_LEVEL) {
            return 0;
        }
        if (!placed.contains(actor.id)) {
            placed.add(actor.id);
        }
        int place = placed.indexOf(actor.id) + 1;
        for (JsonValue tier : ShopArea.rows(world.data, "levelAct")) {
            int no = tier.getInt("no", 0);
            if (place >= tier.getInt("start", 0) && place <= tier.getInt("end", 0) && !claimed(actor).contains(no)) {
                return no;
            }
        }
        return 0;
    }

    /** tier: its items go to the bag when it is the one due. */
    private void claimLevel(Client client, ByteReader in) {
        int no = in.readInt();
        Actor actor = client.actor;
        if (no == claimable(actor) && no > 0) {
            JsonValue tier = null;
            for (JsonValue row : ShopArea.rows(world.data, "levelAct")) {
                if (row.getInt("no", 0) == no) {
                    tier = row;
                }
            }
            int[] items = tier.get("items") == null ? new int[0] : tier.get("items").asIntArray();
            if (BagArea.giveAll(world.data, client, items)) {
                claimed(actor).add(no);
            }
        }
        sendLevelRace(client);
    }

    /** The hoard: its week, the time left, the gold spent, each tier locked, reached or claimed. */
    private void sendHoard(Client client) {
        long now = System.currentTimeMillis();
        Actor actor = client.actor;
        List<JsonValue> tiers = ShopArea.rows(world.data, "expense");
        ByteWriter out = new ByteWriter().writeLong(started).writeLong(started + WEEK_MS)
                .writeLong(Math.max(0, started + WEEK_MS - now)).writeInt((int) actor.goldSpent).writeInt(tiers.size());
        for (JsonValue tier : tiers) {
            int id = tier.getInt("id", 0);
            out.writeInt(id).writeInt(actor.hoardClaimed.contains(id) ? CLAIMED
                    : actor.goldSpent >= tier.getInt("totalExpense", 0) ? REACHED : LOCKED);
        }
        client.send(XiaoFeiStateDecoder.PROTOCOL_ID, out);
    }

    /** tier: a tier reached and not yet claimed gives its items. */
    private void claimHoard(Client client, ByteReader in) {
        int id = in.readInt();
        Actor actor = client.actor;
        JsonValue tier = ShopArea.row(world.data, "expense", id);
        if (tier != null && !actor.hoardClaimed.contains(id) && actor.goldSpent >= tier.getInt("totalExpense", 0)) {
            int[] items = tier.get("items") == null ? new int[0] : tier.get("items").asIntArray();
            if (BagArea.giveAll(world.data, client, items)) {
                actor.hoardClaimed.add(id);
            }
        }
        sendHoard(client);
    }

    /** The merge: the time left, the gold spent as coupons; a tier reached is mailed its items once. */
    private void sendHeFu(Client client) {
        Actor actor = client.actor;
        List<JsonValue> tiers = ShopArea.rows(world.data, "combineServer");
        ByteWriter out = new ByteWriter().writeLong(Math.max(0, started + WEEK_MS - System.currentTimeMillis()))
                .writeInt((int) actor.goldSpent).writeInt(tiers.size());
        for (JsonValue tier : tiers) {
            int id = tier.getInt("id", 0);
            int[] items = tier.get("items") == null ? new int[0] : tier.get("items").asIntArray();
            if (actor.goldSpent >= tier.getInt("totalCost", 0) && actor.mergeMailed.add(id) && items.length > 1) {
                world.area(MailArea.class).post(actor, "Слияние серверов", "Награда за порог "
                        + tier.getInt("totalCost", 0) + " купонов.", items[0], items[1]);
            }
            out.writeInt(id).writeInt(actor.mergeMailed.contains(id) ? REACHED : LOCKED);
        }
        client.send(HeFuStateDecoder.PROTOCOL_ID, out);
    }
}
