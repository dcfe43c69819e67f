/*
 * Mutable data model of a UI layout: screen id, size and a flat, ordered list of layers, each with
 * position, size, state flags, region and skin references, text styling and an action name.
 * UiLayoutCodec fills it from JSON, keeping these defaults for absent keys, and checks its rules
 * before writing.
 */
package ru.mibevex.ft.adapters.ui.layout;

import java.util.ArrayList;
import java.util.List;

/** Сохраняемое описание внешнего вида UI-поверхности. */
public final class UiLayout {
    public int version = 1;
    public String id = "screen";
    public int width = 960;
    public int height = 540;
    public List<Layer> layers = new ArrayList<>();

    public static final class Layer {
        public String id = "layer";
        public String type = "image";
        /**
         * Empty for a top-level layer; otherwise the id of a group layer in the same list.
         */
        public String parent = "";
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean visible = true;
        public boolean disabled = false;
        public String region = "";
        public String hover = "";
        public String down = "";
        public String disabledRegion = "";
        public String checkedRegion = "";
        public String skinStyle = "";
        public String text = "";
        public String font = "default-font";
        public String color = "ffffffff";
        public String align = "left";
        public String action = "";
        public String selectionGroup = "";
        public boolean selected = false;
    }
}
