package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.BossActionRequest;
import ru.mibevex.ft.adapters.net.codec.BossInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.BossMapInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.BossMyInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.BossBoard;

/**
 * The world boss (2100..2103): the game data's first boss row, on its map, with {@link #MAX_HP}
 * health shared by everyone. A strike takes {@link #DAMAGE} a level (each boost adds the game
 * data's bossCosts.excitePercent) and is followed by a {@link #COOLDOWN_MS} rest, which gold ends
 * at once; the damage ranking is everyone who struck. Leaving takes the character back to the
 * first map.
 */
final class BossArea implements Area {

    static final int ATTACK = 0, CLEAR_COOLDOWN = 1, BOOST = 2, EXIT = 3;
    static final long MAX_HP = 1_000_000;
    static final int DAMAGE = 1_000;
    static final int COOLDOWN_MS = 30_000;
    static final String DEAD = "Босс уже повержен";

    /** A character's part in the fight. */
    static final class Striker {
        long damage;
        long readyAt;
        int upRatio;
    }

    private final World world;
    private long hp = MAX_HP;
    private final Map<Actor, Striker> strikers = new LinkedHashMap<>();

    BossArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(BossActionRequest.PROTOCOL_ID, this::action);
    }

    private JsonValue boss() {
        List<JsonValue> rows = ShopArea.rows(world.data, "boss");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The boss's map (to join), its level, and whether it still stands. */
    @Override
    public void enter(Client client) {
        JsonValue boss = boss();
        if (boss == null) {
            return;
        }
        client.send(BossMapInfoDecoder.PROTOCOL_ID, new ByteWriter().writeInt(boss.getInt("mapId", 0)).writeInt(1)
                .writeInt(hp > 0 ? 1 : 0).writeInt(hp > 0 ? 0 : 1).writeInt(strikers.size()));
        sendVitals(client);
        sendSelf(client);
    }

    /** On the boss's map: its health and ranking and the character's part, which the client dropped on leaving. */
    void arrived(Client client, int mapId) {
        JsonValue boss = boss();
        if (boss != null && boss.getInt("mapId", 0) == mapId) {
            sendVitals(client);
            sendSelf(client);
        }
    }

    /** The game data's boost and rest prices. */
    private JsonValue costs() {
        JsonValue costs = world.data.table("bossCosts");
        return costs == null ? new JsonValue(JsonValue.ValueType.object) : costs;
    }

    private Striker striker(Actor actor) {
        return strikers.computeIfAbsent(actor, key -> new Striker());
    }

    /** Health, the damage ranking, the best strike so far, the fifths of health fallen; no gifts. */
    private void sendVitals(Client client) {
        List<Map.Entry<Actor, Striker>> ranking = new ArrayList<>(strikers.entrySet());
        ranking.sort((a, b) -> Long.compare(b.getValue().damage, a.getValue().damage));
        ByteWriter out = new ByteWriter().writeLong(MAX_HP).writeLong(hp).writeInt(ranking.size());
        for (Map.Entry<Actor, Striker> row : ranking) {
            out.writeUTF(row.getKey().id).writeUTF(row.getKey().nick).writeLong(row.getValue().damage);
        }
        out.writeLong(ranking.isEmpty() ? 0 : ranking.get(0).getValue().damage);
        out.writeUTF(ranking.isEmpty() ? "" : ranking.get(0).getKey().nick);
        out.writeInt((int) ((MAX_HP - hp) / BossBoard.segment(MAX_HP))).writeInt(0).writeInt(0);
        client.send(BossInfoDecoder.PROTOCOL_ID, out);
    }

    /** The character's rest (1 resting, with the ms left), boost and damage. */
    private void sendSelf(Client client) {
        Striker striker = striker(client.actor);
        long left = Math.max(0, striker.readyAt - System.currentTimeMillis());
        client.send(BossMyInfoDecoder.PROTOCOL_ID, new ByteWriter().writeInt(left > 0 ? 1 : 0).writeInt((int) left)
                .writeInt(striker.upRatio).writeLong(striker.damage));
    }

    private void action(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        Striker striker = striker(actor);
        long now = System.currentTimeMillis();
        switch (mode) {
            case ATTACK -> {
                if (hp <= 0) {
                    client.alert(DEAD);
                } else if (now >= striker.readyAt) {
                    long damage = Math.min(hp, (long) DAMAGE * actor.level
                            * (100 + striker.upRatio * costs().getInt("excitePercent", 0)) / 100);
                    hp -= damage;
                    striker.damage += damage;
                    striker.readyAt = now + COOLDOWN_MS;
                    for (Client other : world.inWorld()) {
                        sendVitals(other);
                    }
                }
            }
            case CLEAR_COOLDOWN, BOOST -> {
                JsonValue costs = costs();
                int percent = costs.getInt("excitePercent", 0);
                int gold = costs.getInt(mode == BOOST ? "exciteGold" : "clearCooldownGold", 0);
                if (mode == BOOST && (percent <= 0 || striker.upRatio >= costs.getInt("exciteMax", 0) / percent)) {
                    // At the limit the client shows no price, and nothing is bought.
                } else if (actor.gold < gold) {
                    client.alert(BagArea.NO_GOLD);
                } else {
                    actor.gold -= gold;
                    if (mode == BOOST) {
                        striker.upRatio++;
                    } else {
                        striker.readyAt = 0;
                    }
                    PlayerArea.sendPlayerInfo(client);
                }
            }
            case EXIT -> client.send(MapInviteDecoder.PROTOCOL_ID,
                    new ByteWriter().writeInt(world.data.startMap().id).writeInt(0));
            default -> { }
        }
        sendSelf(client);
    }
}
