package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.GrinderAttackDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderBoostDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderConsumeRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderDailyStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderDeathAckRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderFightViewRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderJoinRequest;
import ru.mibevex.ft.adapters.net.codec.GrinderPlayersDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderRankDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderScoreDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderTopDecoder;
import ru.mibevex.ft.adapters.net.codec.GrinderWaitDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.GrinderPlan;

/**
 * The grinder, a team fight on its own map: who may join today (4713, the two daily runs at 17:00
 * and 21:00 Moscow time; the stand-in lets everyone in), joining (4706: the map, the fighters
 * 4700, boosts 4703, score 4705, queue 4710 and the top lists 4704 with one's streak place 4711),
 * inspiring, healing or leaving (4703), getting up after a death (4707, back onto the map as one
 * who enters it), attacks on another fighter ({@link #attack}, from ThiefCatch) answered with 4701
 * and 4702 (and the top lists again after a kill), and a finished fight shown again (4708, as a
 * battle).
 */
final class GrinderArea implements Area {

    static final String CLOSED = "Мясорубка недоступна";
    static final int[] RUN_HOURS = {17, 21};
    static final long HP = MapFighter.HP;
    static final int PROTECT_MS = 10_000;
    static final int ROUND_MS = 3_600_000;
    /** Rows of each top list. */
    static final int TOP = 10;

    /** One fighter of the running round. */
    static final class Fighter extends MapFighter {
        int score;
        int killing;
        int kills;
        int dead;
        long protectUntil;
        int maxKilling;
        int inspire;
        int recover;

        Fighter(Actor actor, int team) {
            super(actor, team);
        }
    }

    private final World world;
    final Map<String, Fighter> fighters = new LinkedHashMap<>();
    private final List<MapFight> fights = new ArrayList<>();
    private final int[] scores = new int[2];
    private long roundEnds;

    GrinderArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GrinderDailyStateDecoder.PROTOCOL_ID, (client, in) -> sendDaily(client));
        handlers.on(GrinderJoinRequest.PROTOCOL_ID, this::join);
        handlers.on(GrinderConsumeRequest.PROTOCOL_ID, this::consume);
        handlers.on(GrinderDeathAckRequest.PROTOCOL_ID, this::deathSeen);
        handlers.on(GrinderFightViewRequest.PROTOCOL_ID, this::viewFight);
    }

    @Override
    public void left(Client client) {
        if (fighters.remove(client.actor.id) != null) {
            broadcastFighters();
        }
    }

    /** Today's two runs; every character may join (reason 0). */
    private void sendDaily(Client client) {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(World.MOSCOW);
        ByteWriter out = new ByteWriter().writeByte(1).writeLong(now);
        out.writeInt(today.getYear() * 10_000 + today.getMonthValue() * 100 + today.getDayOfMonth());
        out.writeLong(0).writeLong(0);
        out.writeByte(RUN_HOURS.length);
        for (int hour : RUN_HOURS) {
            long start = today.atTime(hour, 0).toEpochSecond(World.MOSCOW) * 1000;
            long end = start + ROUND_MS;
            out.writeLong(start).writeLong(end).writeByte(now < start ? 0 : now < end ? 1 : 2);
        }
        out.writeByte(1).writeByte(0);
        client.send(GrinderDailyStateDecoder.PROTOCOL_ID, out);
    }

    /** Into the smaller team, onto the grinder's map. */
    private void join(Client client, ByteReader in) {
        Actor actor = client.actor;
        if (world.data.map(GrinderPlan.MAP_ARENA) == null) {
            client.alert(CLOSED);
            return;
        }
        Fighter fighter = fighters.get(actor.id);
        if (fighter == null) {
            int blue = 0;
            for (Fighter other : fighters.values()) {
                blue += other.team == 0 ? 1 : 0;
            }
            fighter = new Fighter(actor, blue * 2 <= fighters.size() ? 0 : 1);
            fighter.protectUntil = System.currentTimeMillis() + PROTECT_MS;
            fighters.put(actor.id, fighter);
        }
        if (roundEnds < System.currentTimeMillis()) {
            roundEnds = System.currentTimeMillis() + ROUND_MS;
        }
        client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(GrinderPlan.MAP_ARENA).writeInt(0));
        client.send(GrinderWaitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(0));
        sendBoost(client, fighter);
        sendScore(client);
        broadcastFighters();
        broadcastTops();
    }

    /** mode: 0 inspires once, 2 ten times, 1 heals, -1 leaves the grinder; for the warCosts gold. */
    private void consume(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        Fighter fighter = fighters.get(actor.id);
        if (fighter == null) {
            return;
        }
        if (mode == -1) {
            fighters.remove(actor.id);
            fighter.sendBack(world, client);
            broadcastFighters();
            return;
        }
        JsonValue costs = world.data.table("warCosts");
        int price = costs == null ? 0 : costs.getInt(mode == 1 ? "healGold" : mode == 2 ? "inspireTenGold"
                : "inspireGold", 0);
        int max = costs == null ? 10 : costs.getInt("inspireMax", 10);
        if (actor.gold < price) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.gold -= price;
        if (mode == 1) {
            fighter.hp = HP;
            fighter.recover++;
        } else {
            fighter.inspire = Math.min(max, fighter.inspire + (mode == 2 ? 10 : 1));
        }
        PlayerArea.sendPlayerInfo(client);
        sendBoost(client, fighter);
        broadcastFighters();
    }

    /**
     * The death screen seen: back on one's feet, protected for a while, and back on the map where
     * the fighter fell, for himself and for the others there, as one who enters it (the clients
     * took the fallen off the map).
     */
    private void deathSeen(Client client, ByteReader in) {
        Fighter fighter = fighters.get(client.actor.id);
        if (fighter != null && fighter.hp <= 0) {
            fighter.hp = HP;
            fighter.protectUntil = System.currentTimeMillis() + PROTECT_MS;
            Actor actor = client.actor;
            world.area(MapArea.class).join(client, actor.mapId, actor.x, actor.y);
            broadcastFighters();
        }
    }

    private void viewFight(Client client, ByteReader in) {
        long id = in.readLong();
        for (MapFight fight : fights) {
            if (fight.id == id) {
                fight.replay(client, BattleArea.field(world, client));
            }
        }
    }

    /**
     * An attack of one fighter on another (of the other team, not protected): both strike, the
     * defender loses a third of its health, more for each inspiration of the attacker; a fighter
     * at 0 is dead and the other team scores.
     */
    void attack(Client client, String targetId) {
        Fighter attacker = fighters.get(client.actor.id);
        Fighter defender = fighters.get(targetId);
        long now = System.currentTimeMillis();
        if (attacker == null || defender == null || attacker.team == defender.team
                || defender.protectUntil > now || attacker.hp <= 0 || defender.hp <= 0) {
            return;
        }
        long toDefender = HP / 3 + HP / 20 * attacker.inspire;
        long toAttacker = HP / 5 + HP / 20 * defender.inspire;
        defender.hp = Math.max(0, defender.hp - toDefender);
        attacker.hp = Math.max(0, attacker.hp - toAttacker);
        byte[] strike = new ByteWriter().writeUTF(attacker.actor.id).writeUTF(defender.actor.id)
                .writeLong(toDefender).writeLong(toAttacker).toByteArray();
        byte[] result = new ByteWriter().writeUTF(attacker.actor.id).writeUTF(defender.actor.id)
                .writeInt(attacker.hp > 0 ? 1 : 0).writeInt(defender.hp > 0 ? 1 : 0).toByteArray();
        if (defender.hp == 0) {
            fell(defender, attacker);
        }
        if (attacker.hp == 0) {
            fell(attacker, defender);
        }
        fights.add(0, new MapFight(fights.size() + 1L, attacker.actor, defender.actor, defender.hp == 0));
        for (Client other : clients()) {
            other.send(GrinderAttackDecoder.PROTOCOL_ID, strike);
            other.send(GrinderAttackResultDecoder.PROTOCOL_ID, result);
            sendScore(other);
        }
        broadcastFighters();
        if (defender.hp == 0 || attacker.hp == 0) {
            broadcastTops();
        }
    }

    private void fell(Fighter dead, Fighter killer) {
        dead.dead++;
        dead.killing = 0;
        killer.kills++;
        killer.killing++;
        killer.maxKilling = Math.max(killer.maxKilling, killer.killing);
        killer.score += 10;
        scores[killer.team] += 10;
    }

    private void sendBoost(Client client, Fighter fighter) {
        client.send(GrinderBoostDecoder.PROTOCOL_ID, new ByteWriter().writeInt(fighter.inspire)
                .writeInt(fighter.recover));
    }

    /** Score: red, blue, total, the time left of the round and its last ten fights. */
    private void sendScore(Client client) {
        ByteWriter out = new ByteWriter();
        out.writeInt(scores[1]).writeInt(scores[0]).writeInt(scores[0] + scores[1]);
        out.writeInt((int) Math.max(0, roundEnds - System.currentTimeMillis()));
        MapFight.writeLast(out, fights);
        client.send(GrinderScoreDecoder.PROTOCOL_ID, out);
    }

    private void broadcastFighters() {
        long now = System.currentTimeMillis();
        ByteWriter out = new ByteWriter().writeInt(fighters.size());
        for (Fighter fighter : fighters.values()) {
            out.writeUTF(fighter.actor.id).writeUTF(fighter.actor.nick).writeInt(fighter.team);
            out.writeInt(fighter.score).writeInt(fighter.killing).writeInt(fighter.kills).writeInt(fighter.dead);
            out.writeInt((int) Math.max(0, fighter.protectUntil - now));
            out.writeLong(HP).writeLong(fighter.hp);
            out.writeInt(fighter.kills).writeInt(fighter.maxKilling);
        }
        byte[] body = out.toByteArray();
        for (Client client : clients()) {
            client.send(GrinderPlayersDecoder.PROTOCOL_ID, body);
        }
    }

    /**
     * The top lists of the round's fighters: the blue team's ten best by score, then the red
     * team's (score, kills, deaths, streak, morale as the honour of the fighters' list, level),
     * then the ten longest running streaks; to each fighter his own place in them (4711, 0 when he
     * is not in them).
     */
    private void broadcastTops() {
        List<Fighter> ranked = new ArrayList<>(fighters.values());
        ranked.sort((a, b) -> b.score - a.score);
        ByteWriter out = new ByteWriter();
        for (int team = 0; team < 2; team++) {
            List<Fighter> rows = new ArrayList<>();
            for (Fighter fighter : ranked) {
                if (fighter.team == team && rows.size() < TOP) {
                    rows.add(fighter);
                }
            }
            out.writeInt(rows.size());
            for (Fighter fighter : rows) {
                out.writeUTF(fighter.actor.id).writeUTF(fighter.actor.nick).writeInt(fighter.score);
                out.writeInt(fighter.kills).writeInt(fighter.dead).writeInt(fighter.killing);
                out.writeInt(fighter.kills).writeInt(fighter.actor.level);
            }
        }
        List<Fighter> streaks = new ArrayList<>();
        for (Fighter fighter : fighters.values()) {
            if (fighter.killing > 0) {
                streaks.add(fighter);
            }
        }
        streaks.sort((a, b) -> b.killing - a.killing);
        streaks = streaks.subList(0, Math.min(TOP, streaks.size()));
        out.writeInt(streaks.size());
        for (Fighter fighter : streaks) {
            out.writeUTF(fighter.actor.id).writeUTF(fighter.actor.nick).writeInt(fighter.killing);
        }
        byte[] body = out.toByteArray();
        for (Client client : clients()) {
            client.send(GrinderTopDecoder.PROTOCOL_ID, body);
            client.send(GrinderRankDecoder.PROTOCOL_ID,
                    new ByteWriter().writeInt(streaks.indexOf(fighters.get(client.actor.id)) + 1));
        }
    }

    private List<Client> clients() {
        List<Client> clients = new ArrayList<>();
        for (Fighter fighter : fighters.values()) {
            Client client = world.online(fighter.actor.id);
            if (client != null) {
                clients.add(client);
            }
        }
        return clients;
    }
}
