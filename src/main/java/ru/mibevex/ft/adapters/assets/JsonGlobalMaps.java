/*
 * Builds the global map repository from JSON in the internal assets. The main catalog gives the
 * continent maps with their zones and the location maps, and an optional extra catalog patches and
 * extends them. load parses both files together, falls back to the main file alone if that throws,
 * and returns an empty repository if the main file is absent or still unreadable. parse walks each
 * array through child and next, using zone and location to turn nodes into domain values. The
 * lists are wrapped unmodifiable at construction and only read after that.
 */
package ru.mibevex.ft.adapters.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.repository.EmptyGlobalMapRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.ZoneLocation;

/**
 * Читает {@code global-maps.json} и, если он есть, дополнительный каталог {@code tkashi-mapa.json}.
 */
public final class JsonGlobalMaps implements GlobalMapRepository {

    /** Относительный путь артефакта, его собирает {@code :tools:globalMapPack}. */
    public static final String PATH = "globalmap/global-maps.json";

    /** Дополнительный каталог: зона, переезд и свои локации. */
    private static final String TKASHI_MAPA = "globalmap/tkashi-mapa.json";

    private final List<GlobalMap> maps;
    private final List<MapConfig> locations;

    private JsonGlobalMaps(List<GlobalMap> maps, List<MapConfig> locations) {
        // These wrap the lists that parse built, and parse keeps no other reference to them, so
        // the repository's contents stay fixed after construction.
        this.maps = Collections.unmodifiableList(maps);
        this.locations = Collections.unmodifiableList(locations);
    }

    /**
     * Собирает каталог из assets.
     *
     * <p>Без файла или при ошибке разбора возвращает пустое хранилище.
     */
    public static GlobalMapRepository load() {
        FileHandle file = Gdx.files.internal(PATH);
        // A missing main file is logged and returns an empty repository, so the caller gets no
        // exception.
        if (!file.exists()) {
            Gdx.app.error("globalMap", "нет " + PATH + " — вкладок материков не будет; соберите :tools:globalMapPack");
            return new EmptyGlobalMapRepository();
        }
        try {
            String json = file.readString("UTF-8");
            FileHandle mapa = Gdx.files.internal(TKASHI_MAPA);
            if (mapa.exists()) {
                // Битый дополнительный каталог не мешает разобрать основной файл.
                try {
                    // Any RuntimeException from the combined parse is caught here, including one
                    // from the main text. In that case the retry at parse(json) throws it again
                    // into the outer catch.
                    return parse(json, mapa.readString("UTF-8"));
                } catch (RuntimeException mapError) {
                    Gdx.app.error("globalMap", TKASHI_MAPA + " не читается", mapError);
                }
            }
            return parse(json);
        } catch (RuntimeException fail) {
            Gdx.app.error("globalMap", PATH + " не читается — вкладок материков не будет", fail);
            return new EmptyGlobalMapRepository();
        }
    }

    public static JsonGlobalMaps parse(String json) {
        return parse(json, null);
    }

    /**
     * Каталог из основного файла и, если {@code mapa} не null, дополнительного: его зона
     * заменяет детали зоны с тем же id на материке 1, переезд добавляет цель к знаку карты
     * {@code from}, а его локации идут в конец списка.
     */
    static JsonGlobalMaps parse(String json, String mapa) {
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(json);
        JsonValue tkashi = null;
        JsonValue extraZone = null;
        JsonValue connection = null;
        if (mapa != null) {
            tkashi = reader.parse(mapa);
            extraZone = tkashi.get("zone");
            connection = tkashi.get("connection");
            // The extra catalog must declare schemaVersion 1 and carry zone, connection and a
            // non-empty locationMaps array. An empty array also fails here, because child returns
            // null for it, and a missing schemaVersion makes getInt throw.
            if (tkashi.getInt("schemaVersion") != 1
                    || extraZone == null || connection == null
                    || child(tkashi, "locationMaps") == null) {
                throw new IllegalArgumentException("Неполный каталог Ткаши-Мапы");
            }
        }
        List<GlobalMap> globalMaps = new ArrayList<>();
        for (JsonValue map = child(root, "globalMaps"); map != null; map = map.next) {
            List<GlobalZone> zones = new ArrayList<>();
            for (JsonValue zone = child(map, "zones"); zone != null; zone = zone.next) {
                // Substitution happens only on global map 1, for the zone whose id matches the
                // extra zone. For example, main zone 5 with extra zone 5 keeps the id, key, name,
                // position and bounds of the main entry but takes art, art size, node radius,
                // locations and requiredWestCountry from the extra one.
                JsonValue detail = extraZone != null && map.getInt("id") == 1
                        && zone.getInt("id") == extraZone.getInt("id") ? extraZone : zone;
                zones.add(zone(zone, detail));
            }
            // Missing map fields fall back to 0 or an empty string instead of failing.
            globalMaps.add(new GlobalMap(
                    map.getInt("id", 0),
                    map.getString("name", ""),
                    map.getString("art", ""),
                    map.getInt("width", 0),
                    map.getInt("height", 0),
                    map.getString("zoneIndex", ""),
                    map.getInt("zoneStep", 0),
                    zones
            ));
        }
        List<MapConfig> locations = new ArrayList<>();
        for (JsonValue map = child(root, "locationMaps"); map != null; map = map.next) {
            // The connection attaches to every location map whose id equals its from value. All
            // other maps get null and keep their signs unchanged.
            JsonValue extra = connection != null
                    && map.getInt("id") == connection.getInt("from") ? connection : null;
            locations.add(location(map, extra));
        }
        if (tkashi != null) {
            // Extra locations go after all main ones and never receive the connection.
            for (JsonValue map = child(tkashi, "locationMaps"); map != null; map = map.next) {
                locations.add(location(map, null));
            }
        }
        return new JsonGlobalMaps(globalMaps, locations);
    }

    @Override
    public List<GlobalMap> globalMaps() {
        return maps;
    }

    @Override
    public List<MapConfig> locationMaps() {
        return locations;
    }

    private static MapConfig location(JsonValue map, JsonValue connection) {
        List<RoadSign> signs = new ArrayList<>();
        for (JsonValue sign = child(map, "signs"); sign != null; sign = sign.next) {
            String side = sign.getString("side", "");
            // A side other than left, right, top or bottom gives null, and the whole sign is
            // dropped along with its targets.
            RoadSign.Side parsed = "left".equals(side) ? RoadSign.Side.LEFT
                    : "right".equals(side) ? RoadSign.Side.RIGHT
                    : "top".equals(side) ? RoadSign.Side.TOP
                    : "bottom".equals(side) ? RoadSign.Side.BOTTOM : null;
            if (parsed == null) {
                continue;
            }
            List<Integer> to = new ArrayList<>();
            for (JsonValue target = child(sign, "to"); target != null; target = target.next) {
                to.add(target.asInt());
            }
            // The connection target is appended after the sign's own targets, on each sign of the
            // matching side. With side left and target 42, a left sign listing [3] ends up as [3,
            // 42]. A map without a sign on that side gets no link.
            if (connection != null && side.equals(connection.getString("side"))) {
                to.add(connection.getInt("target"));
            }
            signs.add(new RoadSign(parsed, sign.getInt("x", 0), sign.getInt("y", 0), to));
        }
        // MovementJson returns null when the movement section is absent or legacy, and throws on
        // an unknown mode, which aborts the whole parse.
        return MapConfig.location(
                map.getInt("id", 0),
                map.getString("name", ""),
                map.getInt("width", 0),
                map.getInt("height", 0),
                map.getInt("bornX", 0),
                map.getInt("bornY", 0),
                map.getInt("left", 0),
                map.getInt("right", 0),
                map.getInt("top", 0),
                map.getInt("bottom", 0),
                map.getString("layers", ""),
                map.getString("music", ""),
                signs
        ).withWalkArea(MovementJson.read(
                map.get("movement"),
                map.getInt("width", 0),
                map.getInt("height", 0)
        ));
    }

    @Override
    public GlobalMap globalMap(int id) {
        // The first map with the id wins, and the result is null when none matches.
        for (GlobalMap map : maps) {
            if (map.id() == id) {
                return map;
            }
        }
        return null;
    }

    /**
     * zone supplies the identity and bounds, while art supplies the artwork fields and locations.
     * Without substitution both are the same node.
     */
    private static GlobalZone zone(JsonValue zone, JsonValue art) {
        List<ZoneLocation> locations = new ArrayList<>();
        for (JsonValue location = child(art, "locations"); location != null; location = location.next) {
            locations.add(new ZoneLocation(
                    location.getInt("mapId", 0),
                    location.getString("name", ""),
                    location.getInt("x", 0),
                    location.getInt("y", 0),
                    location.getBoolean("port", false),
                    location.getBoolean("sea", false)
            ));
        }
        return new GlobalZone(
                zone.getInt("id", 0),
                zone.getString("key", ""),
                zone.getString("name", ""),
                zone.getString("desc", ""),
                zone.getInt("x", 0),
                zone.getInt("y", 0),
                zone.getInt("left", 0),
                zone.getInt("top", 0),
                zone.getInt("right", 0),
                zone.getInt("bottom", 0),
                art.getString("art", ""),
                art.getInt("artWidth", 0),
                art.getInt("artHeight", 0),
                art.getInt("nodeRadius", 0),
                locations,
                art.getInt("requiredWestCountry", 0)
        );
    }

    /** Первый элемент массива {@code name} или null; дальше обход по {@code .next}. */
    private static JsonValue child(JsonValue owner, String name) {
        // JsonValue.child is the array's first element, so both an empty array and an absent key
        // give null, and loops over the result do nothing.
        JsonValue array = owner.get(name);
        return array == null ? null : array.child;
    }
}
