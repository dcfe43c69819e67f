/*
 * Shows a whole continent, with one label per zone. Hovering or clicking finds the zone under the
 * cursor, either through a zone index image or, as a fallback, through the boxes of open zones.
 * The index, the per-zone flag strip and the zone shader are built on the first showFresh and
 * freed by dispose. Changes to hover or access rewrite the label colours and mark the flags as
 * dirty. act then uploads the flags, and drawArt binds both textures so the shader can draw closed
 * zones grey and the hovered zone highlighted.
 */
package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;

/**
 * Материк целиком: зоны с подписями, наведённая — подсвеченной, закрытые — серыми.
 *
 * <p>Подсветку и серость даёт шейдер {@code shader/zones.frag} по индексу зон
 * и полоске флажков 256 × 1, по пикселю на номер зоны.</p>
 */
final class ContinentView extends ArtView {

    /** Ширина полоски флажков: по пикселю на номер зоны. */
    private static final int FLAGS = 256;

    /**
     * If either shader file is missing, loadShader returns null and the image is drawn unshaded.
     */
    private static final String VERTEX = "shader/scene.vert";
    private static final String FRAGMENT = "shader/zones.frag";

    /** Цвета подписей. */
    private static final Color OPEN = new Color(0xFFF1D6FF);
    /**
     * Label colour for closed zones; it wins over hover.
     */
    private static final Color CLOSED = new Color(0x9A9A9AFF);
    private static final Color HOVER = new Color(0xFECF89FF);

    private final GlobalMap map;
    private final Predicate<GlobalZone> zoneOpen;
    private final ZoneChoice choice;

    /** Подписи зон, по одной на зону в порядке {@code map.zones()}. */
    private final List<Label> labels;

    /**
     * Guards prepare so it runs once; dispose clears it, so a later showFresh builds everything
     * again.
     */
    private boolean prepared;
    private ShaderProgram shader;
    /** Индекс зон: номер зоны в старшем байте клетки. */
    private Pixmap index;
    /**
     * Built from index with nearest filtering and bound to texture unit 1 while the image is
     * drawn.
     */
    private Texture indexTexture;
    /** Полоска флажков: по пикселю на зону. */
    private Pixmap flags;
    /**
     * Created on the first upload, then refilled in place on each later one.
     */
    private Texture flagsTexture;
    /** Кого сейчас подсвечивать; 0 — никого. */
    private int hovered;
    /** Полоску надо заново отправить на видеокарту. */
    private boolean flagsDirty = true;

    /**
     * Told only about clicks on open zones.
     */
    interface ZoneChoice {
        void chosen(GlobalZone zone);
    }

    ContinentView(
            UiSkin ui,
            AssetSource source,
            GlobalMap map,
            float width,
            float height,
            Predicate<GlobalZone> zoneOpen,
            ZoneChoice choice
    ) {
        super(ui, source, width, height);
        this.map = map;
        this.choice = choice;
        this.zoneOpen = zoneOpen;

        // The continent image path is set here but opened only after showFresh calls want().
        setArt(map.art(), map.width(), map.height());

        labels = new ArrayList<>();
        // Labels are built once in the order of map.zones(); paintLabels and placeChildren pair
        // them by index, so that list must keep its order and size.
        for (GlobalZone zone : map.zones()) {
            Label label = new GlowLabel(zone.name(), ui.skin(), "titleWhite");
            label.setTouchable(Touchable.disabled);

            /* Вне раскладки подпись сама себе размер не задаёт. */
            label.setSize(label.getPrefWidth(), label.getPrefHeight());
            labels.add(label);
            addActor(label);
        }
        // Colours are set right away so labels are correct before the first hover.
        paintLabels();
    }

    GlobalMap map() {
        return map;
    }

    /**
     * Материк заново: весь кадр, без зума и без наведения.
     */
    void showFresh() {
        // The index, strip and shader are prepared before the image is requested.
        prepare();
        want();
        resetFrame();
        setZoom(1f);
        setLabelsAlpha(1f);
        // Only marks the flags dirty if something was hovered.
        setHovered(0);
    }

    /**
     * At 0 the labels are hidden in placeChildren; other values become the labels' alpha.
     */
    private float labelsAlpha = 1f;

    void setLabelsAlpha(float alpha) {
        labelsAlpha = alpha;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isVisible()) return;

        /* Картинка материка готова — заранее просим картинки открытых зон. */
        if (artReady()) {
            for (GlobalZone zone : map.zones()) {
                if (zoneOpen.test(zone)) source.fileReady(zone.art());
            }
        }

        // Flag uploads happen here, once per frame at most, however many hover changes came in.
        if (flagsDirty) uploadFlags();
    }

    /* ---------- ввод ---------- */

    @Override
    protected void hoverAt(float localX, float localY) {
        GlobalZone zone = zoneAt(localX, localY);
        // Closed zones and empty spots both clear the hover.
        setHovered(zone != null && zoneOpen.test(zone) ? zone.id() : 0);
    }

    @Override
    protected void hoverNone() {
        setHovered(0);
    }

    @Override
    protected void clickAt(float localX, float localY) {
        GlobalZone zone = zoneAt(localX, localY);
        // Clicks on closed zones or on nothing are ignored.
        if (zone == null || !zoneOpen.test(zone)) return;

        // Hover is cleared before the choice is handed over.
        setHovered(0);
        choice.chosen(zone);
    }

    GlobalZone hoveredZone() {
        return hovered == 0 ? null : map.zone(hovered);
    }

    /**
     * Зона под точкой: по индексу, а без него — по рамкам открытых зон.
     */
    private GlobalZone zoneAt(float localX, float localY) {
        float artX = artX(localX);
        float artY = artY(localY);

        // Without an index or a positive step, the zone is found from the boxes of open zones.
        if (index == null || map.zoneStep() <= 0) return openZoneInBox(artX, artY);

        // With step 8, art point (100, 17) falls in cell (12, 2).
        int cellX = (int) Math.floor(artX / map.zoneStep());
        int cellY = (int) Math.floor(artY / map.zoneStep());
        // Outside the index gives no zone; there is no fallback to boxes here.
        if (cellX < 0 || cellY < 0 || cellX >= index.getWidth() || cellY >= index.getHeight()) return null;

        // getPixel returns RGBA8888, so the unsigned shift takes the red byte, 0 to 255, as the
        // zone number.
        int id = index.getPixel(cellX, cellY) >>> 24;
        return id == 0 ? null : map.zone(id);
    }

    /** Наименьшая по площади открытая зона, в чью рамку попала точка. */
    private GlobalZone openZoneInBox(float artX, float artY) {
        GlobalZone found = null;
        long best = Long.MAX_VALUE;
        for (GlobalZone zone : map.zones()) {
            if (!zoneOpen.test(zone)) continue;
            // Box edges count as inside.
            if (artX < zone.left() || artX > zone.right() || artY < zone.top() || artY > zone.bottom()) continue;

            // Multiplied as long so that large boxes cannot overflow. If boxes 100 × 50 (area
            // 5000) and 40 × 40 (area 1600) both contain the point, the second wins; on a tie the
            // earlier zone wins.
            long area = (long) (zone.right() - zone.left()) * (zone.bottom() - zone.top());
            if (area < best) {
                best = area;
                found = zone;
            }
        }
        return found;
    }

    /* ---------- подсветка ---------- */

    private void setHovered(int zoneId) {
        // An unchanged hover triggers no upload and no repaint.
        if (hovered == zoneId) return;

        hovered = zoneId;
        flagsDirty = true;
        paintLabels();
    }

    /** Доступ к зонам сменился: закрытую зону наведённой не держим. */
    void refreshAccess() {
        // The flags are always marked dirty here, because closed bits may have changed even when
        // the hover did not.
        if (hovered != 0 && !zoneOpen.test(map.zone(hovered))) hovered = 0;

        flagsDirty = true;
        paintLabels();
    }

    private void paintLabels() {
        List<GlobalZone> all = map.zones();
        for (int i = 0; i < all.size(); i++) {
            GlobalZone zone = all.get(i);
            Color color = !zoneOpen.test(zone) ? CLOSED : zone.id() == hovered ? HOVER : OPEN;

            labels.get(i).getColor().set(color);
        }
    }

    @Override
    protected void placeChildren() {
        // Labels stay hidden until the continent image is open or has failed.
        boolean shown = labelsAlpha > 0f && artReady();
        List<GlobalZone> list = map.zones();
        for (int i = 0; i < list.size(); i++) {
            GlobalZone zone = list.get(i);
            Label label = labels.get(i);
            /* Подпись по центру зоны, целыми пикселями. */
            label.setPosition(
                    Math.round(localX(zone.x()) - label.getWidth() * 0.5f),
                    Math.round(localY(zone.y()) - label.getHeight() * 0.5f)
            );
            label.getColor().a = labelsAlpha;
            label.setVisible(shown);
        }
    }

    /* ---------- рисование ---------- */

    @Override
    protected void drawArt(
            Batch batch,
            Texture texture,
            float x,
            float y,
            float width,
            float height
    ) {
        /* Без шейдера или его текстур — картинка как есть. */
        if (shader == null || indexTexture == null || flagsTexture == null) {
            batch.draw(texture, x, y, width, height);
            return;
        }

        ShaderProgram previous = batch.getShader();
        batch.setShader(shader);

        // Binding units 1 and 2 changes the active unit, so unit 0 is made active again for the
        // batch's own texture.
        indexTexture.bind(1);
        flagsTexture.bind(2);
        // Вернуть активным нулевой блок текстур для самой картинки.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        shader.setUniformi("u_zones", 1);
        shader.setUniformi("u_flags", 2);
        // The index size in cells is passed to the shader.
        shader.setUniformf("u_zonesSize", index.getWidth(), index.getHeight());

        batch.draw(texture, x, y, width, height);
        batch.setShader(previous);
    }

    @Override
    public void dispose() {
        // Frees the textures and pixmaps and resets prepared, so the view can be shown again
        // afterwards.
        releaseArt();
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        if (indexTexture != null) {
            indexTexture.dispose();
            indexTexture = null;
        }
        if (index != null) {
            index.dispose();
            index = null;
        }

        if (flagsTexture != null) {
            flagsTexture.dispose();
            flagsTexture = null;
        }

        if (flags != null) {
            flags.dispose();
            flags = null;
        }

        prepared = false;
    }

    /* ---------- подготовка ---------- */

    /**
     * Индекс, полоска и шейдер — при первом показе.
     */
    private void prepare() {
        if (prepared) return;
        prepared = true;

        // read may yield null; then zoneAt falls back to boxes and drawArt draws unshaded.
        index = PreloadPictures.read(map.zoneIndex());
        if (index != null) {
            indexTexture = new Texture(index);
            /* Номера зон не смешивать. */
            indexTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            indexTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

            /* Индекс должен совпадать с сеткой арта при данном шаге. */
            int step = map.zoneStep();
            // The cell counts are rounded up: width 1000 with step 8 gives (1000 + 7) / 8 = 125
            // columns. A mismatch is only logged.
            int expectedColumns = step <= 0 ? 0 : (map.width() + step - 1) / step;
            int expectedRows = step <= 0 ? 0 : (map.height() + step - 1) / step;
            if (index.getWidth() != expectedColumns || index.getHeight() != expectedRows) {
                Gdx.app.error(
                        "globalMap",
                        map.zoneIndex() + ": " + index.getWidth() + " × " + index.getHeight()
                                + " клеток, а арт " + map.width() + " × " + map.height()
                                + " px при шаге " + step + " ждёт " + expectedColumns
                                + " × " + expectedRows + " — серое разойдётся с зонами;"
                                + " пересоберите :tools:globalMapPack"
                );
            }
        }

        // One RGBA8888 pixel for each zone number from 0 to 255.
        flags = new Pixmap(FLAGS, 1, Pixmap.Format.RGBA8888);
        /* Пиксели полоски — данные, не краска: без смешивания. */
        flags.setBlending(Pixmap.Blending.None);

        shader = loadShader();

        // Forces the first upload on the next act.
        flagsDirty = true;
    }

    /**
     * Отправляет флажки зон: красный — закрыта, зелёный — наведена.
     */
    private void uploadFlags() {
        // Before prepare there is no strip; flagsDirty stays true, so the upload runs once it
        // exists.
        if (flags == null) return;

        flagsDirty = false;

        // Every pixel is reset to opaque black first, so zones that were flagged before are
        // cleared.
        flags.setColor(0, 0, 0, 1);
        flags.fill();

        for (GlobalZone zone : map.zones()) {
            /* Номер зоны — адрес пикселя в полоске. */
            if (zone.id() <= 0 || zone.id() >= FLAGS) continue;

            int red = zoneOpen.test(zone) ? 0 : 0xFF;
            int green = zone.id() == hovered ? 0xFF : 0;
            // Red is the top byte in RGBA8888: zone 5, closed and not hovered, gets 0xFF0000FF at
            // x 5.
            flags.drawPixel(zone.id(), 0, (red << 24) | (green << 16) | 0xFF);
        }

        if (flagsTexture == null) {
            flagsTexture = new Texture(flags);
            flagsTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            flagsTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        } else {
            // Reloads the same GL texture from the pixmap instead of creating a new one; the
            // pixmap is kept for the next upload.
            flagsTexture.load(new PixmapTextureData(flags, null, false, false));
        }
    }

    private static ShaderProgram loadShader() {
        // Missing files or a failed compile are logged and give null, and closed zones then stay
        // coloured.
        if (!Gdx.files.internal(VERTEX).exists() || !Gdx.files.internal(FRAGMENT).exists()) {
            Gdx.app.error(
                    "globalMap",
                    "нет файлов шейдера " + VERTEX + " и " + FRAGMENT
                            + " — закрытые зоны останутся цветными"
            );
            return null;
        }

        ShaderProgram program = new ShaderProgram(Gdx.files.internal(VERTEX), Gdx.files.internal(FRAGMENT));
        if (program.isCompiled()) return program;

        Gdx.app.error("globalMap", "шейдер " + FRAGMENT + " не собрался: " + program.getLog());
        program.dispose();
        return null;
    }
}
