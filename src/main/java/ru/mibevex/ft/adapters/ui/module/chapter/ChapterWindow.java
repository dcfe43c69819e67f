/*
 * Shows a dungeon map window of fixed 1250 by 650 size, whose inner content group holds the
 * background and point actors and is shifted to scroll the map. show reads the map config, sets
 * the map size on the drag listener, rebuilds the background and points, and jumps to the page of
 * the current point; refresh rebuilds only the points. close and show dispose the previous
 * background and points, while the gray shader, drag listener and back button live until dispose.
 * The back button sits top-right, is resized by uiScale and can be pushed left by placeBack.
 */
package ru.mibevex.ft.adapters.ui.module.chapter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ChapterPoint;
import ru.mibevex.ft.domain.entity.MapConfig;

/**
 * Окно карты подземелий: фон из слоёв карты, точки маршрута, прокрутка перетаскиванием
 * и кнопка возврата в город.
 */
public final class ChapterWindow extends Group implements Disposable {

    /** Эффект над текущей точкой маршрута. */
    private static final int CURRENT_EFFECT = 54;
    /**
     * Pixel gap kept between the slot's right edge and the back button.
     */
    private static final float BACK_GAP = 8f;

    /** Размер карты по умолчанию. */
    private int mapWidth = 1250;
    /**
     * Also passed to every point actor to flip its y from the map top.
     */
    private int mapHeight = 650;

    private final UiSkin ui;
    private final AssetSource assets;
    private final ChapterUseCase chapters;
    private final GameDataRepository gameData;
    /**
     * May be null, in which case point clicks do nothing.
     */
    private final PointClick onPoint;

    /**
     * Its x and y are the scroll offset, always zero or negative after clamping.
     */
    private final Group content = new Group();
    private final List<ChapterPointActor> points = new ArrayList<>();
    /**
     * One shader shared by all portraits; only dispose releases it, so the window can be shown
     * again after close.
     */
    private final ShaderProgram gray;
    /**
     * Created once; each show only updates the map size it clamps against.
     */
    private final MapDragListener drag;
    private ChapterMapImage background;
    private Label back;
    private float backHomeX;
    private float backWidth;
    private float backHeight;
    /**
     * Stored so the scale applied before the button exists is reapplied by addBackButton.
     */
    private float uiScale = 1f;

    public ChapterWindow(UiSkin ui, ChapterUseCase chapters, GameDataRepository gameData,
                         AssetSource assets, PointClick onPoint) {
        this.ui = ui;
        this.assets = assets;
        this.chapters = chapters;
        this.gameData = gameData;
        this.onPoint = onPoint;
        this.gray = GrayImage.loadShader();
        // The viewport keeps this size whatever the map size, and addBackButton below reads it to
        // place the button.
        setSize(1250f, 650f);
        setTouchable(Touchable.enabled);
        content.setTouchable(Touchable.childrenOnly);
        addActor(content);
        // Drag слушает всё окно; смещение content — прокрутка карты.
        drag = new MapDragListener(this, content);
        drag.setMapSize(mapWidth, mapHeight);
        addListener(drag);
        addBackButton();
    }

    public void show(int mapId) {
        // Drops the previous map and resets scrolling so an old offset does not carry over.
        clearContent();
        content.setPosition(0f, 0f);

        MapConfig config = gameData.map(mapId);
        // An unknown map still gets points at the default size, only without a background.
        if (config == null) {
            Gdx.app.error("chapter", "карта подземелий " + mapId + " не найдена в game-data.json");
            mapWidth = 1250;
            mapHeight = 650;
            drag.setMapSize(mapWidth, mapHeight);
            rebuild();
            return;
        }
        mapWidth = config.width();
        mapHeight = config.height();
        drag.setMapSize(mapWidth, mapHeight);
        background = new ChapterMapImage(config.layers(), mapHeight, assets);
        background.setTouchable(Touchable.disabled);
        // Index 0 keeps the background behind the points that rebuild adds afterwards.
        content.addActorAt(0, background);
        rebuild();
    }

    /** Пересобирает точки маршрута и встаёт на страницу текущей точки. */
    public void refresh() {
        // The background is kept; only point actors are disposed and rebuilt.
        clearPoints();
        rebuild();
    }

    public float scrollX() {
        return content.getX();
    }

    /** Портрет точки по инстансу; закрытая точка не отдаётся. */
    public Actor pointPortrait(int instanceId) {
        // Returns the first matching unlocked point, or null when the instance is absent or
        // locked.
        for (int i = 0; i < points.size(); i++) {
            ChapterPointActor actor = points.get(i);
            if (actor.point().instanceId() == instanceId && actor.point().unlocked()) {
                return actor.portrait();
            }
        }
        return null;
    }

    private void rebuild() {
        // Points come from the use case, not the map config, so they refresh without reloading the
        // map.
        for (ChapterPoint point : chapters.points()) {
            final ChapterPointActor actor = new ChapterPointActor(
                    ui, point, gray, gameData.effect(CURRENT_EFFECT), mapHeight);
            // Закрытая точка не кликается.
            if (point.unlocked()) {
                actor.portrait().addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onPointClick(actor.point());
                    }
                });
            }
            points.add(actor);
            content.addActor(actor);
        }
        // Сразу встаём на страницу текущей точки.
        scrollToCurrent();
    }

    /**
     * With no current point the content offset is left as it was: 0 after show, the previous
     * scroll after refresh.
     */
    private void scrollToCurrent() {
        for (ChapterPointActor actor : points) {
            if (actor.point().current()) {
                // Example: point x 1600, map width 2500, view 1250 gives page 1 and offset -1250;
                // with map width 2000 it is clamped to -750.
                content.setX(ChapterScroll.pageFor(actor.point().x(), mapWidth,
                        Math.round(getWidth())));
                return;
            }
        }
    }

    private void onPointClick(ChapterPoint point) {
        if (onPoint != null) onPoint.onPoint(point.instanceId());
    }

    private void addBackButton() {
        // The label is built from the window size, and clicking it calls chapters.leave.
        back = TownLabel.create(ui, getWidth(), getHeight(), new Runnable() {
            @Override
            public void run() {
                chapters.leave();
            }
        });
        // Size at scale 1 is kept as the base for every later uiScale call.
        backHomeX = back.getX();
        backWidth = back.getWidth();
        backHeight = back.getHeight();
        addActor(back);
        uiScale(uiScale);
    }

    public void uiScale(float scale) {
        uiScale = scale;
        // back is null only until addBackButton assigns it, and the stored scale is applied then.
        if (back == null) return;
        back.setFontScale(scale);
        back.setSize(backWidth * scale, backHeight * scale);
        // Example: button width 100 at scale 1.5 gives x 1250 - 186 = 1064, a 36 pixel right
        // margin.
        backHomeX = getWidth() - (backWidth + 24f) * scale;
        back.setPosition(backHomeX, getHeight() - (backHeight + 16f) * scale);
    }

    /** Кнопка сдвигается левее правого края слота; при NaN остаётся на домашней позиции. */
    public void placeBack(float slotRight) {
        float x = backHomeX;
        // Example: home x 1064, slot right 1100, button width 150 gives min(1064, 942) = 942.
        if (!Float.isNaN(slotRight)) x = Math.min(x, slotRight - BACK_GAP - back.getWidth());
        back.setX(Math.round(x));
    }

    public Actor backButton() {
        return back;
    }

    public void close() {
        // Keeps the shader, drag listener and back button, so show can be called again.
        clearContent();
    }

    private void clearContent() {
        clearPoints();
        if (background != null) {
            // Removed from the stage before its textures are freed so it is not drawn after
            // disposal.
            background.remove();
            background.dispose();
            background = null;
        }
    }

    private void clearPoints() {
        for (ChapterPointActor actor : points) {
            actor.remove();
            actor.dispose();
        }
        points.clear();
    }

    @Override
    public void dispose() {
        clearContent();
        if (gray != null) gray.dispose();
    }

    /**
     * Receives the instance id of an unlocked point that was clicked.
     */
    public interface PointClick {
        void onPoint(int instanceId);
    }
}
