package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.ZoneLocation;

/**
 * Вид глобальной зоны: арт зоны, пунктирные тропы между локациями, посты-маркеры с подписями и
 * медальон игрока у локации «вы здесь». Клик по открытой локации передаётся слушателю
 * {@link #setLocationClick}.
 */
final class ZoneView extends ArtView {

    static final float POST_HEIGHT = 52f;    // высота поста-маркера при масштабе 1

    private static final float POST_GROUND    = 0.94f;   // якорь поста — на 94% высоты текстуры сверху

    private static final float RING = 40f;         // диаметр кольца порта / «вы здесь» при масштабе 1
    private static final float LABEL_GAP  = -4f;    // зазор кольцо→подпись; отрицательный — подпись заходит на кольцо

    private static final float HOVER_GROW = 1.25f;
    private static final float HERE_GROW = 1.45f;    // «вы здесь» заметно больше остальных постов
    private static final float HERE_PULSE = 0.12f;   // амплитуда «дыхания» поста «вы здесь»
    private static final float HERE_PERIOD = 1.2f;   // период пульса, с

    private static final float PLAYER_PIN_RISE = 80.7416f; // подъём медальона игрока над якорем поста

    private static final float DASH = 9f;          // длина штриха тропы
    private static final float DASH_GAP = 7f;      // промежуток между штрихами
    private static final float ROUTE_ALPHA = 0.45f;
    private static final float ROUTE_WIDTH = 2f;

    private static final Color NAME        = new Color(0xFFF1D6FF);
    private static final Color NAME_HOVER  = new Color(0xFFC94AFF);
    private static final Color NAME_HERE   = new Color(0x7FF0E6FF); // «вы здесь»
    private static final Color NAME_LOCKED = new Color(0xB4B8BCFF);
    private static final Color ROUTE       = new Color(0xFFE5B3FF); // керн тропы
    private static final Color ROUTE_EDGE  = new Color(0x2A2116FF); // тёмная окантовка тропы

    private static final String SIGN_POST = "globalmap/signpost.png";
    private static final String NODE_PORT = "globalmap/node-port.png";

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final IntPredicate locationOpen;
    private final PlayerMapPin playerPin;
    private final ShaderProgram gray;
    private final TextureRegion white;

    private final List<Label> labels = new ArrayList<>();
    private List<ZoneRoutes.Route> routes = new ArrayList<>();   // пересобирается при смене зоны в showZone
    private GlobalZone zone;        // показанная зона
    private GlobalZone artZone;     // зона последнего preload: в переходе может отличаться от показанной
    private int hovered = -1;       // индекс локации под курсором (подсветка поста и имени)
    private int here = -1;         // индекс локации «вы здесь»; -1 — игрок не в этой зоне
    private boolean departing;      // режим отправки: закрытые локации тоже рисуются, серыми
    private java.util.function.IntConsumer locationClick = m -> {};
    private float markerScale = 1f;  // множитель размера маркеров (анимация появления)
    private Label departureBanner;  // подсказка в режиме отправки

    private boolean markersRead;           // текстуры маркеров читаются один раз до dispose
    private Texture post;       // шест-указатель поста
    private Texture nodePort;   // кольцо порта и локации «вы здесь»

    private float clock;           // время act по модулю HERE_PERIOD: фаза пульса «вы здесь»

    ZoneView(UiSkin ui, AssetSource source, GameDataRepository gameData, IntPredicate locationOpen,
            ShaderProgram gray, float w, float h) {
        super(ui, source, w, h);
        this.ui = ui;
        this.gameData = gameData;
        this.locationOpen = locationOpen;
        this.gray = gray;
        white = ui.skin().getRegion("white");
        playerPin = new PlayerMapPin(ui);
        playerPin.setName("zone-player-pin");
        playerPin.setVisible(false);
        addActor(playerPin);
        departureBanner = new GlowLabel(
                "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u043e\u0447\u043a\u0443 \u0432\u044b\u0441\u0430\u0434\u043a\u0438 \u043d\u0430 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0435",
                ui.skin(), "default");
        departureBanner.setColor(new Color(0xFFC94AFF));
        departureBanner.setAlignment(Align.center);
        departureBanner.setTouchable(Touchable.disabled);
        departureBanner.setSize(getWidth(), 20f);
        departureBanner.setPosition(0, getHeight() - 56f);
        departureBanner.setVisible(false);
        addActor(departureBanner);
    }

    /** Клик по открытой локации → слушатель получает её mapId. Закрытая не кликается. */
    void setLocationClick(java.util.function.IntConsumer locationClick) { this.locationClick = locationClick; }

    /** Портрет для медальона игрока. */
    void setPortrait(Drawable portrait) { playerPin.setPortrait(portrait); }

    /** Режим отправки: баннер-подсказка и серые закрытые локации. */
    void setDeparting(boolean departing) {
        this.departing = departing;
        departureBanner.setVisible(departing && zone != null);   // баннер — только при показанной зоне
        refreshAccess();
    }

    GlobalZone artZone() { return artZone; }

    /** Запоминает зону и заказывает загрузку её арта. */
    void preload(GlobalZone zone) {
        artZone = zone;
        setArt(zone.art(), zone.artWidth(), zone.artHeight());
        want();
    }

    /** Показывает зону; {@code here} — mapId локации игрока. Сбрасывает кадр, зум и подсветку. */
    void showZone(GlobalZone zone, int here) {
        readMarkers();
        // If several locations share the mapId, the last one wins. No match leaves -1, and the pin
        // stays hidden below.
        this.here = -1;                              // индекс «вы здесь» пересчитывается при каждом показе
        for (int i = 0; i < zone.locations().size(); i++)
            if (zone.locations().get(i).mapId() == here) this.here = i;
        // та же зона — тропы и подписи остаются; новая — пересобрать их
        if (this.zone != zone) {
            // The check above compares by reference, so an equal but distinct GlobalZone instance
            // still rebuilds routes and labels.
            this.zone = zone;
            this.routes = ZoneRoutes.build(zone.locations(), gameData::map);
            for (Label gone : labels) gone.remove();
            labels.clear();
            for (ZoneLocation location : zone.locations()) {
                Label label = new GlowLabel(location.name(), ui.skin(), "default");
                label.setTouchable(Touchable.disabled); // подпись не перехватывает ввод у карты
                label.setSize(label.getPrefWidth(), label.getPrefHeight());
                labels.add(label);
                addActor(label);   // позицию задаёт placeChildren
            }
        }
        preload(zone);
        playerPin.toFront(); // медальон поверх подписей
        departureBanner.toFront();
        playerPin.setVisible(this.here >= 0);
        // Order matters here. The frame is reset before revealPlayer pans it, and revealPlayer
        // reads labels.get(here), so the labels must already be built.
        resetFrame();
        setZoom(1f);
        markerScale = 1f;
        revealPlayer();
        setHovered(-1);
        departureBanner.setVisible(departing);
    }

    /** Масштаб появления: зум арта и размер маркеров. */
    void setReveal(float f) {
        setZoom(f);
        markerScale = f;
    }

    /** Сдвигает кадр по вертикали, чтобы пост «вы здесь» с подписью и медальоном был виден. */
    private void revealPlayer() {
        if (here < 0) return;
        float signY = localY(zone.locations().get(here).y());
        // Keeps the post between a floor (label height + 24) and a ceiling that leaves room for
        // the raised medallion. For example, with view height 600 and pin height 60, the ceiling
        // is 600 − 35 − 80.7416 − 60 ≈ 424.3, so a post at y 500 pans the frame by about 75.7. If
        // the floor is above the ceiling, the floor wins. clamp can stop the pan short at the art
        // edges.
        float bottom = labels.get(here).getHeight() + 20f + 4f;
        float top = getHeight() - 35f - PLAYER_PIN_RISE - playerPin.getHeight();
        float pinY = Math.max(bottom, Math.min(top, signY));
        setFrame(frame().panBy(0, signY - pinY).clamp(artWidth(), artHeight(), getWidth(), getHeight()));
    }

    @Override protected void hoverAt(float lx, float ly) { setHovered(markerAt(lx, ly)); }

    @Override protected void hoverNone() { setHovered(-1); }

    @Override protected void clickAt(float lx, float ly) {
        int m = markerAt(lx, ly);   // клик по открытой локации -> слушателю
        if (m >= 0) locationClick.accept(zone.locations().get(m).mapId());
    }

    /** Индекс ближайшей ОТКРЫТОЙ локации в круге захвата, либо -1. */
    private int markerAt(float lx, float ly) {
        if (zone == null) return -1;

        // Squared distances avoid a square root. At scale 1 the reach is 52 × 0.75 = 39, so best
        // starts at 1521. Because the test is <=, a later location at an equal distance replaces
        // an earlier one.
        float reach = markerScale * POST_HEIGHT * 0.75f, best = reach * reach; // круг захвата растёт с масштабом маркеров
        int idx = -1;
        List<ZoneLocation> locs = zone.locations();
        for (int i = 0; i < locs.size(); i++) {
            if (!locationOpen.test(locs.get(i).mapId())) continue; // закрытые локации курсор не ловят
            float dx = localX(locs.get(i).x()) - lx, dy = localY(locs.get(i).y()) - ly, d = dx * dx + dy * dy;
            if (d <= best) { best = d; idx = i; }
        }
        return idx;
    }

    private void setHovered(int idx) {
        hovered = idx;
        refreshAccess();
    }

    boolean departing() { return departing; }

    /** Доступность может смениться, пока зона видна, — держит цвета подписей актуальными. */
    void refreshAccess() {
        if (zone == null) return;
        // A hover left on a location that has since closed is dropped here.
        if (hovered >= 0 && !locationOpen.test(zone.locations().get(hovered).mapId()))
            hovered = -1;                                 // закрытая локация не подсвечивается
        for (int i = 0; i < labels.size(); i++) {
            boolean open = locationOpen.test(zone.locations().get(i).mapId());
            // Colour priority: locked overrides everything, then hover, then «you are here», then
            // the plain name.
            labels.get(i).getColor().set(open
                    ? (i == hovered ? NAME_HOVER : i == here ? NAME_HERE : NAME) : NAME_LOCKED);
            labels.get(i).getColor().a = open ? 1f : 0.75f;   // locked = washed out, not faded away
        }
    }

    @Override
    protected void placeChildren() {
        if (zone == null) return;
        List<ZoneLocation> locs = zone.locations();
        float rr = markerScale * RING * 0.5f;
        // Bounded by both sizes, so a length mismatch between labels and locations cannot index
        // out of range.
        for (int i = 0; i < labels.size() && i < locs.size(); i++) {
            Label l = labels.get(i);
            ZoneLocation s = locs.get(i);
            // The label's top edge sits rr + LABEL_GAP below the anchor. At scale 1 that is 20 − 4
            // = 16 px, so the label overlaps the 20 px ring radius by 4 px.
            l.setPosition(Math.round(localX(s.x()) - l.getWidth() * 0.5f),    // по центру под постом,
                    Math.round(localY(s.y()) - rr - LABEL_GAP - l.getHeight())); // с округлением до пикселя
        }
        if (here >= 0) {     // медальон «вы здесь» над своим постом
            ZoneLocation pin = locs.get(here);
            playerPin.place(
                    localX(pin.x()),
                    localY(pin.y()) + markerScale * PLAYER_PIN_RISE,
                    markerScale);
        }
    }

    @Override
    protected void drawOverArt(Batch batch, float a) {
        if (zone == null) return;

        drawRoutes(batch, a);    // тропы под постами

        // The batch's current shader is kept so it can be restored after the gray pass.
        ShaderProgram plain = batch.getShader();
        // проход 0 — закрытые локации (серые, только в режиме отправки), проход 1 — открытые
        for (int pass = 0; pass < 2; pass++) {
            // Closed locations draw first, so open markers land on top of them.
            boolean color = pass == 1;
            if (!departing && !color) continue; // вне отправки закрытые локации не рисуются
            boolean dim = !color;              // серый проход под цветным
            // Without a gray shader, the closed pass is tinted to 0.55 in all three channels.
            // Either way it is drawn at 70% of a.
            batch.setShader(dim && gray != null ? gray : plain);
            // The uniform is set only after setShader has put the gray shader on the batch.
            if (dim && gray != null) gray.setUniformf("u_keep", 0f);
            // без серого шейдера закрытые затемняются цветом
            batch.setColor(dim && gray == null ? 0.55f : 1f, dim && gray == null ? 0.55f : 1f,
                    color || gray != null ? 1f : 0.55f, a * (dim ? 0.7f : 1f));
            drawMarkers(batch, color);
        }
        // Restores shader and colour so that drawing after this method is neither gray nor tinted.
        batch.setShader(plain);
        batch.setColor(1f, 1f, 1f, a);
    }

    /** Один проход маркеров: только открытые ({@code color}) либо только закрытые локации. */
    private void drawMarkers(Batch batch, boolean color) {
        List<ZoneLocation> locs = zone.locations();
        for (int i = 0; i < locs.size(); i++) {
            ZoneLocation s = locs.get(i);
            // Each pass draws only the locations whose open state matches it.
            if (locationOpen.test(s.mapId()) != color) continue;
            float cx = getX() + localX(s.x()), cy = getY() + localY(s.y());
            // кольцо — у порта и у локации «вы здесь»
            if ((s.port() || i == here) && nodePort != null) {
                // The ring is drawn before the post, so the post sits over it.
                float r = markerScale * RING;
                batch.draw(nodePort, cx - r * 0.5f, cy - r * 0.5f, r, r);
            }
            if (post != null) {
                float grow = i == hovered ? HOVER_GROW : 1f;   // ховер на открытой растит шест
                // The pulse ranges over 1.45 ± 0.12, i.e. 1.33 to 1.57. That is always above
                // HOVER_GROW, so hovering «you are here» does not change its size.
                if (i == here) grow = Math.max(grow, HERE_GROW + (float) Math.sin(clock * Math.PI * 2.0 / HERE_PERIOD) * HERE_PULSE); // «вы здесь» со слабым «дыханием»
                float h = markerScale * POST_HEIGHT * grow;
                // Width follows the texture's aspect ratio.
                float w = post.getWidth() * h / post.getHeight();
                // Only 6% of the height hangs below the anchor. At scale 1 without grow, that is
                // 52 × 0.06 ≈ 3.1 px.
                batch.draw(post, cx - w * 0.5f, cy - h * (1f - POST_GROUND), w, h);   // основание в якоре
            }
        }
    }

    /** Тропы по рёбрам: тёмная окантовка, поверх — светлый керн, оба пунктиром. */
    private void drawRoutes(Batch batch, float a) {
        // The edge stroke is 3.5 wide against the core's 2, so at scale 1 a 0.75 px dark border
        // shows on each side of the core.
        batch.setColor(ROUTE_EDGE.r, ROUTE_EDGE.g, ROUTE_EDGE.b, a * 0.30f);
        drawRouteStroke(batch, markerScale * 3.5f);
        batch.setColor(ROUTE.r, ROUTE.g, ROUTE.b, a * ROUTE_ALPHA);
        drawRouteStroke(batch, markerScale * ROUTE_WIDTH);
        batch.setColor(1f, 1f, 1f, a);
    }

    /**
     * Пунктир по каждому ребру: белый пиксель растягивается и поворачивается в штрих длиной DASH
     * с шагом DASH + DASH_GAP.
     */
    private void drawRouteStroke(Batch batch, float width) {
        for (ZoneRoutes.Route r : routes) {
            // The start point is in parent coordinates because getX/getY are added. The direction
            // vector needs only local differences.
            float ax = getX() + localX(r.from.x()), ay = getY() + localY(r.from.y());
            float bx = localX(r.to.x()) - localX(r.from.x()), by = localY(r.to.y()) - localY(r.from.y());
            float len = (float) Math.sqrt(bx * bx + by * by);
            // Edges under a pixel are skipped, since they would give a near-zero divisor below and
            // no usable angle.
            if (len < 1f) continue;
            float angle = (float) Math.toDegrees(Math.atan2(by, bx));
            float gap = (DASH + DASH_GAP) * markerScale;
            // Example: len 40 at scale 1 gives a step of 16, so dashes start at 0, 16 and 32. The
            // last one is cut to min(9, 8) = 8 so it ends at the target.
            for (float t = 0; t < len; t += gap) {
                float seg = Math.min(DASH * markerScale, len - t);
                // Shifting down by half the width and rotating about (0, width/2) centres the
                // stroke on the line.
                batch.draw(white, ax + bx * t / len, ay + by * t / len - width * 0.5f,
                        0f, width * 0.5f, seg, width, 1f, 1f, angle);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The modulo keeps clock small, so float precision does not erode the pulse phase over
        // long sessions.
        clock = (clock + delta) % HERE_PERIOD;   // фаза пульса «вы здесь»
    }

    private void readMarkers() {
        // Textures are loaded at most once until dispose. dispose clears the flag, so the next
        // showZone loads them again.
        if (markersRead) return;
        markersRead = true;
        post = PreloadPictures.texture(SIGN_POST);
        nodePort = PreloadPictures.texture(NODE_PORT);
    }

    /** Освобождает арт и собственные текстуры маркеров. */
    @Override public void dispose() {
        releaseArt();
        if (post != null) { post.dispose(); post = null; }
        if (nodePort != null) { nodePort.dispose(); nodePort = null; }
        markersRead = false;   // при следующем показе маркеры читаются заново
    }
}
