package ru.mibevex.ft.standin;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.JsonFishingSpots;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.RoleProfile;

/**
 * The ids the stand-in sends, read at start from the game data files the client ships
 * ({@code data/game-data.json} and {@code globalmap/global-maps.json} under the assets folder),
 * so that every map, role, module and item id it sends is one the client finds in its own tables.
 */
public final class GameData {

    /** A map the stand-in can put characters on: its id, name and born point. */
    public static final class MapRow {
        public final int id;
        public final String name;
        public final int bornX;
        public final int bornY;

        MapRow(int id, String name, int bornX, int bornY) {
            this.id = id;
            this.name = name;
            this.bornX = bornX;
            this.bornY = bornY;
        }
    }

    private final JsonValue root;
    private final Map<Integer, MapRow> maps = new LinkedHashMap<>();
    private final Map<Integer, String> roles = new LinkedHashMap<>();
    private final List<Integer> modules = new ArrayList<>();
    private final List<Integer> globalMaps = new ArrayList<>();
    private final Map<Integer, JsonValue> items = new HashMap<>();
    private final List<Integer> fishingItems = new ArrayList<>();
    private final List<FishingSpot> fishingSpots = new ArrayList<>();
    private final List<Integer> locations = new ArrayList<>();
    private final List<Integer> ports = new ArrayList<>();
    private final Map<Integer, List<Integer>> zones = new HashMap<>();

    private GameData(JsonValue root, JsonValue globalMaps) {
        this.root = root;
        // game-data.json maps first, in file order: the first one is where new characters start.
        addMaps(root.get("maps"));
        if (globalMaps != null) {
            addMaps(globalMaps.get("locationMaps"));
            for (JsonValue map = first(globalMaps, "locationMaps"); map != null; map = map.next) {
                locations.add(map.getInt("id"));
            }
            for (JsonValue map = first(globalMaps, "globalMaps"); map != null; map = map.next) {
                this.globalMaps.add(map.getInt("id", 0));
                for (JsonValue zone = first(map, "zones"); zone != null; zone = zone.next) {
                    List<Integer> zoneMaps = new ArrayList<>();
                    for (JsonValue at = first(zone, "locations"); at != null; at = at.next) {
                        zoneMaps.add(at.getInt("mapId"));
                        zones.putIfAbsent(at.getInt("mapId"), zoneMaps);
                        if (at.getBoolean("port", false)) {
                            ports.add(at.getInt("mapId"));
                        }
                    }
                }
            }
        }
        for (JsonValue role = first(root, "roles"); role != null; role = role.next) {
            roles.put(role.getInt("role"), role.getString("name", ""));
        }
        for (JsonValue module = first(root, "modules"); module != null; module = module.next) {
            modules.add(module.getInt("id"));
        }
        for (JsonValue item = first(root, "items"); item != null; item = item.next) {
            items.put(item.getInt("id"), item);
        }
    }

    /**
     * Reads the files under {@code assets}. game-data.json is required; global-maps.json is
     * optional, as it is for the client.
     */
    public static GameData load(File assets) {
        File data = new File(assets, "data/game-data.json");
        if (!data.isFile()) {
            throw new IllegalStateException("No game data at " + data.getAbsolutePath()
                    + " (set --assets to the client's assets folder)");
        }
        File global = new File(assets, "globalmap/global-maps.json");
        GameData loaded = new GameData(parse(data), global.isFile() ? parse(global) : null);
        // The Namai items and equipment join the item table before fishing, as in the client; the
        // identity cards' ids are taken by no other file.
        for (String namai : new String[] {"namai-items", "namai-equipment", "identity-cards"}) {
            File file = new File(assets, "data/" + namai + ".json");
            for (JsonValue item = file.isFile() ? first(parse(file), "items") : null; item != null;
                    item = item.next) {
                loaded.items.put(item.getInt("id"), item);
            }
        }
        // The fishing add-on's items join the item table as in the client: they replace a row of
        // the same id, except 12001 and 12003, which are only added.
        File fishing = new File(assets, "data/fishing-items.json");
        for (JsonValue item = fishing.isFile() ? first(parse(fishing), "items") : null; item != null;
                item = item.next) {
            int id = item.getInt("id");
            loaded.fishingItems.add(id);
            if (id != 12001 && id != 12003 || !loaded.items.containsKey(id)) {
                loaded.items.put(id, item);
            }
        }
        File spots = new File(assets, JsonFishingSpots.PATH);
        if (spots.isFile()) {
            loaded.fishingSpots.addAll(JsonFishingSpots.load(new FileHandle(spots)));
        }
        // The location maps of the add-ons (the solar trials' rooms, the river ruins, the spruce
        // mine), which the client adds to its maps too.
        for (String addOn : new String[] {"solar-trials", "river-ruins-dungeon", "western-spruce-mine"}) {
            File file = new File(assets, "data/" + addOn + ".json");
            JsonValue maps = file.isFile() ? parse(file).get("locationMaps") : null;
            loaded.addMaps(maps);
            for (JsonValue map = maps == null ? null : maps.child; map != null; map = map.next) {
                loaded.locations.add(map.getInt("id"));
            }
        }
        return loaded;
    }

    /** The fishing spots of continent/fishing-spots.json, as the client reads them. */
    public List<FishingSpot> fishingSpots() {
        return Collections.unmodifiableList(fishingSpots);
    }

    /** The ids of the fishing add-on's items (data/fishing-items.json), in file order. */
    public List<Integer> fishingItems() {
        return new ArrayList<>(fishingItems);
    }

    private static JsonValue parse(File file) {
        return new JsonReader().parse(new FileHandle(file));
    }

    private void addMaps(JsonValue rows) {
        for (JsonValue map = rows == null ? null : rows.child; map != null; map = map.next) {
            int id = map.getInt("id");
            // A location that game-data.json already holds keeps that row, as in the client.
            if (!maps.containsKey(id)) {
                maps.put(id, new MapRow(id, map.getString("name", ""),
                        map.getInt("bornX", 0), map.getInt("bornY", 0)));
            }
        }
    }

    private static JsonValue first(JsonValue root, String name) {
        JsonValue rows = root.get(name);
        return rows == null ? null : rows.child;
    }

    /** The map new characters start on: the first row of game-data.json's maps. */
    public MapRow startMap() {
        if (maps.isEmpty()) {
            throw new IllegalStateException("game-data.json has no maps");
        }
        return maps.values().iterator().next();
    }

    /** A known map, or null. */
    public MapRow map(int id) {
        return maps.get(id);
    }

    /** Whether the map is a location of the global maps (where location combat runs). */
    public boolean location(int mapId) {
        return locations.contains(mapId);
    }

    /** Every known map id, in file order. */
    public List<Integer> mapIds() {
        return new ArrayList<>(maps.keySet());
    }

    /** Whether roles holds this role id. */
    public boolean hasRole(int roleId) {
        return roles.containsKey(roleId);
    }

    /** Every global map id of global-maps.json. */
    public List<Integer> globalMapIds() {
        return Collections.unmodifiableList(globalMaps);
    }

    /** The ports of the global maps' zones: the locations ships depart to. */
    public List<Integer> ports() {
        return Collections.unmodifiableList(ports);
    }

    /** The locations of the global maps' zone that holds the map (empty for none). */
    public List<Integer> zoneOf(int mapId) {
        return Collections.unmodifiableList(zones.getOrDefault(mapId, List.of()));
    }

    /** Every module id of game-data.json. */
    public List<Integer> moduleIds() {
        return Collections.unmodifiableList(modules);
    }

    /** A row of game-data.json's items, or null: the client reads a bag item's tail by its type. */
    public JsonValue item(int id) {
        return items.get(id);
    }

    /**
     * A table of game-data.json, e.g. {@code items}, or null; for the areas that need more than
     * the ids above.
     */
    public JsonValue table(String name) {
        return root.get(name);
    }

    /** The first row of a table whose int {@code key} is {@code value}, or null. */
    public JsonValue row(String table, String key, int value) {
        for (JsonValue row = first(root, table); row != null; row = row.next) {
            if (row.has(key) && row.getInt(key) == value) {
                return row;
            }
        }
        return null;
    }

    /** A role's profile from the 16 numbers of its {@code profile}, or null for a role without one. */
    RoleProfile profile(int roleId) {
        JsonValue role = row("roles", "role", roleId);
        int[] p = role == null || role.get("profile") == null ? new int[0] : role.get("profile").asIntArray();
        return p.length != 16 ? null : new RoleProfile(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8],
                p[9], p[10], p[11], p[12], p[13], p[14], p[15]);
    }

    /** A job's rates from its {@code jobs} row, or {@link JobRates#NONE} for an unknown job. */
    JobRates jobRates(int jobId) {
        JsonValue job = row("jobs", "id", jobId);
        return job == null ? JobRates.NONE : new JobRates(jobId, job.getString("name", ""),
                job.getFloat("atkRate", 0), job.getFloat("defRate", 0), job.getFloat("speedRate", 0),
                job.getFloat("hitRate", 0), job.getFloat("evadeRate", 0), null);
    }

    /** The int {@code key} of every row of a table, in file order (empty if there is none). */
    public List<Integer> ids(String table, String key) {
        List<Integer> ids = new ArrayList<>();
        for (JsonValue row = first(root, table); row != null; row = row.next) {
            ids.add(row.getInt(key));
        }
        return ids;
    }
}
