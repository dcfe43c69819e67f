/*
 * Shrinks a label's font scale in 0.05 steps from 1, never below 0.75, until the text fits, while
 * the label's bounds stay fixed. line() compares the unwrapped preferred width with the label
 * width, and lines() counts wrapped lines from the glyph layout height. If the text still doesn't
 * fit at 0.75, that scale is kept and the text overflows.
 */
package ru.mibevex.ft.adapters.ui.module.achievements;

import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Уменьшает масштаб шрифта текста достижения, пока он не поместится, не меняя размеров надписи.
 */
final class AchievementFit {

    private static final float MIN_SCALE = 0.75f;

    private static final float STEP = 0.05f;

    private AchievementFit() {
    }

    static void line(
        final GlowLabel label,
        final String text
    ) {
        label.setText(text);
        scale(label, 1f);
        // Tries 0.95, 0.90, 0.85, 0.80 and 0.75; the 0.001 slack keeps the last step even if
        // repeated float subtraction lands just under 0.75, and the fit check comes first, so the
        // loop stops at the first scale that fits.
        var current = 0.95f;
        while (current >= MIN_SCALE - 0.001f
            && label.getPrefWidth() > label.getWidth()) {
            scale(label, current);
            current -= STEP;
        }
    }

    static void lines(
        final GlowLabel label,
        final String text,
        final int maxLines
    ) {
        label.setText(text);
        scale(label, 1f);
        var current = 0.95f;
        while (current >= MIN_SCALE - 0.001f && lineCount(label) > maxLines) {
            scale(label, current);
            current -= STEP;
        }
    }

    private static int lineCount(final GlowLabel label) {
        // Laying out first makes the glyph layout reflect the current scale and wrap width.
        label.layout();
        final float lineHeight = label.getStyle().font.getLineHeight() * label.getFontScaleY();
        // Adding 0.49 before rounding acts almost as a ceiling: 2.3 lines give 2.79 and round to
        // 3, while exactly 2.0 gives 2.49 and rounds to 2.
        return Math.round(label.getGlyphLayout().height / lineHeight + 0.49f);
    }

    private static void scale(
        final GlowLabel label,
        final float value
    ) {
        label.setFontScale(value);
        // Glyph positions are snapped to whole pixels only at scale 1 and stay fractional at
        // smaller scales.
        label.setIntegerGlyphs(value == 1f);
        // Invalidating makes the next getPrefWidth or layout recompute with the new scale.
        label.invalidate();
    }
}
