package ru.mibevex.ft.adapters.assets;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.WalkArea;

/**
 * Разбирает секцию {@code movement} карты в область хождения {@link WalkArea}.
 */
final class MovementJson {

    private MovementJson() {
    }

    /**
     * Чтение секции.
     *
     * @param movement секция {@code movement} или null
     * @param width ширина карты
     * @param height высота карты
     * @return {@code null} при отсутствии секции или {@code mode == "legacy"}
     * @throws IllegalArgumentException при неизвестном режиме или нарушении схемы
     */
    static WalkArea read(JsonValue movement, int width, int height) {
        if (movement == null) {
            return null;
        }
        // getString without a default throws when mode is missing, so a section without mode
        // counts as a data error, not as legacy.
        String mode = movement.getString("mode");
        if ("legacy".equals(mode)) {
            return null;
        }
        if (!"polygon".equals(mode)) {
            throw new IllegalArgumentException("Неизвестный movement.mode: " + mode);
        }
        List<WalkArea.Region> regions = new ArrayList<>();
        // require throws when regions, holes or outline is absent. An empty holes array yields no
        // holes. An empty regions array yields a WalkArea with no regions.
        for (JsonValue region : movement.require("regions")) {
            List<List<WalkArea.Point>> holes = new ArrayList<>();
            for (JsonValue hole : region.require("holes")) {
                holes.add(ring(hole));
            }
            regions.add(new WalkArea.Region(ring(region.require("outline")), holes));
        }
        return new WalkArea(width, height, regions);
    }

    /**
     * Массив {@code [x, y]} в точки; чужой тип точки — ошибка данных.
     */
    private static List<WalkArea.Point> ring(JsonValue ring) {
        // Ring length is not checked, so an empty array gives an empty point list.
        if (!ring.isArray()) {
            throw new IllegalArgumentException("Нужен массив точек");
        }
        List<WalkArea.Point> points = new ArrayList<>();
        for (JsonValue point : ring) {
            if (!point.isArray() || point.size != 2
                    || !point.get(0).isNumber() || !point.get(1).isNumber()) {
                throw new IllegalArgumentException("Нужна точка [x, y]");
            }
            // Points are kept as doubles. Integer and fractional coordinates both pass the
            // isNumber check.
            points.add(new WalkArea.Point(point.getDouble(0), point.getDouble(1)));
        }
        return points;
    }
}
