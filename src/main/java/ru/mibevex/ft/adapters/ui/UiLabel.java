/*
 * Both constructors defer to Label unchanged; only setStyle differs, and UiFontScopes swaps fonts
 * through it.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Label that keeps its cache's integer-position setting when the style changes. */
public class UiLabel extends Label {
    public UiLabel(CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public UiLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public void setStyle(LabelStyle style) {
        // While the constructor sets the first style, getStyle is still null, so the flag is taken
        // from the new font. After that, the current cache's flag is carried over to the replaced
        // cache.
        boolean integerPositions = getStyle() == null
                ? style.font.usesIntegerPositions()
                : getBitmapFontCache().usesIntegerPositions();
        super.setStyle(style);
        getBitmapFontCache().setUseIntegerPositions(integerPositions);
    }
}
