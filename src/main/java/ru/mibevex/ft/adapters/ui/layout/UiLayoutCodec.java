/*
 * Converts UI layouts between JSON text and UiLayout and rejects anything that breaks the format's
 * rules. read parses with the libGDX JsonReader and copies each known key through typed helpers.
 * These helpers fail on a wrong JSON type and fall back to model defaults when a key is absent,
 * and read then runs validate. write runs the same validate before it builds a JsonValue tree and
 * pretty-prints it, so both directions enforce identical rules. Keys the codec does not know are
 * ignored, and every failure, including malformed JSON, surfaces as IllegalArgumentException.
 */
package ru.mibevex.ft.adapters.ui.layout;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Строгое чтение, проверка и запись раскладок UI в формате JSON. */
public final class UiLayoutCodec {
    private UiLayoutCodec() { }

    /**
     * Rejects null or blank input up front; any other syntax error from the parser is rethrown
     * below as IllegalArgumentException, so callers handle a single exception type.
     */
    public static UiLayout read(String json) {
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalArgumentException("Пустая раскладка UI");
        }
        try {
            JsonValue root = new JsonReader().parse(json);
            if (!root.isObject()) {
                throw new IllegalArgumentException("Раскладка UI должна быть объектом JSON");
            }

            UiLayout layout = new UiLayout();
            // Missing top-level keys keep the UiLayout defaults, e.g. an object without width
            // gives 960; a width that is present but fractional fails in integer.
            layout.version = integer(root, "version", layout.version);
            layout.id = string(root, "id", layout.id);
            layout.width = integer(root, "width", layout.width);
            layout.height = integer(root, "height", layout.height);

            // An absent layers key leaves the list empty, which validate accepts; layers are
            // appended in file order, and write keeps that order.
            JsonValue layers = root.get("layers");
            if (layers != null) {
                if (!layers.isArray()) throw new IllegalArgumentException("Поле layers должно быть массивом");
                for (JsonValue value : layers) {
                    layout.layers.add(readLayer(value));
                }
            }
            // Type checks alone miss values like version 2 or a duplicate layer id, so validate
            // runs last and checks the whole layout together.
            validate(layout);
            return layout;
        } catch (SerializationException invalidJson) {
            throw new IllegalArgumentException("Некорректный JSON раскладки UI", invalidJson);
        }
    }

    /**
     * Unlike the other fields, id and type fall back to empty rather than to the model defaults,
     * so a layer missing either key fails validateId or the type check instead of quietly becoming
     * "layer" or "image".
     */
    private static UiLayout.Layer readLayer(JsonValue value) {
        if (!value.isObject()) throw new IllegalArgumentException("Слой раскладки должен быть объектом JSON");
        UiLayout.Layer layer = new UiLayout.Layer();
        layer.id = string(value, "id", "");
        layer.type = string(value, "type", "");
        layer.parent = string(value, "parent", layer.parent);
        layer.x = decimal(value, "x", layer.x);
        layer.y = decimal(value, "y", layer.y);
        layer.width = decimal(value, "width", layer.width);
        layer.height = decimal(value, "height", layer.height);
        layer.visible = bool(value, "visible", layer.visible);
        layer.disabled = bool(value, "disabled", layer.disabled);
        layer.region = string(value, "region", layer.region);
        layer.hover = string(value, "hover", layer.hover);
        layer.down = string(value, "down", layer.down);
        layer.disabledRegion = string(value, "disabledRegion", layer.disabledRegion);
        layer.checkedRegion = string(value, "checkedRegion", layer.checkedRegion);
        layer.skinStyle = string(value, "skinStyle", layer.skinStyle);
        layer.text = string(value, "text", layer.text);
        layer.font = string(value, "font", layer.font);
        layer.color = string(value, "color", layer.color);
        layer.align = string(value, "align", layer.align);
        layer.action = string(value, "action", layer.action);
        layer.selectionGroup = string(value, "selectionGroup", layer.selectionGroup);
        layer.selected = bool(value, "selected", layer.selected);
        return layer;
    }

    /**
     * Validates first, so text is produced only for a layout that read would also accept.
     */
    public static String write(UiLayout layout) {
        validate(layout);
        JsonValue root = new JsonValue(JsonValue.ValueType.object);
        root.addChild("version", new JsonValue(layout.version));
        root.addChild("id", new JsonValue(layout.id));
        root.addChild("width", new JsonValue(layout.width));
        root.addChild("height", new JsonValue(layout.height));
        JsonValue layers = new JsonValue(JsonValue.ValueType.array);
        root.addChild("layers", layers);
        for (UiLayout.Layer layer : layout.layers) {
            JsonValue value = new JsonValue(JsonValue.ValueType.object);
            value.addChild("id", new JsonValue(layer.id));
            value.addChild("type", new JsonValue(layer.type));
            value.addChild("parent", new JsonValue(layer.parent));
            // Coordinates go through number so that each float's own decimal text is stored with
            // the value.
            value.addChild("x", number(layer.x));
            value.addChild("y", number(layer.y));
            value.addChild("width", number(layer.width));
            value.addChild("height", number(layer.height));
            value.addChild("visible", new JsonValue(layer.visible));
            value.addChild("disabled", new JsonValue(layer.disabled));
            value.addChild("region", new JsonValue(layer.region));
            value.addChild("hover", new JsonValue(layer.hover));
            value.addChild("down", new JsonValue(layer.down));
            value.addChild("disabledRegion", new JsonValue(layer.disabledRegion));
            value.addChild("skinStyle", new JsonValue(layer.skinStyle));
            value.addChild("text", new JsonValue(layer.text));
            value.addChild("font", new JsonValue(layer.font));
            value.addChild("color", new JsonValue(layer.color));
            value.addChild("align", new JsonValue(layer.align));
            value.addChild("action", new JsonValue(layer.action));
            // These three keys are written only when they differ from their defaults, so layouts
            // without selectable buttons leave them out; read restores the same defaults when they
            // are missing, which keeps a write-then-read round trip lossless.
            if (!layer.selectionGroup.isEmpty()) value.addChild("selectionGroup", new JsonValue(layer.selectionGroup));
            if (layer.selected) value.addChild("selected", new JsonValue(true));
            if (!layer.checkedRegion.isEmpty()) value.addChild("checkedRegion", new JsonValue(layer.checkedRegion));
            layers.addChild(value);
        }
        return root.prettyPrint(JsonWriter.OutputType.json, 0) + '\n';
    }

    /**
     * Checks run in order: layout fields first, then each layer with id and selection uniqueness
     * in one pass, then parent links in a second pass, because a parent may appear later in the
     * list than its child.
     */
    public static void validate(UiLayout layout) {
        if (layout == null) throw new IllegalArgumentException("Раскладка UI отсутствует");
        if (layout.version != 1) throw new IllegalArgumentException("Версия раскладки UI не поддерживается: " + layout.version);
        validateId(layout.id, "раскладки");
        if (layout.width <= 0 || layout.height <= 0) {
            throw new IllegalArgumentException("Размеры раскладки должны быть положительными");
        }
        if (layout.layers == null) throw new IllegalArgumentException("Список слоёв отсутствует");
        // After the first loop, byId holds every layer, and the parent walk below relies on that.
        Map<String, UiLayout.Layer> byId = new HashMap<>();
        Set<String> selectedGroups = new HashSet<>();
        for (UiLayout.Layer layer : layout.layers) {
            validateLayer(layer);
            // put returns the earlier layer with the same id, so a non-null result means a
            // duplicate; ids are compared case-sensitively.
            if (byId.put(layer.id, layer) != null) {
                throw new IllegalArgumentException("Повторяется идентификатор слоя: " + layer.id);
            }
            // At most one initially selected button is allowed per selectionGroup: with two
            // selected layers in group tabs, the second add returns false and the layout is
            // rejected. validateLayer has already ensured that a selected layer names a group.
            if (layer.selected && !selectedGroups.add(layer.selectionGroup)) {
                throw new IllegalArgumentException("В группе " + layer.selectionGroup + " указано несколько начальных выбранных кнопок");
            }
        }
        // checked collects ids whose chain to a top-level layer is already proven, so later walks
        // stop early.
        Set<String> checked = new HashSet<>();
        for (UiLayout.Layer layer : layout.layers) {
            Set<String> path = new HashSet<>();
            UiLayout.Layer current = layer;
            // Walks up the parent chain until it reaches a top-level layer or an already checked
            // id. Trace for A with parent B and B with parent A, both groups: path becomes {A},
            // move to B, path becomes {A, B}, move to A, adding A again fails and the cycle is
            // reported. A layer naming itself as parent is caught the same way, or by the group
            // check.
            while (!checked.contains(current.id) && !current.parent.isEmpty()) {
                if (!path.add(current.id)) throw new IllegalArgumentException("Цикл в группах около слоя: " + current.id);
                UiLayout.Layer parent = byId.get(current.parent);
                // A parent must exist and be of type group; pointing at a button or image is
                // reported as a missing group.
                if (parent == null || !"group".equals(parent.type)) {
                    throw new IllegalArgumentException("Группа " + current.parent + " не найдена для слоя " + current.id);
                }
                current = parent;
            }
            // Marks the layer where the walk stopped, plus every layer on the path, as verified.
            checked.add(current.id);
            checked.addAll(path);
        }
    }

    /**
     * Per-layer rules that need no other layer; the cross-layer rules live in validate.
     */
    private static void validateLayer(UiLayout.Layer layer) {
        if (layer == null) throw new IllegalArgumentException("Отсутствует слой раскладки UI");
        validateId(layer.id, "слоя");
        if (!"image".equals(layer.type) && !"label".equals(layer.type)
                && !"button".equals(layer.type) && !"group".equals(layer.type)) {
            throw new IllegalArgumentException("Тип слоя " + layer.id + " не поддерживается: " + layer.type);
        }
        // x and y may be negative and sizes may be zero, but NaN, infinities and negative sizes
        // are rejected.
        if (!Float.isFinite(layer.x) || !Float.isFinite(layer.y)
                || !Float.isFinite(layer.width) || !Float.isFinite(layer.height)
                || layer.width < 0f || layer.height < 0f) {
            throw new IllegalArgumentException("Некорректные координаты или размеры слоя " + layer.id);
        }
        // The public fields can be set to null by any code, so every string field is checked here
        // before the checks below call methods on them.
        if (layer.parent == null || layer.region == null || layer.hover == null
                || layer.down == null || layer.disabledRegion == null
                || layer.checkedRegion == null || layer.skinStyle == null || layer.text == null
                || layer.font == null || layer.color == null
                || layer.align == null || layer.action == null
                || layer.selectionGroup == null) {
            throw new IllegalArgumentException("Пропущено текстовое поле слоя " + layer.id);
        }
        // Accepts six or eight hex digits with an optional leading #, e.g. ffffffff or #ff8800;
        // three-digit or named colours fail.
        if (!layer.color.matches("#?([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            throw new IllegalArgumentException("Некорректный цвет слоя " + layer.id + ": " + layer.color);
        }
        if (!"left".equals(layer.align) && !"center".equals(layer.align)
                && !"right".equals(layer.align)) {
            throw new IllegalArgumentException("Некорректное выравнивание слоя " + layer.id + ": " + layer.align);
        }
        // selectionGroup and checkedRegion apply only to buttons; a layer of any other type with
        // either one set is rejected.
        if (!"button".equals(layer.type) && (!layer.selectionGroup.isEmpty() || !layer.checkedRegion.isEmpty())) {
            throw new IllegalArgumentException("Поля выбора поддерживаются только для кнопок: " + layer.id);
        }
        // selected requires a group, and a non-empty group must itself be a valid identifier.
        if (layer.selected && layer.selectionGroup.isEmpty()) {
            throw new IllegalArgumentException("Для начального выбора укажите группу кнопки " + layer.id);
        }
        if (!layer.selectionGroup.isEmpty()) validateId(layer.selectionGroup, "группы кнопок");
    }

    /**
     * Identifiers start with an ASCII letter or digit and continue with letters, digits,
     * underscore or hyphen: main_menu-2 passes, while _menu, an empty string, or anything with a
     * dot, slash or space fails. It is package-private so the loader can check pack names the same
     * way.
     */
    static void validateId(String id, String kind) {
        if (id == null || !id.matches("[A-Za-z0-9][A-Za-z0-9_-]*")) {
            throw new IllegalArgumentException("Некорректный идентификатор " + kind + ": " + id);
        }
    }

    /**
     * An absent key returns the fallback; a present key of any other JSON type, including null,
     * fails with the field's location.
     */
    private static String string(JsonValue value, String key, String fallback) {
        JsonValue field = value.get(key);
        if (field == null) return fallback;
        if (!field.isString()) throw wrongType(field);
        return field.asString();
    }

    /**
     * Reads the number as a double and requires an exact int: 3.0 gives 3, 2.5 fails because (int)
     * 2.5 is 2, and 1e10 fails because the cast clamps it to Integer.MAX_VALUE.
     */
    private static int integer(JsonValue value, String key, int fallback) {
        JsonValue field = value.get(key);
        if (field == null) return fallback;
        if (!field.isNumber()) throw wrongType(field);
        double number = field.asDouble();
        if (number != (int) number) throw wrongType(field);
        return (int) number;
    }

    /**
     * Any JSON number is accepted and narrowed to float; validateLayer checks range and finiteness
     * later.
     */
    private static float decimal(JsonValue value, String key, float fallback) {
        JsonValue field = value.get(key);
        if (field == null) return fallback;
        if (!field.isNumber()) throw wrongType(field);
        return field.asFloat();
    }

    private static boolean bool(JsonValue value, String key, boolean fallback) {
        JsonValue field = value.get(key);
        if (field == null) return fallback;
        if (!field.isBoolean()) throw wrongType(field);
        return field.asBoolean();
    }

    /**
     * Stores the value together with its Float.toString text, so 0.1f is written as 0.1 rather
     * than the longer expansion of its double widening.
     */
    private static JsonValue number(float value) {
        return new JsonValue(value, Float.toString(value));
    }

    /**
     * trace gives the field's position in the document, so the message points to the offending
     * key.
     */
    private static IllegalArgumentException wrongType(JsonValue field) {
        return new IllegalArgumentException("Некорректное значение поля " + field.trace());
    }
}
