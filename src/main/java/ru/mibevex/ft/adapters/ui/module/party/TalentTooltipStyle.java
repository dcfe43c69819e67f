/*
 * Shared helpers giving talent tooltips a common look: a framed opaque panel, plus labels and
 * buttons built on GlowLabel. The label and button helpers scale text by 7/6, disable integer
 * glyph snapping and make the label non-touchable, so input reaches the surrounding button or
 * table rather than the text.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Styling helpers for talent tooltips. */
final class TalentTooltipStyle {

    private TalentTooltipStyle() {}

    /** Applies an opaque dark background with the panel frame on top. */
    static void panel(Table table, UiSkin ui) {
        // Alpha 1 keeps content behind the tooltip from showing through; the tinted fill is drawn
        // first and the frame over it at the same bounds.
        Drawable panel = ui.skin().newDrawable("white", new Color(0.10f, 0.07f, 0.05f, 1f));
        Drawable frame = ui.skin().getDrawable("panel");
        table.setBackground(new BaseDrawable() {
            @Override
            public void draw(Batch batch, float x, float y, float w, float h) {
                panel.draw(batch, x, y, w, h);
                frame.draw(batch, x, y, w, h);
            }
        });
        // Pads 18 units on every side so content stays inside the frame.
        table.pad(18);
    }

    /** Creates a non-touchable label with non-integer glyph positions. */
    static Label label(String text, UiSkin ui, String style) {
        GlowLabel label = new GlowLabel(text, ui.skin(), style);
        // Enlarges the font by about 17%, so 12-unit glyphs draw about 14 units tall; fractional
        // positions keep scaled text from jittering to whole pixels.
        label.setFontScale(7f / 6f);
        label.setIntegerGlyphs(false);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    /**
     * Creates a white-captioned button with a centred label.
     */
    static TextButton button(String text, UiSkin ui) {
        TextButton.TextButtonStyle source = ui.skin().get(TextButton.TextButtonStyle.class);
        // Copies the skin's default style so the colour changes below affect only this button, not
        // every button sharing that style.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(source);
        style.fontColor = Color.WHITE;
        style.downFontColor = Color.WHITE;
        style.disabledFontColor = Color.LIGHT_GRAY;
        TextButton button = new TextButton(text, style);
        // Replaces the button's own label with a centred GlowLabel whose style is white regardless
        // of button state.
        GlowLabel label = new GlowLabel(text, new Label.LabelStyle(style.font, Color.WHITE));
        label.setFontScale(7f / 6f);
        label.setIntegerGlyphs(false);
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);
        button.setLabel(label);
        return button;
    }
}
