package ru.mibevex.ft.adapters.ui.module.modulepop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiLabel;

/**
 * The module picture caption drawn with an outline. The glyphs are stamped around the text in a colour that,
 * tinted by the font colour, comes out as the outline colour, and the text is then drawn over that ring in its
 * own colour, twice, once a pixel to the right. The text itself stays a {@link Label} – the margins, the rows and
 * the alignment do not change, and only what is drawn around it does.
 */
final class ModulePopText extends UiLabel
{
	/** The offsets the outline is stamped at; it reaches a pixel further right to cover the shifted copy. */
	private static final int[][] RING =
	{{-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, -1}, {1, 1}, {2, -1}, {2, 0}, {2, 1}};

	private final Color glow = new Color();
	private final Color own = new Color();


	ModulePopText(CharSequence charSequence, Label.LabelStyle labelStyle, Color outline)
	{
		super(charSequence, labelStyle);

		// the label multiplies its colour by the font colour, so that is divided out to get the outline colour.
		Color core = labelStyle.fontColor;
		// Dividing out the font colour gives an outline that comes out right after the tint. For
		// example, an outline of 0.2 over a font value of 0.8 becomes 0.25, and 0.25 × 0.8 = 0.2.
		// The floor of 0.01 keeps a zero font channel from dividing by zero.
		glow.set(
			outline.r / Math.max(core.r, 0.01f),
			outline.g / Math.max(core.g, 0.01f),
			outline.b / Math.max(core.b, 0.01f),
			1); // the alpha of the whole text is taken over at the moment of drawing.

		// the glyphs are drawn a little narrower and taller than the font.
		setFontScale(0.95f, 1.15f);

		// the rows and the centring are laid out on the stretched glyphs; do not snap them back to the font grid.
		getBitmapFontCache().setUseIntegerPositions(false);
	}


	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		float x = getX(), y = getY();

		// Kept aside because setColor(glow) below replaces the label's colour.
		own.set(getColor());
		glow.a = own.a;

		setColor(glow);
		// The ring leaves out (0,0) and (1,0), where the two text copies go.
		for (int[] offset : RING)
		{
			setPosition(x + offset[0], y + offset[1]);
			super.draw(batch, parentAlpha);
		}

		setColor(own);
		setPosition(x + 1, y); // a notch to the right, for a bolder stroke.
		super.draw(batch, parentAlpha);

		// The last copy is drawn at the original spot, which also leaves the actor where it was.
		setPosition(x, y);
		super.draw(batch, parentAlpha);
	}
}
