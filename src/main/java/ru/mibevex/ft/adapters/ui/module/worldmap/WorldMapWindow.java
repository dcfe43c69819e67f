/*
 * Shows a world overview with clickable station plates and a player pin, a tab row that switches
 * between that overview and pre-built continent views, and one shared zone scheme that a continent
 * zooms into. show() pulls stations from the world map use case, greys out closed ones, places the
 * pin, then resets to the overview and calls showAccess, which locks tabs and may open the
 * departure zone or the player's current zone on its own. The fields mode, current and zoom form a
 * small state machine. enterZone starts a zoom from CONTINENT, act advances it every frame, and
 * finishZoom settles in ZONE; leaveZone runs the same steps in reverse. Tab and zone actions are
 * ignored while zoom is non-null. Removal from the stage cancels departure and releases map art,
 * and dispose frees the shader and the views.
 */
package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.WorldMapPoint;
import ru.mibevex.ft.domain.entity.WorldMapStation;
import ru.mibevex.ft.domain.entity.ZoneLocation;

/**
 * Окно карты мира: обзор «Ишгар» с плашками станций и меткой игрока, вкладки континентов и схема зон,
 * в которую континент плавно «зумит». Клик по открытой станции переносит на её карту и закрывает окно.
 * Ссылка «Вернуться» закрывает окно.
 */
public final class WorldMapWindow extends PackWindow implements Disposable {

    /**
     * Pack name handed to PackWindow; RETURN_BUTTON is the key under which the return link is
     * placed through place().
     */
    public static final String PACK = "mainMap";

    private static final String RETURN_BUTTON = "returnBtn";
    public static final String TAB_BACKPLATE = "continent/continent-buttons.png";
    /**
     * Width of the shared two-tab backplate in window units; the backplate is centred using this
     * width.
     */
    private static final float BACKPLATE_WIDTH = 230f;
    private static final float TAB_GAP = 4f;
    private static final float TAB_HEIGHT = 27f;
    /**
     * tabWidth never returns less than this, so short names still get a full-size tab.
     */
    private static final float TAB_MIN_WIDTH = 110f;
    private static final float TAB_PAD = 16f;
    private static final float BACK_X = 33f;
    /** Кадр вкладки в исходной картинке подложки. */
    private static final int CELL_X = 245;
    /**
     * Together with CELL_X these give the first tab's cell in source-image pixels; the second tab
     * uses the literal source x 1127 in addTabs, and all of them are multiplied by
     * BACKPLATE_SCALE.
     */
    private static final int CELL_TOP = 247;
    private static final int CELL_WIDTH = 800;
    private static final int CELL_HEIGHT = 223;
    /** Срез подложки вкладок в исходной картинке. */
    private static final int BACKPLATE_TOP = 128;
    private static final int BACKPLATE_HEIGHT = 416;
    /**
     * Converts source-image pixels to window units, for example BACKPLATE_HEIGHT 416 × scale ≈
     * 44.05, which rounds to a 44-unit backplate.
     */
    private static final float BACKPLATE_SCALE = 0.10589319f;
    /** Цвета золотых ссылок: обычный, под курсором и нажатый. */
    private static final Color RETURN_UP = new Color(0xfac26dff);
    private static final Color RETURN_OVER = new Color(0xfecf89ff);
    private static final Color RETURN_DOWN = new Color(0xca8045ff);
    static final String FIORE = "Ишгар";
    private static final String BACK_MARK = "« ";
    /**
     * Text of the hold label, visible only while zoom.holding() reports the transition waiting.
     */
    private static final String HOLD = "Загрузка…";

    /** Что сейчас показано: обзор «Ишгар», континент или зона. */
    private enum Mode { FIORE, CONTINENT, ZONE }

    private final WorldMapUseCase worldMap;
    private final GameDataRepository gameData;
    private final GlobalMapUseCase globalMap;
    private final AssetSource assets;
    /** Общий шейдер серого для плашек станций и схемы зон. */
    private final ShaderProgram gray;

    /** Плашки станций обзора в порядке точек карты мира. */
    private final List<GrayImage> plates = new ArrayList<>();
    /** Виды всех континентов; порядок совпадает с вкладками. */
    private final List<ContinentView> continents = new ArrayList<>();
    private final List<ContinentTab> continentTabs = new ArrayList<>();
    /** Общая подложка для двух вкладок. */
    private final Image tabBackplate = new Image();
    private boolean tabBackplateReady;
    /** Метка игрока над текущей станцией. */
    private final PlayerMapPin pin;
    /** Схема зон, общая для всех континентов. */
    private final ZoneView zoneView;
    /** Надпись ожидания, пока арт зоны не загружен. */
    private final Label hold;
    /** Вкладка обзора «Ишгар». */
    private final TextButton fioreTab;
    /** Ссылка возврата из схемы зон к континенту. */
    private final Label back;
    /**
     * In FIORE, current is null (showFiore clears it); in CONTINENT and ZONE it is the continent
     * on screen.
     */
    private Mode mode = Mode.FIORE;
    private ContinentView current;
    /**
     * Non-null only while a zoom in or out is running; enterZone, leaveZone, the tab listeners and
     * preloadZone all do nothing while it is set.
     */
    private ZoomTransition zoom;
    /**
     * Continent frame captured before a zoom in; a zoom out interpolates back to it and finishZoom
     * restores it exactly.
     */
    private MapFrame zoomFrom;
    private MapFrame zoomTo;
    /**
     * Stays -1 until showRole is called; portrait() then returns whatever gameData gives for that
     * id, null if no role is found.
     */
    private int roleId = -1;
    /**
     * Set by showDeparture and cleared once a departure zone has been opened or departure is
     * cancelled; while it is still set, each showAccess call retries the search.
     */
    private boolean departurePending;
    /**
     * Set by show() only when no departure is active; cleared by any explicit tab choice, by
     * opening the current zone, or when no zone contains the current map.
     */
    private boolean currentZonePending;

    public WorldMapWindow(UiSkin ui, WorldMapUseCase worldMap, GameDataRepository gameData,
                          GlobalMapUseCase globalMap, GlobalMapRepository globalMaps, AssetSource assets,
                          Runnable onClose) {
        super(ui, PACK, onClose);
        this.worldMap = worldMap;
        this.gameData = gameData;
        this.globalMap = globalMap;
        this.assets = assets;
        // One shader instance is shared by plates, tabs and the zone view; dispose releases it.
        gray = GrayImage.loadShader();
        // Плашки станций обзора; клик отправляет на карту станции.
        for (WorldMapPoint point : gameData.worldMapPoints()) {
            plates.add(addPlate(ui, point));
        }
        // Метка игрока лежит поверх станций; её ставит {@link #show}.
        pin = new PlayerMapPin(ui);
        pin.setName("fiore-player-pin");
        addActor(pin);

        // Все континенты создаются заранее; смена вкладки только меняет их видимость.
        for (GlobalMap map : globalMaps.globalMaps()) {
            // Each continent gets the full window size, canOpenZone as its zone filter, and
            // enterZone as the callback for a zone click.
            ContinentView continent = new ContinentView(ui, assets, map, getWidth(), getHeight(),
                    globalMap::canOpenZone, this::enterZone);
            continent.setVisible(false);
            continents.add(continent);
            addActor(continent);
        }
        // Location filter: when no departure is running every location passes; during departure
        // only maps that canDepartTo accepts. A location click is forwarded to globalMap.departAt.
        zoneView = new ZoneView(ui, assets, gameData,
                mapId -> !globalMap.departing() || globalMap.canDepartTo(mapId), gray,
                getWidth(), getHeight());
        zoneView.setLocationClick(globalMap::departAt);
        zoneView.setVisible(false);
        addActor(zoneView);
        // Centred strip 24 units high around mid-height; it is not touchable, so it never blocks
        // clicks underneath.
        hold = new GlowLabel(HOLD, ui.skin(), "titleWhite");
        hold.setAlignment(Align.center);
        hold.setTouchable(Touchable.disabled);
        hold.setBounds(0f, getHeight() * 0.5f - 12f, getWidth(), 24f);
        hold.setVisible(false);
        addActor(hold);

        place(goldLink(ui, "Вернуться", this::close), RETURN_BUTTON);

        fioreTab = new ContinentTab(FIORE, ui.skin(), gray);
        fioreTab.setName("tab-fiore");
        for (GlobalMap map : globalMaps.globalMaps()) {
            ContinentTab tab = new ContinentTab(map.name(), ui.skin(), gray);
            tab.setName("tab-" + map.id());
            continentTabs.add(tab);
        }
        // Needs continentTabs filled in the same order as continents, because tab i drives
        // continent i.
        addTabs();
        // Initial text uses the first continent's name, or just the mark when there are none;
        // enterZone rewrites the text for whichever continent is zoomed.
        back = goldLink(ui, BACK_MARK + (globalMaps.globalMaps().isEmpty()
                ? "" : globalMaps.globalMaps().get(0).name()), this::leaveZone);
        back.setName("back");
        back.setVisible(false);
        // Width is the text's preferred width plus 8; enterZone resizes it the same way after
        // changing the text.
        put(back, BACK_X, 0f, back.getPrefWidth() + 8f, TAB_HEIGHT);
    }

    /** Плашка одной станции: иконка из набора {@code map} по id иконки точки, размер по иконке. */
    private GrayImage addPlate(UiSkin ui, WorldMapPoint point) {
        // A missing icon gives a 0×0 plate at the point's coordinates.
        var icon = ui.icon("map", String.valueOf(point.iconId()));
        GrayImage plate = new GrayImage(icon, gray);
        float width = icon == null ? 0f : icon.getMinWidth();
        float height = icon == null ? 0f : icon.getMinHeight();
        put(plate, point.x(), point.y(), width, height);
        plate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float fx, float fy) {
                onStationClick(point.mapId());
            }
        });
        return plate;
    }

    /** Вкладки «Ишгар» и континентов; в группе всегда выбрана ровно одна. */
    private void addTabs() {
        // Minimum and maximum check counts of 1 mean exactly one tab is always checked; clicking
        // the checked tab cannot uncheck it.
        ButtonGroup<TextButton> group = new ButtonGroup<>();
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        List<TextButton> tabs = new ArrayList<>();
        tabs.add(fioreTab);
        tabs.addAll(continentTabs);
        fioreTab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float fx, float fy) {
                // During a zoom the click is ignored, but syncTabs still runs so the checked tab
                // returns to the one that matches the current mode.
                if (zoom == null) {
                    // Явный выбор «Ишгар» отменяет автопереход к зоне текущей карты.
                    currentZonePending = false;
                    if (mode != Mode.FIORE) {
                        showFiore();
                    }
                }
                syncTabs();
            }
        });
        // Tab i and continent i come from the same globalMaps list, so the index links them.
        for (int i = 0; i < continentTabs.size(); i++) {
            int index = i;
            ContinentView continent = continents.get(index);
            ContinentTab tab = continentTabs.get(index);
            tab.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent e, float fx, float fy) {
                    onContinentTab(tab, continent);
                }
            });
        }
        // Sum of tab widths plus gaps, used to centre the row; for example tabs of 110 and 130
        // with one gap of 4 give 244.
        float total = 0f;
        for (TextButton tab : tabs) {
            tab.pad(0f, TAB_PAD, 0f, TAB_PAD);
            total += tabWidth(tab);
        }
        total += TAB_GAP * (tabs.size() - 1);
        // Two tabs means the overview plus exactly one continent. With window width w the
        // backplate sits at round((w − 230)/2), y 4, height 44. Each tab is round(800·s)=85 by
        // round(223·s)=24 at y round(4 + 119·s)=17, shifted right by about 25.9 or 119.3 units.
        if (tabs.size() == 2) {
            // Две вкладки лежат на общей подложке; их кадры пересчитаны из координат исходной картинки.
            float x = Math.round((getWidth() - BACKPLATE_WIDTH) * 0.5f);
            tabBackplate.setName("continent-switcher-backplate");
            tabBackplate.setTouchable(Touchable.disabled);
            put(tabBackplate, x, TAB_GAP,
                    BACKPLATE_WIDTH, Math.round(BACKPLATE_HEIGHT * BACKPLATE_SCALE));
            for (int i = 0; i < tabs.size(); i++) {
                ContinentTab tab = (ContinentTab) tabs.get(i);
                tab.useBackplate();
                group.add(tab);
                float sourceX = i == 0 ? CELL_X : 1127f;
                put(tab, Math.round(x + BACKPLATE_SCALE * sourceX),
                        Math.round(TAB_GAP + (CELL_TOP - BACKPLATE_TOP) * BACKPLATE_SCALE),
                        Math.round(CELL_WIDTH * BACKPLATE_SCALE),
                        Math.round(CELL_HEIGHT * BACKPLATE_SCALE));
            }
            // The backplate layout returns early, so the row layout below never runs for it.
            fioreTab.setChecked(true);
            return;
        }
        float x = Math.round((getWidth() - total) * 0.5f);
        for (TextButton tab : tabs) {
            group.add(tab);
            float width = tabWidth(tab);
            put(tab, x, 0f, width, TAB_HEIGHT);
            // With no continents the row is hidden, so a lone overview tab is never shown.
            tab.setVisible(!continentTabs.isEmpty());
            x += width + TAB_GAP;
        }
        fioreTab.setChecked(true);
    }

    private static float tabWidth(TextButton tab) {
        return Math.max(TAB_MIN_WIDTH, Math.round(tab.getPrefWidth()));
    }

    /** Клик по открытой вкладке показывает континент, а из его зоны возвращает к нему. */
    private void onContinentTab(ContinentTab tab, ContinentView continent) {
        // A locked tab or a running zoom makes the click a no-op; syncTabs then re-checks the tab
        // that matches the state.
        if (zoom == null && !tab.locked()) {
            currentZonePending = false;
            // The same continent while in its zone zooms back out; another continent, or any
            // continent from the overview, is shown; the current continent already in CONTINENT
            // mode is left as is.
            if (current == continent && mode == Mode.ZONE) {
                leaveZone();
            } else if (current != continent || mode != Mode.CONTINENT) {
                showContinent(continent);
            }
        }
        syncTabs();
    }

    private void syncTabs() {
        if (mode == Mode.FIORE || current == null) {
            fioreTab.setChecked(true);
        } else {
            // Relies on continents and continentTabs sharing indices, and on current being one of
            // continents.
            continentTabs.get(continents.indexOf(current)).setChecked(true);
        }
    }

    /** Золотая текстовая ссылка, меняющая цвет при наведении и нажатии. */
    private static Label goldLink(UiSkin ui, String text, Runnable action) {
        Label label = new GlowLabel(text, ui.skin(), "titleWhite");
        label.setAlignment(Align.center);
        label.setColor(RETURN_UP);
        label.setTouchable(Touchable.enabled);
        label.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) { action.run(); }

            @Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // In scene2d a pointer of -1 marks mouse hover, so touch enter/exit events do not
                // change the colour.
                if (pointer == -1) label.setColor(RETURN_OVER);
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                if (pointer == -1) label.setColor(RETURN_UP);
            }

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean tracked = super.touchDown(event, x, y, pointer, button);
                if (tracked) label.setColor(RETURN_DOWN);
                return tracked;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // After release the colour returns to hover or normal, depending on whether the
                // cursor is still over the label.
                label.setColor(isOver() ? RETURN_OVER : RETURN_UP);
            }
        });
        return label;
    }

    /** Закрывает окно, только если переход на карту станции начат. */
    private void onStationClick(int mapId) {
        // If travel reports false the window stays open.
        if (worldMap.travel(mapId)) {
            close();
        }
    }

    /**
     * Обновляет доступность станций и метку игрока, затем показывает обзор «Ишгар»
     * и доступ к континентам.
     */
    public void show() {
        departurePending = false;
        // Jump-to-current-zone is armed only outside a departure; showAccess at the end of show()
        // performs it.
        currentZonePending = !globalMap.departing();
        List<WorldMapStation> stations = worldMap.stations();
        // The pin is hidden first and shown again only if some station is current; with several
        // current stations the last one decides its place.
        pin.setVisible(false);
        // Pairs up to the shorter of the two lists, so extra stations or plates are left
        // untouched.
        for (int i = 0; i < stations.size() && i < plates.size(); i++) {
            WorldMapStation station = stations.get(i);
            GrayImage plate = plates.get(i);
            plate.setGray(!station.open());
            plate.setTouchable(station.open() ? Touchable.enabled : Touchable.disabled);
            if (station.current()) {
                showPin(station.point());
            }
        }
        showFiore();
        showAccess();
    }

    /** Показывает окно и открывает первую зону, куда можно отправиться. */
    public void showDeparture() {
        show();
        // Set after show(), because show() clears it; the showAccess call inside show() therefore
        // skips the departure search, and the call below runs it.
        departurePending = true;
        openDepartureZone();
    }

    /** Отменяет ожидание отправления и возвращает к обзору «Ишгар». */
    public void cancelDeparture() {
        globalMap.cancelDeparture();
        departurePending = false;
        currentZonePending = false;
        showFiore();
    }

    /** При входе на карту во время ожидания отправления закрывает окно. */
    public void onMapEntered() {
        // Either flag counts, so a departure started from the zone view also closes the window.
        if (departurePending || zoneView.departing()) {
            cancelDeparture();
            close();
        }
    }

    private void openDepartureZone() {
        if (!departurePending || !globalMap.departing()) {
            return;
        }
        // The search walks continents in tab order, skips closed continents and unopenable zones,
        // and picks the first zone with a location canDepartTo accepts. That zone opens with the
        // normal zoom animation. If nothing matches, departurePending stays set for later retries.
        for (ContinentView continent : continents) {
            if (!globalMap.isOpen(continent.map().id())) {
                continue;
            }
            for (GlobalZone zone : continent.map().zones()) {
                if (!globalMap.canOpenZone(zone)) {
                    continue;
                }
                for (ZoneLocation location : zone.locations()) {
                    if (globalMap.canDepartTo(location.mapId())) {
                        departurePending = false;
                        showContinent(continent);
                        enterZone(zone);
                        return;
                    }
                }
            }
        }
    }

    /** Открывает зону с текущей картой игрока сразу, без анимации зума. */
    private void openCurrentZone() {
        if (!currentZonePending || globalMap.departing()) {
            return;
        }
        // The first zone holding the current map decides the outcome. If its continent or the zone
        // is not accessible, the method returns with the flag still set and retries on the next
        // showAccess. Only when no zone contains the map is the flag cleared below.
        int currentMap = worldMap.currentMapId();
        for (ContinentView continent : continents) {
            for (GlobalZone zone : continent.map().zones()) {
                for (ZoneLocation location : zone.locations()) {
                    if (location.mapId() == currentMap) {
                        if (globalMap.isOpen(continent.map().id()) && globalMap.canOpenZone(zone)) {
                            currentZonePending = false;
                            showContinent(continent);
                            enterZone(zone);
                            // Сразу ставим финальный кадр и завершаем зум.
                            current.setFrame(zoomTo);
                            current.setLabelsAlpha(0f);
                            finishZoom();
                        }
                        return;
                    }
                }
            }
        }
        currentZonePending = false;
    }

    public void showAccess() {
        // Refreshes access on every continent and locks each tab whose continent is closed.
        for (int i = 0; i < continentTabs.size(); i++) {
            ContinentView continent = continents.get(i);
            continent.refreshAccess();
            continentTabs.get(i).setLocked(!globalMap.isOpen(continent.map().id()));
        }
        // A continent that became closed sends the view back to the overview. Otherwise, a shown
        // or zooming zone that can no longer be opened drops back to its continent without
        // animation.
        if (mode != Mode.FIORE && current != null && !globalMap.isOpen(current.map().id())) {
            showFiore();
        } else if (current != null && (mode == Mode.ZONE || zoom != null)
                && zoneView.artZone() != null && !globalMap.canOpenZone(zoneView.artZone())) {
            showContinent(current);
        }
        zoneView.setDeparting(globalMap.departing());
        openDepartureZone();
        openCurrentZone();
        syncTabs();
    }

    public boolean hasContinents() {
        return !continents.isEmpty();
    }

    /** Возврат к обзору «Ишгар»: скрывает все континенты и схему зон. */
    private void showFiore() {
        // Clearing zoom aborts any transition in progress, wherever it stands.
        zoom = null;
        mode = Mode.FIORE;
        current = null;
        for (ContinentView continent : continents) {
            continent.setInteractive(false);
            continent.setVisible(false);
        }
        zoneView.setDeparting(false);
        zoneView.setInteractive(false);
        zoneView.setVisible(false);
        back.setVisible(false);
        hold.setVisible(false);
        syncTabs();
    }

    /** Показывает только выбранный континент и делает его интерактивным. */
    private void showContinent(ContinentView continent) {
        // Clearing zoom here lets the auto-open paths call enterZone right after, because
        // enterZone requires zoom to be null and mode to be CONTINENT.
        zoom = null;
        mode = Mode.CONTINENT;
        current = continent;
        for (ContinentView other : continents) {
            if (other != continent) {
                other.setInteractive(false);
                other.setVisible(false);
            }
        }
        zoneView.setInteractive(false);
        zoneView.setVisible(false);
        back.setVisible(false);
        hold.setVisible(false);
        // Restores full opacity before the continent is shown.
        continent.getColor().a = 1f;
        continent.showFresh();
        continent.setVisible(true);
        continent.setInteractive(true);
        continent.takeScrollFocus();
    }

    private void enterZone(GlobalZone zone) {
        // A zone opens only from a settled continent view and only if canOpenZone accepts it.
        if (zoom != null || mode != Mode.CONTINENT || current == null || !globalMap.canOpenZone(zone)) {
            return;
        }
        GlobalMap map = current.map();
        zoomFrom = current.frame();
        // Target frame fits the zone's box to the window, then clamps it to the map's bounds.
        zoomTo = MapFrame.fitBox(zone.left(), zone.top(), zone.right(), zone.bottom(),
                getWidth(), getHeight()).clamp(map.width(), map.height(), getWidth(), getHeight());
        current.setInteractive(false);
        back.setText(BACK_MARK + map.name());
        back.setWidth(back.getPrefWidth() + 8f);
        zoneView.setDeparting(globalMap.departing());
        zoneView.showZone(zone, worldMap.currentMapId());
        // The zone view becomes interactive only in finishZoom, once the zoom has completed.
        zoneView.setInteractive(false);
        zoom = ZoomTransition.in();
        // Applies the first frame right away so the continent does not flash at its old frame for
        // a frame.
        applyZoom();
    }

    private void leaveZone() {
        if (zoom != null || mode != Mode.ZONE || current == null) {
            return;
        }
        zoneView.setInteractive(false);
        back.setVisible(false);
        // finishZoom hid the continent on the way in, so it must be visible again before zooming
        // out.
        current.setVisible(true);
        zoom = ZoomTransition.out();
        applyZoom();
    }

    @Override
    public void act(float delta) {
        // Checked every frame until the backplate has been set.
        resolveTabBackplate();
        super.act(delta);
        if (zoom == null) {
            preloadZone();
            return;
        }
        // artReady is passed in so the transition can hold, with the hold label showing, until
        // zone art is loaded.
        zoom.advance(delta, zoneView.artReady());
        applyZoom();
        if (zoom.done()) {
            finishZoom();
        }
    }

    /** Ставит подложку двух вкладок, как только её файл готов. */
    private void resolveTabBackplate() {
        // Only for the single-continent layout that placed the backplate; the asset must be ready
        // and the internal file must exist.
        if (!tabBackplateReady && continentTabs.size() == 1
                && assets.fileReady(TAB_BACKPLATE)
                && Gdx.files.internal(TAB_BACKPLATE).exists()) {
            var texture = ui.picture(TAB_BACKPLATE);
            // With a drawable that is not a region the ready flag stays false, so the next frame
            // tries again.
            if (!(texture instanceof TextureRegionDrawable drawable)) {
                return;
            }
            TextureRegion plateSet = drawable.getRegion();
            // Crops a strip starting BACKPLATE_TOP rows down in the source image, BACKPLATE_HEIGHT
            // rows high.
            tabBackplate.setDrawable(new TextureRegionDrawable(new TextureRegion(
                    plateSet, 0, BACKPLATE_TOP, 2172, BACKPLATE_HEIGHT)));
            tabBackplateReady = true;
        }
    }

    /** Заранее подгружает арт зоны: под курсором, иначе показанной ранее или первой открытой. */
    private void preloadZone() {
        if (mode != Mode.CONTINENT || current == null || !current.artReady()) {
            return;
        }
        // Priority: the hovered zone; otherwise the zone last shown, if it is still openable and
        // belongs to this continent; otherwise the first openable zone. A null result preloads
        // nothing.
        GlobalZone target = current.hoveredZone();
        if (target == null) {
            GlobalZone currentZone = zoneView.artZone();
            target = currentZone == null || !globalMap.canOpenZone(currentZone)
                    || !current.map().zones().contains(currentZone)
                    ? firstOpenZone(current.map()) : currentZone;
        }
        if (target != null) {
            zoneView.preload(target);
        }
    }

    private GlobalZone firstOpenZone(GlobalMap map) {
        for (GlobalZone zone : map.zones()) {
            if (globalMap.canOpenZone(zone)) {
                return zone;
            }
        }
        // Null when no zone of the map passes canOpenZone.
        return null;
    }

    private void applyZoom() {
        // Interpolates between zoomFrom and zoomTo by the transition's camera value.
        current.setFrame(MapFrame.between(zoomFrom, zoomTo, zoom.camera()));
        current.setLabelsAlpha(zoom.labelsAlpha());
        float alpha = zoom.zoneAlpha();
        // While the zone alpha is 0 the zone view is hidden.
        zoneView.setVisible(alpha > 0f);
        zoneView.getColor().a = alpha;
        zoneView.setReveal(zoom.zoneScale());
        hold.setVisible(zoom.holding());
    }

    private void finishZoom() {
        // The direction is read before zoom is cleared.
        boolean forward = zoom.forward();
        zoom = null;
        hold.setVisible(false);
        if (forward) {
            mode = Mode.ZONE;
            current.setVisible(false);
            zoneView.getColor().a = 1f;
            zoneView.setReveal(1f);
            zoneView.setVisible(true);
            zoneView.setInteractive(true);
            zoneView.takeScrollFocus();
            back.setVisible(true);
        } else {
            mode = Mode.CONTINENT;
            zoneView.setVisible(false);
            // Zooming out ends exactly on the saved frame, with labels fully visible again.
            current.setFrame(zoomFrom);
            current.setLabelsAlpha(1f);
            current.setInteractive(true);
            current.takeScrollFocus();
        }
        syncTabs();
    }

    @Override
    protected void setStage(Stage stage) {
        // The previous stage is captured before super changes it, so only a move from some stage
        // to none releases art.
        Stage previous = getStage();
        super.setStage(stage);
        if (stage == null && previous != null) {
            // При снятии со сцены отменяем отправление и освобождаем арт карт.
            cancelDeparture();
            for (ContinentView continent : continents) {
                continent.releaseArt();
            }
            zoneView.releaseArt();
        }
    }

    /** Ставит метку игрока у головы точки станции, обновляет портрет и показывает её. */
    private void showPin(WorldMapPoint headAt) {
        // headY is measured from the top while scene2d measures from the bottom; with height 600
        // and headY 100 the pin goes at y 500.
        pin.place(headAt.headX(), getHeight() - headAt.headY(), 1f);
        pin.setPortrait(portrait());
        pin.setVisible(true);
    }

    /** Портрет текущей роли из набора {@code role} или {@code null}, если роль неизвестна. */
    private Drawable portrait() {
        RoleConfig role = gameData.role(roleId);
        return role == null ? null : ui.icon("role", role.icon());
    }

    /** Запоминает роль и обновляет портрет у метки игрока и схемы зон. */
    public void showRole(int roleId) {
        // Updates the portrait on the pin and the zone view at once, so both match the new role.
        this.roleId = roleId;
        Drawable portrait = portrait();
        pin.setPortrait(portrait);
        zoneView.setPortrait(portrait);
    }

    @Override
    public void dispose() {
        // Frees the shared shader, then each continent view and the zone view.
        if (gray != null) {
            gray.dispose();
        }
        for (ContinentView continent : continents) {
            continent.dispose();
        }
        zoneView.dispose();
    }
}
