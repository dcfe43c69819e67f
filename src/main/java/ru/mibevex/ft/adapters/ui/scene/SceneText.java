/*
 * Draws outlined text through the font's own BitmapFontCache: black copies at every offset within
 * the thickness, then the text in the font's colour on top. All public entry points funnel into
 * the private draw, with a thickness of 1 unless centeredOutlined supplies another value.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.utils.Align;

/** Отрисовка текста сцены с чёрной обводкой. */
final class SceneText {

    private SceneText() {}

    /**
     * Текст по центру относительно x; top — верх строки.
     */
    static void centered(Batch batch, BitmapFont font, CharSequence text, float x, float top) {
        draw(batch, font, text, x, top, Align.center);
    }

    static void draw(Batch batch, BitmapFont font, CharSequence text, float x, float top, int alignment) {
        draw(batch, font, text, x, top, alignment, 1);
    }

    /**
     * Текст по центру с обводкой заданной толщины.
     */
    static void centeredOutlined(Batch batch, BitmapFont font, CharSequence text,
                                 float x, float top, int thickness) {
        draw(batch, font, text, x, top, Align.center, thickness);
    }

    private static void draw(Batch batch, BitmapFont font, CharSequence text, float x, float top,
                             int alignment, int outlineThickness) {
        BitmapFontCache cache = font.getCache();
        // A zero target width with wrapping off aligns the line around x itself. top is the y of
        // the line's top edge.
        cache.setText(text, x, top, 0f, alignment, false);
        Color color = font.getColor();
        // Обводка: чёрные копии со смещениями во все стороны, затем текст цветом шрифта.
        cache.setColors(0f, 0f, 0f, color.a);
        // A thickness of t gives (2t+1)² − 1 shadow copies: 8 for t = 1 and 24 for t = 2.
        for (int offsetX = -outlineThickness; offsetX <= outlineThickness; offsetX++) {
            for (int offsetY = -outlineThickness; offsetY <= outlineThickness; offsetY++) {
                if (offsetX == 0 && offsetY == 0) continue;
                cache.setPosition(offsetX, offsetY);
                cache.draw(batch);
            }
        }
        // The cache offset must return to zero before the coloured pass, or the text would sit on
        // the last outline offset.
        cache.setPosition(0f, 0f);
        cache.setColors(color);
        cache.draw(batch);
    }
}
