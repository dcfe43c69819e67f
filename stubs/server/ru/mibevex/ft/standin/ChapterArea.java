package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ChapterListDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Progress: the chapter list (1000), which opens the maps and the modules behind the HUD's icons.
 * Every map is open, and each module of the game data whose openLevel the character has reached (sent
 * again as a level is gained); the elite instances of a chapter open once its instances are cleared.
 */
final class ChapterArea implements Area {

    private final World world;

    ChapterArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
    }

    @Override
    public void enter(Client client) {
        send(world.data, client);
    }

    /** The list again, after the character's progress changed (BattleArea). */
    static void send(GameData data, Client client) {
        client.actor.modulesLevel = client.actor.level;
        List<Integer> maps = data.mapIds();
        ByteWriter out = new ByteWriter();
        out.writeInt(maps.size());
        for (int mapId : maps) {
            out.writeInt(mapId);
        }
        // every instance visible, the last one cleared (-1 none), then tower, max elite, max skill
        // instance
        int maxInstance = 0;
        for (int instance : data.ids("instances", "id")) {
            maxInstance = Math.max(maxInstance, instance);
        }
        out.writeInt(maxInstance).writeInt(client.actor.clearedInstance);
        out.writeInt(0).writeInt(maxElite(data, client.actor)).writeInt(0);
        // Module ids travel as bytes, at most 255 of them.
        List<Integer> modules = new ArrayList<>();
        for (JsonValue module : ShopArea.rows(data, "modules")) {
            int id = module.getInt("id", -1);
            if (id >= 0 && id <= 255 && modules.size() < 255 && client.actor.level >= openLevel(module)) {
                modules.add(id);
            }
        }
        out.writeByte(modules.size());
        for (int module : modules) {
            out.writeByte(module);
        }
        client.send(ChapterListDecoder.PROTOCOL_ID, out);
    }

    /**
     * The highest elite instance (class 1) open to the character: an elite instance opens once
     * every chapter instance (class 0) of its chapter is cleared; 0 for none.
     */
    static int maxElite(GameData data, Actor actor) {
        int max = 0;
        for (JsonValue elite : ShopArea.rows(data, "instances")) {
            boolean open = elite.getInt("class", 0) == 1;
            for (JsonValue row : ShopArea.rows(data, "instances")) {
                open &= row.getInt("class", 0) != 0 || row.getInt("chapter", 0) != elite.getInt("chapter", 0)
                        || row.getInt("id") <= actor.clearedInstance;
            }
            if (open) {
                max = Math.max(max, elite.getInt("id"));
            }
        }
        return max;
    }

    /** A module row's openLevel (a level as text); one that reads as no number opens at once. */
    private static int openLevel(JsonValue module) {
        try {
            return Integer.parseInt(module.getString("openLevel", "0").trim());
        } catch (NumberFormatException notANumber) {
            return 0;
        }
    }
}
