package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.AchievementRefreshDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Achievements (AchievementRefresh 3200): each row of the game data's {@code achievements} with
 * what it counts, the character's level ({@code actorLevel}) or monsters of one enemy id felled on the
 * locations ({@code enemy}, {@code kills}), sent as done (1) or not (0) when the character enters the
 * world and after each reward (BattleArea.afterReward).
 */
final class AchievementArea implements Area {

    private final World world;

    AchievementArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
    }

    @Override
    public void enter(Client client) {
        send(world.data, client);
    }

    static void send(GameData data, Client client) {
        Actor actor = client.actor;
        List<JsonValue> rows = ShopArea.rows(data, "achievements");
        ByteWriter out = new ByteWriter().writeInt(rows.size());
        for (JsonValue row : rows) {
            boolean done = row.has("actorLevel") ? actor.level >= row.getInt("actorLevel")
                    : row.has("enemy") && actor.kills.getOrDefault(row.getInt("enemy"), 0) >= row.getInt("kills", 0);
            out.writeInt(row.getInt("id")).writeInt(done ? 1 : 0);
        }
        client.send(AchievementRefreshDecoder.PROTOCOL_ID, out);
    }
}
