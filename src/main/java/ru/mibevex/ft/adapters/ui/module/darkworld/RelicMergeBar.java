/*
 * Draws a chance bar whose surface is split into break, nothing and success zones, with an arrow
 * placed by a RelicMergeSpin model. setZones turns percent bounds into surface pixels. spin
 * restarts the model from where the arrow stands and stores a callback, and act advances the model
 * each frame, running that callback once on the finishing frame. The stored callback doubles as
 * the spinning flag, and finish jumps the model to its end, running the callback only on request.
 * Drawing paints the surface rows first, then the frame, then the arrow.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Шкала шанса: три зоны (поломка красная → ничего → успех зелёная), стрелка едет зигзагом. */
final class RelicMergeBar extends Actor {

    /** Текстурный кадр; внутренняя поверхность 316×14 с бликом сверху. */
    static final float FRAME_W = 336f, FRAME_H = 30f;
    /** X поверхности шкалы внутри кадра. */
    static final float TRACK_X = 10f;

    private static final float ARROW_W = 18f, ARROW_H = 22f;
    /** Блик в верхних строках поверхности. */
    private static final float SHINE_ALPHA = 0.18f;
    /**
     * The surface is 14 one-pixel rows starting 8 px below the frame top; the top 5 rows also get
     * the shine overlay.
     */
    private static final int TRACK_H = 14, TRACK_Y = 8, SHINE_ROWS = 5;

    /** Цвета зон шкалы сверху и снизу поверхности. */
    private static final Color BREAK_TOP = new Color(0xe8513aff), BREAK_BOTTOM = new Color(0x8a1c10ff);
    private static final Color NOTHING_TOP = new Color(0x6a563cff), NOTHING_BOTTOM = new Color(0x352819ff);
    private static final Color SUCCESS_TOP = new Color(0x62d45eff), SUCCESS_BOTTOM = new Color(0x1d7426ff);

    private final Drawable frame, arrow, white;
    private final RelicMergeSpin spin = new RelicMergeSpin();
    /**
     * Scratch color reused by zone, so drawing a row allocates no Color.
     */
    private final Color row = new Color();
    /** Границы зон в пикселях поверхности. */
    private float breakEdge, successEdge;
    /**
     * Non-null only while a spin is running; act and finish clear it before running it.
     */
    private Runnable done;

    RelicMergeBar(UiSkin ui) {
        frame = ui.image("relicmerge", "bar");
        arrow = ui.image("relicmerge", "arrow");
        white = ui.skin().getDrawable("white");
        setSize(FRAME_W, FRAME_H);
        setTouchable(Touchable.disabled);
    }

    boolean spinning() {
        return done != null;
    }

    /**
     * Percents map onto the 316 px surface: breakBelow 10 and successFrom 60 give edges at 31.6
     * and 189.6 px.
     */
    void setZones(int breakBelow, int successFrom) {
        breakEdge = RelicMergeSpin.edge(breakBelow);
        successEdge = RelicMergeSpin.edge(successFrom);
    }

    void spin(int roll, Runnable onDone) {
        // A running spin is cancelled silently, so its old callback never fires and the new spin
        // starts where the arrow stands.
        finish(false);
        spin.start(roll);
        done = onDone;
    }

    /** Сразу в финал; callback только по запросу. */
    void finish(boolean callback) {
        if (done == null) return;
        spin.finish();
        Runnable pending = done;
        // Cleared before running, so a callback that starts a new spin keeps that spin's own
        // callback.
        done = null;
        if (callback) pending.run();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (done == null || !spin.advance(delta)) return;
        Runnable pending = done;
        done = null;
        pending.run();
    }

    @Override
    public void draw(Batch batch, float p) {
        float a = getColor().a * p;
        float x = getX() + TRACK_X;
        // 336 − 2 × 10 = 316, the same width that RelicMergeSpin uses.
        float w = FRAME_W - 2 * TRACK_X;
        /* поверхность построчно: вертикальный градиент каждой зоны и блик сверху; рамка рисуется поверх. */
        for (int r = 0; r < TRACK_H; r++) {
            // Row 0 is the top row at y + 21; row 13 is the bottom row at y + 8.
            float rowY = getY() + FRAME_H - TRACK_Y - r - 1f;
            float shade = (r + 0.5f) / TRACK_H;
            zone(batch, x, 0f, breakEdge, rowY, BREAK_TOP, BREAK_BOTTOM, shade, a);
            zone(batch, x, breakEdge, successEdge, rowY, NOTHING_TOP, NOTHING_BOTTOM, shade, a);
            zone(batch, x, successEdge, w, rowY, SUCCESS_TOP, SUCCESS_BOTTOM, shade, a);
            if (r < SHINE_ROWS) {
                batch.setColor(1, 1, 1, SHINE_ALPHA * a);
                white.draw(batch, x, rowY, w, 1f);
            }
        }
        batch.setColor(1, 1, 1, a);
        frame.draw(batch, getX(), getY(), FRAME_W, FRAME_H);
        float ax = x + Math.round(spin.position()) - ARROW_W / 2f;
        // The 22 px arrow starts 9 px below the frame top, so it rises 13 px above the frame.
        float ay = getY() + FRAME_H - 9f;
        arrow.draw(batch, Math.round(ax), ay, ARROW_W, ARROW_H);
        batch.setColor(Color.WHITE);
    }

    private void zone(Batch b, float x, float s0, float s1, float y, Color top, Color bottom, float shade, float a) {
        float w = s1 - s0;
        // A zone under half a pixel wide, such as one at 0%, is not drawn.
        if (w < 0.5f) return;
        row.set(top).lerp(bottom, shade);
        b.setColor(row.r, row.g, row.b, a);
        white.draw(b, x + s0, y, w, 1f);
    }
}
