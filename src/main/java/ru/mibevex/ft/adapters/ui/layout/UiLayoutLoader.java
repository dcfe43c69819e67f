/*
 * Loads and caches the layouts stored at ui/<pack>/screen.json and builds views from them once
 * their files are available, along with an atlas when any layer needs one. ready is the polling
 * entry point: it parses a layout on the first call where its file is ready, caches it per pack,
 * then reports atlas readiness through UiAssets. create requires ready to be true and hands the
 * cached layout, the shared skin and an atlas lookup to UiLayoutView. dispose drops the cache and
 * releases the skin.
 */
package ru.mibevex.ft.adapters.ui.layout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** Загрузчик редактируемых раскладок ui/<пак>/screen.json. */
public final class UiLayoutLoader implements Disposable {
    private final UiAssets assets;
    private final UiSkin skin;
    private final Map<String, ExportedLayout> layouts = new HashMap<>();

    public UiLayoutLoader(UiAssets assets) {
        this.assets = Objects.requireNonNull(assets, "assets");
        skin = UiSkin.forExportedLayout(assets);
    }

    /** Возвращает true, когда раскладка и, если он нужен, её атлас готовы. */
    public boolean ready(String pack) {
        // Validating the pack name first keeps dots and slashes out of the paths built from it.
        UiLayoutCodec.validateId(pack, "пака");
        String directory = "ui/" + pack + "/";
        ExportedLayout entry = layouts.get(pack);
        if (entry == null) {
            String screenPath = directory + "screen.json";
            // Nothing is cached while the file is not ready, so a later call tries again.
            if (!assets.source().fileReady(screenPath)) return false;
            UiLayout layout = UiLayoutCodec.read(requireFile(screenPath).readString("UTF-8"));
            // A layout must name its own pack, e.g. ui/menu/screen.json needs id menu.
            if (!pack.equals(layout.id)) {
                throw new IllegalArgumentException("Идентификатор раскладки " + layout.id
                        + " не совпадает с именем пака " + pack);
            }
            entry = new ExportedLayout(layout);
            layouts.put(pack, entry);
        }
        // Layouts whose references are all empty or skin: references are ready here without any
        // atlas.
        if (!entry.usesAtlas) return true;
        String atlasPath = directory + pack + ".atlas";
        if (!assets.source().fileReady(atlasPath)) return false;
        requireFile(atlasPath);
        return assets.ready(pack);
    }

    public UiLayoutView create(String pack, Consumer<String> actions) {
        if (!ready(pack)) throw new IllegalStateException("Пак раскладки ещё загружается: " + pack);
        return new UiLayoutView(layouts.get(pack).layout, skin.skin(),
                name -> assets.atlasDrawable(pack, name), actions);
    }

    @Override public void dispose() {
        layouts.clear();
        skin.dispose();
    }

    private static boolean usesAtlas(UiLayout layout) {
        for (UiLayout.Layer layer : layout.layers) {
            if (("image".equals(layer.type) || "button".equals(layer.type)) && imported(layer.region)) return true;
            if ("button".equals(layer.type) && (imported(layer.hover) || imported(layer.down)
                    || imported(layer.disabledRegion) || imported(layer.checkedRegion))) return true;
        }
        return false;
    }

    /**
     * An empty reference means no image, and a skin: prefix names a skin drawable; anything else,
     * such as ok_up, must come from the pack atlas.
     */
    private static boolean imported(String ref) {
        return !ref.isEmpty() && !ref.startsWith("skin:");
    }

    private static FileHandle requireFile(String path) {
        FileHandle file = Gdx.files.internal(path);
        if (!file.exists()) throw new IllegalArgumentException("Файл раскладки UI не найден: " + path);
        return file;
    }

    private static final class ExportedLayout {
        final UiLayout layout;
        final boolean usesAtlas;

        ExportedLayout(UiLayout layout) {
            this.layout = layout;
            usesAtlas = UiLayoutLoader.usesAtlas(layout);
        }
    }
}
