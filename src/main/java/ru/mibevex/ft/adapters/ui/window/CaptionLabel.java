/*
 * A label that measures the ink of its laid-out glyphs and shifts the drawn text so the visible
 * ink, not the font's line box, is centred on any axis the alignment leaves free. layout lets the
 * superclass place the glyphs, folds every font page's vertices into a CaptionBounds and stores
 * the resulting shiftX and shiftY. draw, inkShiftX and inkShiftY call validate first, so they
 * always see shifts computed for the current text and size. Drawing paints the background, then an
 * optional halo ring and outline ring built from GlowLabel.RING, then the text on top. The static
 * helpers choose between this class, GlowLabel and a plain Label from the font's M glyph.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLabel;

public class CaptionLabel extends UiLabel {
    /**
     * Reused on every draw: the label colour times the parent alpha, then times the font colour;
     * its alpha also scales both rings.
     */
    private final Color drawColor = new Color();
    private final Color ringColor = new Color();
    private final CaptionBounds ink = new CaptionBounds();
    private final Color outline, halo;
    /**
     * Set by layout and left at 0 when there is no ink or no axis to recentre.
     */
    private float shiftX, shiftY;

    /**
     * Either rim colour may be null, and draw then skips that ring.
     */
    public CaptionLabel(final CharSequence text, final LabelStyle style, final Color outline, final Color halo) {
        super(text, style);
        this.outline = outline;
        this.halo = halo;
        setAlignment(Align.center);
    }

    /// Uses the skin's {@code caption} style; an outlined caption gets a black rim.
    public CaptionLabel(final CharSequence text, final Skin skin, final boolean outlined) {
        this(text, skin.get("caption", LabelStyle.class), outlined);
    }

    public CaptionLabel(final CharSequence text, final LabelStyle style, final boolean outlined) {
        // An unoutlined caption gets neither rim nor halo.
        this(text, style, outlined ? Color.BLACK : null, null);
    }

    @Override
    public void layout() {
        super.layout();
        shiftX = 0;
        shiftY = 0;
        final var cache = getBitmapFontCache();
        // The bounds object is reused across layouts, so without clearing it the previous text's
        // ink would widen the new bounds.
        ink.clear();
        // Take the ink of every page rather than trust the face's reported metrics.
        final int pages = cache.getFont().getRegions().size;
        for (int page = 0; page < pages; page++) {
            ink.include(cache.getVertices(page), cache.getVertexCount(page));
        }
        // Blank text, or text whose quads all lack area, keeps both shifts at 0.
        if (ink.isEmpty()) return;

        // After the background adjustment, right and top hold the inner width and height rather
        // than coordinates; for example, width 100 with paddings 6 and 4 gives left 6 and right
        // 90.
        float left = 0, bottom = 0, right = getWidth(), top = getHeight();
        final var background = getStyle().background;
        if (background != null) {
            left = background.getLeftWidth();
            bottom = background.getBottomHeight();
            right -= left + background.getRightWidth();
            top -= bottom + background.getTopHeight();
        }
        // Only an axis the alignment leaves unanchored is recentred on the ink.
        final int align = getLabelAlign();
        // Align.center sets no side bits, so both axes are recentred; with left 6, width 90 and
        // ink x from 10 to 60, centerX returns 6 + 45 - 35 = 16.
        if ((align & Align.top) == 0 && (align & Align.bottom) == 0) shiftY = ink.centerY(bottom, top);
        if ((align & Align.left) == 0 && (align & Align.right) == 0) shiftX = ink.centerX(left, right);
    }

    public float inkShiftX() {
        validate();
        return shiftX;
    }

    public float inkShiftY() {
        validate();
        return shiftY;
    }

    /// Whether the face's {@code M} fills the whole line height and sits right below its origin.
    public static boolean hasLineGlyphs(final BitmapFont font) {
        final var data = font.getData();
        final var capital = data.getGlyph('M');
        if (capital == null) return false;
        // The line height is divided by scaleY so that it is compared with the glyph in the font's
        // unscaled units.
        return capital.height == Math.round(data.lineHeight / data.scaleY) && capital.yoffset == -capital.height;
    }

    /// A caption centred on its ink where the face lacks line glyphs; otherwise a glow or a plain label.
    public static Label sans(final CharSequence text, final Skin skin, final String key, final boolean shine) {
        final var style = skin.get(key, LabelStyle.class);
        if (!hasLineGlyphs(style.font)) return new CaptionLabel(text, style, shine);
        return shine ? new GlowLabel(text, style) : new Label(text, style);
    }

    @Override
    public void draw(final Batch batch, float alpha) {
        validate();

        final var style = getStyle();
        // set returns the colour itself, so the alpha is multiplied in place.
        drawColor.set(getColor()).a *= alpha;

        if (style.background != null) {
            // The background is drawn before fontColor is multiplied in, so the font colour tints
            // only the glyphs.
            batch.setColor(drawColor);
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        if (style.fontColor != null) drawColor.mul(style.fontColor);

        final var cache = getBitmapFontCache();
        final float x = getX() + shiftX, y = getY() + shiftY;
        // The halo goes first at twice the spread, so the 1-pixel outline covers it and the text
        // covers both.
        if (halo != null) drawRing(batch, cache, x, y, 2, halo);
        if (outline != null) drawRing(batch, cache, x, y, 1, outline);

        // The rings left their tint and offset position on the cache, so both must be reset before
        // the text is drawn.
        cache.tint(drawColor);
        cache.setPosition(x, y);
        cache.draw(batch);
    }

    private void drawRing(final Batch batch, final BitmapFontCache cache, final float x, final float y, final float spread, final Color color) {
        ringColor.set(color);
        // A ring keeps its own RGB but follows the label's alpha, and that alpha already includes
        // the parent alpha.
        ringColor.a *= drawColor.a;
        cache.tint(ringColor);
        for (final int[] offset : GlowLabel.RING) {
            // With spread 2, the diagonal offset {1, 1} places a copy 2 pixels right and 2 pixels
            // up.
            cache.setPosition(x + offset[0] * spread, y + offset[1] * spread);
            cache.draw(batch);
        }
    }
}
