/*
 * Draws a non-interactive rounded panel: a border line that extends one pixel past the actor's
 * bounds on each side, around a translucent dark fill. It paints one-pixel rows with a white
 * drawable. For each row, inset gives the horizontal offset of the circular corners, using radius
 * 6 for the outer edge and 4 for the fill.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

final class RelicMergePlate extends Actor {

    private static final float HALF_LINE = 1f;
    private static final float RADIUS = 5f;
    /** Полупрозрачная заливка внутри рамки. */
    private static final Color FILL = new Color(0x241a12f5);
    private static final Color LINE = new Color(0x8a6a3aff);

    private final Drawable white;

    RelicMergePlate(Drawable white, float w, float h) {
        this.white = white;
        setSize(w, h);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch b, float p) {
        float a = getColor().a * p;
        float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // One row per pixel of height, plus the line outside the top and bottom: h = 100 gives 102
        // rows, from y + 100 down to y − 1.
        int rows = Math.round(h + 2 * HALF_LINE);
        for (int i = 0; i < rows; i++) {
            float rowY = y + h + HALF_LINE - i - 1f;
            float outer = inset(i, rows, RADIUS + HALF_LINE);
            /* заливка внутри рамки со своим скруглением. */
            int ins = i - Math.round(2 * HALF_LINE);
            int insRows = rows - Math.round(4 * HALF_LINE);
            float lx = x - HALF_LINE + outer, rx = x + w + HALF_LINE - outer;
            if (ins < 0 || ins >= insRows) {
                rect(b, LINE, a, lx, rowY, rx - lx);
                continue;
            }
            float fi = inset(ins, insRows, RADIUS - HALF_LINE);
            float fl = x + HALF_LINE + fi, fr = x + w - HALF_LINE - fi;
            /* кольцо строки: левая и правая часть линии, между ними заливка. */
            rect(b, LINE, a, lx, rowY, fl - lx);
            rect(b, FILL, a, fl, rowY, fr - fl);
            rect(b, LINE, a, fr, rowY, rx - fr);
        }
        b.setColor(Color.WHITE);
    }

    private void rect(Batch b, Color c, float a, float x, float y, float w) {
        if (w <= 0) return;
        b.setColor(c.r, c.g, c.b, c.a * a);
        white.draw(b, x, y, w, 1f);
    }

    /** Горизонтальный отступ строки {@code row} от края кругового угла радиуса {@code radius}. */
    static float inset(int row, int rows, float radius) {
        // Distance from the nearer top or bottom edge to the row's center. With radius 6, row 0
        // gives 6 − √(36 − 5.5²) ≈ 3.6, rounded to 4, and rows from 6 on give 0.
        float dist = Math.min(row, rows - 1 - row) + 0.5f;
        if (dist >= radius) return 0f;
        float d = radius - dist;
        return Math.round(radius - (float) Math.sqrt(radius * radius - d * d));
    }
}
