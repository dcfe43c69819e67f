/*
 * Parses the fishing spot catalog into a list of FishingSpot values, one for each element of the
 * root spots array, in file order. PATH holds the catalog's relative asset path, and the caller
 * supplies the file handle.
 */
package ru.mibevex.ft.adapters.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.FishingSpot;

/** Читает {@code fishing-spots.json} — каталог рыбацких точек. */
public final class JsonFishingSpots {

    public static final String PATH = "continent/fishing-spots.json";

    private JsonFishingSpots() {
    }

    /** Точки из массива {@code spots} файла. */
    public static List<FishingSpot> load(FileHandle file) {
        List<FishingSpot> spots = new ArrayList<>();
        JsonValue root = new JsonReader().parse(file);
        // Every field is read without a default, so libGDX throws on a spot missing any key
        // instead of building a partial entry.
        for (JsonValue s : root.get("spots")) {
            spots.add(new FishingSpot(
                    s.getString("id"),
                    s.getInt("mapId"),
                    s.getInt("approachX"),
                    s.getInt("approachY"),
                    s.getInt("radius"),
                    s.get("polygon").asIntArray()
            ));
        }
        return spots;
    }
}
