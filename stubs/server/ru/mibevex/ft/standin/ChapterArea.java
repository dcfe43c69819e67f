package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ChapterListDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Progress: the chapter list (1000), which opens the maps and the modules behind the HUD's icons.
 * Every map and every module of the game data is open.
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
        // every instance visible, the last one cleared (-1 none), then tower, max elite, max skill instance
        int maxInstance = 0;
        for (int instance : world.data.ids("instances", "id")) {
            maxInstance = Math.max(maxInstance, instance);
        }
        out.writeInt(maxInstance).writeInt(client.actor.clearedInstance);
        for (int i = 0; i < 3; i++) {
            out.writeInt(0);
        }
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
}
