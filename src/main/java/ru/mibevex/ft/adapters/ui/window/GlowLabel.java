package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import ru.mibevex.ft.adapters.ui.UiLabel;

/// Draws the glyphs nine times: eight times in the glow colour one pixel out all round, then once in
/// the label's own colour on top — a hard dark rim rather than a soft glow.
public final class GlowLabel extends UiLabel {
    /// The eight neighbours one pixel out: the four sides first, then the diagonals.
    static final int[][] RING = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    /**
     * Black until setGlowColor is called; only its RGB is kept, since draw overwrites its alpha.
     */
    private final Color glow = new Color(0, 0, 0, 1);
    private final Color own = new Color();

    public GlowLabel(final CharSequence text, final LabelStyle style) {
        super(text, style);
    }

    public GlowLabel(final CharSequence text, final Skin skin, final String style) {
        super(text, skin, style);
    }

    /// Whether the glyph cache snaps glyph positions to whole pixels.
    public void setIntegerGlyphs(final boolean on) {
        // Applies to every pass, the rim offsets included.
        getBitmapFontCache().setUseIntegerPositions(on);
    }

    /// The rim colour; its alpha follows the label's own on every draw.
    public void setGlowColor(final Color color) {
        glow.set(color);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        final float x = getX(), y = getY();
        own.set(getColor());
        // The rim fades together with the label.
        glow.a = own.a;
        setColor(glow);
        for (final int[] point : RING) {
            // The actor itself is moved for each pass; every offset is one pixel.
            setPosition(x + point[0], y + point[1]);
            super.draw(batch, parentAlpha);
        }
        // Position and colour are restored before the last pass, so the actor leaves draw as it
        // entered.
        setPosition(x, y);
        setColor(own);
        super.draw(batch, parentAlpha);
    }
}
