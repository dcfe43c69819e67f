/*
 * Draws a reputation progress strip with a value range of 0..1, matching Standing.ratio().
 * ProgressBar draws only the skin's track. The fill drawable is then painted at full width but
 * clipped to the visual percent, so its art is cropped rather than stretched.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Progress strip whose fill is clipped left-to-right by the visual percent. */
final class GuildReputationBar extends ProgressBar {
	private static final float FILL_EDGE = 3f;
	private final Drawable fill;

	GuildReputationBar(UiSkin ui) {
		this(ui.skin().get("blue-horizontal", ProgressBarStyle.class));
	}

	private GuildReputationBar(ProgressBarStyle source) {
		// The tiny step keeps ratios such as 0.389 from being rounded to a coarser grid.
		super(0f, 1f, 0.0001f, false, trackStyle(source));
		// Skins that define only a knob still get a fill.
		fill = source.knobBefore != null ? source.knobBefore : source.knob;
	}

	private static ProgressBarStyle trackStyle(ProgressBarStyle source) {
		ProgressBarStyle style = new ProgressBarStyle(source);
		// Only the background is kept; the fill is drawn separately in draw().
		style.knob = null;
		style.knobBefore = null;
		style.knobAfter = null;
		return style;
	}

	@Override public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float percent = getVisualPercent();
		if (fill == null || percent <= 0f) {
			return;
		}
		// The edge keeps a sliver of fill visible for any positive percent, capped at half the
		// width for very narrow bars. For example, width 200 at percent 0.5 gives 3 + 194 * 0.5 =
		// 100 visible pixels.
		float edge = Math.min(FILL_EDGE, getWidth() / 2f);
		float visibleWidth = edge + (getWidth() - edge * 2f) * percent;
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Flushing before clipping keeps the track and earlier batched draws from being cut by the
		// scissor. clipBegin returns false for an empty area, and then nothing is drawn.
		batch.flush();
		if (!clipBegin(getX(), getY(), visibleWidth, getHeight())) {
			return;
		}
		try {
			float height = fill.getMinHeight();
			fill.draw(batch, getX(), getY() + (getHeight() - height) / 2f, getWidth(), height);
			batch.flush();
		} finally {
			// clipEnd must pair with a successful clipBegin, including when drawing throws.
			clipEnd();
		}
	}
}
