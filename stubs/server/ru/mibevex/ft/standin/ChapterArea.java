package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ChapterListDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Progress: the chapter list (1000), which opens the maps and the modules behind the HUD's icons.
 * Every map and every module of the game data is open; the elite instances of a chapter open once
 * its instances are cleared.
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
        send(world, client);
    }

    /** The list again, after the character's progress changed (BattleArea). */
    static void send(World world, Client client) {
        List<Integer> maps = world.data.mapIds();
        ByteWriter out = new ByteWriter();
        out.writeInt(maps.size());
        for (int mapId : maps) {
            out.writeInt(mapId);
        }
        // every instance visible, the last one cleared (-1 none), then tower, max elite, max skill
        // instance
        int maxInstance = 0;
        for (int instance : world.data.ids("instances", "id")) {
            maxInstance = Math.max(maxInstance, instance);
        }
        out.writeInt(maxInstance).writeInt(client.actor.clearedInstance);
        out.writeInt(0).writeInt(maxElite(world, client.actor)).writeInt(0);
        // Module ids travel as bytes, at most 255 of them.
        List<Integer> modules = new ArrayList<>();
        for (int module : world.data.moduleIds()) {
            if (module >= 0 && module <= 255 && modules.size() < 255) {
                modules.add(module);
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
    static int maxElite(World world, Actor actor) {
        int max = 0;
        for (JsonValue elite : ShopArea.rows(world.data, "instances")) {
            boolean open = elite.getInt("class", 0) == 1;
            for (JsonValue row : ShopArea.rows(world.data, "instances")) {
                open &= row.getInt("class", 0) != 0 || row.getInt("chapter", 0) != elite.getInt("chapter", 0)
                        || row.getInt("id") <= actor.clearedInstance;
            }
            if (open) {
                max = Math.max(max, elite.getInt("id"));
            }
        }
        return max;
    }
}
