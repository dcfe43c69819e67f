/*
 * Shows one large image inside a clipped scene2d group, placed through a MapFrame, and turns mouse
 * input into vertical panning, hover and click callbacks for subclasses. A path set by setArt is
 * opened as a texture only later, in act, after want() has been called and the asset source
 * reports the file ready. Each draw places the children first, then paints either a background
 * fill or the image through drawArt, then drawOverArt, then the children, all inside one clip
 * rectangle. The inner Pointer listener keeps the press and drag state: a drag past TAP_SQUARE
 * pans the frame, and a release without one is a click.
 */
package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Общая основа видов карты: картинка на весь размер, ввод мыши (клик, движение,
 * колесо, перетаскивание), картинка по требованию, состояние наведения.
 *
 * <p>{@code Group}, а не {@code Actor}: картинка рисуется в {@link #draw}, а
 * подписи встают дочерними актёрами по тому же кадру.</p>
 */
abstract class ArtView extends Group implements Disposable {

    /** Сдвиг взгляда на один щелчок колеса. */
    static final float WHEEL_STEP = 80f;

    /** Сдвиг пальца, после которого нажатие считается перетаскиванием. */
    static final float TAP_SQUARE = 8f;

    /**
     * Painted over the whole view in place of the image while no texture is open.
     */
    private static final Color BACKGROUND = new Color(0x0E1A22FF);
    private static final String LOADING = "Загрузка карты…";

    private final Label loading;
    private final Drawable fill;

    /**
     * A null path is stored as empty, and an empty path means there is nothing to open: act skips
     * it and artReady reports it ready.
     */
    private String artPath = "";
    private int artWidth;
    private int artHeight;

    /**
     * Replaced by resetFrame, setFrame and panning; only drawFrame may add zoom on top of it.
     */
    private MapFrame frame = new MapFrame(0, 0, 1);
    private Texture art;
    private boolean artFailed;

    /** Картинку попросили открыть. */
    private boolean wanted;

    /**
     * Press origin, compared against TAP_SQUARE to tell a click from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Y of the previous drag event, so each drag step pans only by the distance moved since then.
     */
    private float lastY;
    private boolean pressed;
    private boolean panning;

    /** Принимает ли вид ввод. */
    private boolean interactive;

    protected final AssetSource source;

    /**
     * The skin must provide a drawable named "white"; it is tinted with BACKGROUND for the empty
     * view.
     */
    ArtView(UiSkin ui, AssetSource source, float width, float height) {
        this.source = source;
        fill = ui.skin().getDrawable("white");

        setSize(width, height);
        // With transform off, children are drawn in parent coordinates, which is why draw adds
        // getX/getY to the image and the clip rectangle itself.
        setTransform(false);
        setTouchable(Touchable.enabled);

        loading = new GlowLabel(LOADING, ui.skin(), "titleWhite");
        loading.setAlignment(Align.center);
        loading.setTouchable(Touchable.disabled);
        // A 24 px strip centred vertically across the full width.
        loading.setBounds(0, height * 0.5f - 12f, width, 24f);
        loading.setVisible(false);
        addActor(loading);

        addListener(new Pointer());
    }

    /* ---------- время жизни картинки ---------- */

    protected final void setArt(String path, int width, int height) {
        // Setting the same path again does nothing, so an open texture and the old sizes both
        // survive repeated calls.
        String next = path == null ? "" : path;
        if (next.equals(artPath)) return;

        // A new path drops the old texture and the wanted flag, so the subclass must call want()
        // again before anything opens.
        releaseArt();
        artPath = next;
        // Sizes are clamped to at least 1; a width of 0 becomes 1.
        artWidth = Math.max(1, width);
        artHeight = Math.max(1, height);
    }

    protected final int artWidth() {
        return artWidth;
    }

    protected final int artHeight() {
        return artHeight;
    }

    /**
     * Only marks the request; the texture itself is opened in act.
     */
    protected final void want() {
        wanted = true;
    }

    /** Картинка открыта, не открылась или её нет вовсе. */
    final boolean artReady() {
        // While this is false, draw shows the loading label and live() refuses input.
        return artPath.isEmpty() || art != null || artFailed;
    }

    final void releaseArt() {
        if (art != null) {
            art.dispose();
            art = null;
        }
        // Clearing the failure and the request means a failed image is tried again only after a
        // later want().
        artFailed = false;
        wanted = false;
    }

    /** Картинка по ширине поля. */
    final void resetFrame() {
        setFrame(MapFrame.fitWidth(artWidth, artHeight, getWidth()));
    }

    final MapFrame frame() {
        return frame;
    }

    final void setFrame(MapFrame value) {
        frame = value;
    }

    /**
     * Applied only in drawFrame; panning and clamping still work on the stored frame.
     */
    private float zoom = 1f;

    final void setZoom(float value) {
        zoom = value;
    }

    /** Кадр отрисовки: сохранённый, с учётом зума. */
    protected final MapFrame drawFrame() {
        // At exactly 1 the stored frame object is returned unchanged.
        return zoom == 1f ? frame : frame.zoomed(zoom);
    }

    final void setInteractive(boolean value) {
        interactive = value;
        if (!value) {
            // Dropping the press and drag state stops a drag that is in progress from panning on
            // later events.
            pressed = false;
            panning = false;
            hoverNone();
        }
    }

    protected final boolean live() {
        return interactive && artReady();
    }

    /* ---------- координаты ---------- */

    protected final float artX(float localX) {
        // Through these four conversions, children and input use the same zoomed frame that draw
        // uses.
        return drawFrame().artX(localX, getWidth());
    }

    protected final float artY(float localY) {
        // Local y is flipped before conversion: with height 600, local y 600 becomes view y 0, the
        // top edge.
        return drawFrame().artY(getHeight() - localY, getHeight());
    }

    protected final float localX(float artX) {
        return drawFrame().viewX(artX, getWidth());
    }

    /** Картинка считает y сверху вниз, сцена — снизу вверх. */
    protected final float localY(float artY) {
        return getHeight() - drawFrame().viewY(artY, getHeight());
    }

    /* ---------- рисование ---------- */

    /**
     * Рисует картинку. Переопределяют, чтобы рисовать её своим шейдером.
     */
    protected void drawArt(Batch batch, Texture texture, float x, float y, float width, float height) {
        batch.draw(texture, x, y, width, height);
    }

    /**
     * Рисует поверх картинки, под дочерними актёрами.
     *
     * @param alpha непрозрачность вида — та же, что у картинки под ним.
     */
    protected void drawOverArt(Batch batch, float alpha) {
        // По умолчанию дорисовывать нечего.
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Polls every frame until the file is ready. Once a texture is open, or the attempt has
        // failed, nothing is repeated.
        if (!wanted || art != null || artFailed || artPath.isEmpty()) return;

        if (!source.fileReady(artPath)) return;

        try {
            art = SheetTextures.open(artPath);
            art.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } catch (RuntimeException failure) {
            // Marking the failure stops retries every frame and makes artReady true, so the
            // loading label disappears.
            artFailed = true;
            Gdx.app.error("globalMap", "карта " + artPath + " не открылась: " + failure.getMessage());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        loading.setVisible(!artReady());

        /* Дочерние актёры встают по текущему кадру до рисования. */
        placeChildren();

        float alpha = getColor().a * parentAlpha;
        // Flushing before the clip starts keeps sprites batched earlier from being cut by this
        // view's scissor.
        batch.flush();
        // If the clip area is empty nothing is drawn, the children included.
        if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;

        if (art == null) {
            batch.setColor(BACKGROUND.r, BACKGROUND.g, BACKGROUND.b, alpha);
            fill.draw(batch, getX(), getY(), getWidth(), getHeight());
        } else {
            MapFrame view = drawFrame();
            // The image is drawn at art size times scale; a 1000 px tall art at scale 0.5 is 500
            // units tall.
            float width = artWidth * view.scale();
            float height = artHeight * view.scale();

            float x = getX() + view.viewX(0, getWidth());
            // The art's top edge in scene coordinates; the image is drawn from top - height upward
            // because the scene's y grows upward.
            float top = getY() + getHeight() - view.viewY(0, getHeight());

            batch.setColor(1f, 1f, 1f, alpha);
            drawArt(batch, art, x, top - height, width, height);
        }

        // Overlays get the same alpha as the image under them.
        batch.setColor(1f, 1f, 1f, alpha);
        drawOverArt(batch, alpha);

        // Children are reset to plain white because they apply their own colour and parentAlpha.
        batch.setColor(Color.WHITE);
        drawChildren(batch, parentAlpha);

        // Flushed while the scissor is still on, so everything this view drew stays clipped.
        batch.flush();
        clipEnd();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Children are never returned as hit targets, so this listener gets every event inside the
        // bounds.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        if (!isVisible()) return null;
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
    }

    /* ---------- взгляд ---------- */

    private void pan(float viewDy) {
        // Panning is vertical only, and the result is clamped against the art and view sizes.
        frame = frame.panBy(0, viewDy).clamp(artWidth, artHeight, getWidth(), getHeight());
    }

    /** Забирает фокус колеса себе. */
    final void takeScrollFocus() {
        Stage stage = getStage();
        if (stage != null) stage.setScrollFocus(this);
    }

    private final class Pointer extends InputListener {
        @Override
        public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
            // Returning false for other pointers, other buttons or a view that is not live means
            // no drag or up events follow for that press.
            if (pointer != 0 || button != Input.Buttons.LEFT || !live()) return false;

            pressed = true;
            panning = false;
            downX = x;
            downY = y;
            lastY = y;
            return true;
        }

        @Override
        public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
            if (!pressed || !live()) return;

            /* Перетаскивание — только после сдвига дальше TAP_SQUARE. */
            if (!panning && (Math.abs(x - downX) > TAP_SQUARE || Math.abs(y - downY) > TAP_SQUARE)) {
                panning = true;
                // Hover is cleared once a drag begins.
                hoverNone();
            }
            // The pan is the difference from the previous event: a move from y 100 to y 110 pans
            // by -10.
            if (panning) pan(lastY - y);
            lastY = y;
        }

        @Override
        public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
            // A click counts only if the press never became a drag and the release lands inside
            // the view.
            boolean tap = pressed && !panning && live() && x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
            pressed = false;
            panning = false;

            if (tap) clickAt(x, y);
            else if (live()) hoverAt(x, y);
        }

        @Override
        public boolean mouseMoved(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
            if (live()) hoverAt(x, y);
            // Returning false leaves the event for other listeners.
            return false;
        }

        @Override
        public void enter(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y,
                          int pointer, com.badlogic.gdx.scenes.scene2d.Actor fromActor) {
            // Pointer -1 marks plain mouse movement, so the wheel follows the cursor into the
            // view.
            if (pointer == -1) takeScrollFocus();
        }

        @Override
        public void exit(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y,
                         int pointer, com.badlogic.gdx.scenes.scene2d.Actor toActor) {
            /* Наведение снимается, только если курсор ушёл не на своего же дочернего актёра. */
            if (pointer == -1 && (toActor == null || !toActor.isDescendantOf(ArtView.this))) {
                hoverNone();
            }
        }

        @Override
        public boolean scrolled(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y,
                                float amountX, float amountY) {
            if (!live()) return false;

            /* Колесо сдвигает взгляд по вертикали. */
            pan(-amountY * WHEEL_STEP);
            hoverAt(x, y);
            // Consumed, so the wheel does not scroll anything else.
            return true;
        }
    }

    /**
     * Расставляет дочерних актёров по кадру. Вызывают в начале {@link #draw}.
     */
    protected abstract void placeChildren();

    /** Курсор над точкой вида. */
    protected abstract void hoverAt(float localX, float localY);

    /** Наведение снято. */
    protected abstract void hoverNone();

    /** Клик по точке вида; вид к этому моменту {@link #live()}. */
    protected abstract void clickAt(float localX, float localY);
}
