/*
 * Draws the loading overlay on a fixed 1250×650 area: a dimming rectangle, an animated frame from
 * LoadingFrames, and either a done/total counter or a message. The owner feeds it through show,
 * showMessage and hide for visibility, progress for the counter and act for the animation clock.
 * draw renders only while visible and restores the batch projection, transform and colour
 * afterwards. input supplies a processor that consumes touches while the screen is shown, and blur
 * reports full blur for the same period.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.boundary.platform.UiFontScope;

/**
 * Экран загрузки уровня: затемнение, анимация рамки и счётчик шагов или сообщение.
 */
public final class LoadingScreen {

    /** Непрозрачность затемнения под экраном загрузки. */
    private static final float DIM_ALPHA = 0.6f;

    /** Положение строки счётчика в координатах 1250×650, y растёт вверх. */
    private static final float TEXT_X = 509f;
    /**
     * The counter and the message share this baseline, drawn 98 units above it at y = 374.
     */
    private static final float TEXT_Y = 276f;

    private final LoadingFrames frames;
    private BitmapFont font;
    /**
     * Kept so that applyFonts always resolves from the asset font rather than from a font it
     * already substituted.
     */
    private final BitmapFont originalFont;
    private final Drawable dim;

    private boolean visible;
    private int done;
    private int total;
    /** Сообщение вместо счётчика; анимация рамки при этом продолжает крутиться. */
    private String message;
    /**
     * Accumulated by act and never reset by show, so the frame animation carries on across
     * showings.
     */
    private float elapsed;
    private final Matrix4 previousTransform = new Matrix4();
    private final Matrix4 previousProjection = new Matrix4();
    /**
     * Reset to identity at the start of every draw, so the uiScale transform is rebuilt each frame
     * instead of piling up.
     */
    private final Matrix4 contentTransform = new Matrix4();
    private final Color previousColor = new Color();
    private float uiScale = 1f;

    public LoadingScreen(UiAssets assets, LoadingFrames frames) {
        this.frames = frames;
        this.font = assets.font();
        this.originalFont = font;
        this.dim = assets.solid(new Color(0f, 0f, 0f, DIM_ALPHA));
    }

    public void applyFonts(UiFontService fonts) {
        font = fonts.resolve(UiFontScope.INTERFACE, originalFont);
    }

    public void uiScale(float value) {
        // NaN, infinity, zero or negative values fall back to 1.
        uiScale = Float.isFinite(value) && value > 0f ? value : 1f;
    }

    public void show() {
        visible = true;
        message = null;
    }

    public void showMessage(String text) {
        // show clears the message, so the text is set only after it.
        show();
        message = text;
    }

    public void hide() {
        visible = false;
        // Иначе следующий показ экрана выведет сообщение прошлой загрузки.
        message = null;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Stored as given; the counter stays hidden while total is 0 or negative.
     */
    public void progress(int done, int total) {
        this.done = done;
        this.total = total;
    }

    /** Полное размытие сцены, пока экран показан. */
    public float blur() {
        return visible ? 1f : 0f;
    }

    public void act(float delta) {
        elapsed += delta;
    }

    public void draw(Batch batch, Viewport viewport) {
        if (!visible) return;
        // Batch state is captured before anything changes, so the finally block can put it back
        // exactly.
        previousProjection.set(batch.getProjectionMatrix());
        previousTransform.set(batch.getTransformMatrix());
        previousColor.set(batch.getColor());
        viewport.apply();
        batch.setProjectionMatrix(viewport.getCamera().combined);
        batch.setTransformMatrix(contentTransform.idt());
        batch.begin();
        try {
            batch.setColor(Color.WHITE);
            // The dim covers the whole area and is drawn before the scale transform is applied, so
            // it is never shrunk.
            dim.draw(batch, 0, 0, 1250f, 650f);
            if (uiScale != 1f) {
                // Translating by (1 − s) times the centre keeps the point (625, 325) fixed. For s
                // = 0.8 the shift is (125, 65), and x = 625 maps to 125 + 0.8·625 = 625.
                contentTransform
                        .translate((1f - uiScale) * 625f, (1f - uiScale) * 325f, 0f)
                        .scale(uiScale, uiScale, 1f);
                batch.setTransformMatrix(contentTransform);
            }
            drawFrame(batch);
            drawCounter(batch);
        } finally {
            // end and restoring the state happen even if drawing throws, so the batch is not left
            // begun or transformed.
            batch.end();
            batch.setTransformMatrix(previousTransform);
            batch.setProjectionMatrix(previousProjection);
            batch.setColor(previousColor);
        }
    }

    private void drawFrame(Batch batch) {
        if (frames.isEmpty()) return;
        // The frame index is chosen from the accumulated time.
        int index = frames.frameAt(elapsed);
        TextureRegion frame = frames.frame(index);
        if (frame == null) return;
        float x = frames.x() + frames.offsetX(index);
        float yTop = frames.y() + frames.offsetY(index);
        // y в файле — от верха, в нашем мире — от низа, с учётом высоты кадра.
        batch.draw(frame, x, 650f - yTop - frame.getRegionHeight());
    }

    private void drawCounter(Batch batch) {
        if (message != null) {
            // По центру на всю ширину, без переноса.
            font.draw(batch, message, 0f, TEXT_Y + 98f, 1250f, Align.center, false);
            return;
        }
        // Without a positive total there is nothing to count, for example before progress is
        // called.
        if (total <= 0) return;
        // Left-aligned from TEXT_X with zero target width, so long numbers grow to the right.
        font.draw(batch, done + "/" + total, TEXT_X, TEXT_Y + 98f, 0f, Align.left, false);
    }

    /** Съедает ввод, пока экран показан: иначе клики уходят в сцену под ним. */
    public InputProcessor input() {
        return new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                // true marks the touch as handled while visible; when hidden, false lets it reach
                // other processors.
                return visible;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                return visible;
            }
        };
    }
}
