/*
 * Label that halves every font scale it is given: the constructor asks for scale 1, and the
 * setFontScale override passes half of each requested axis to the base.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiLabel;

/**
 * Small shop-card text, drawn at half of the requested font scale.
 */
final class ShopLabel extends UiLabel {

    ShopLabel(CharSequence text, Label.LabelStyle style) {
        super(text, style);
        setFontScale(1f);
        // Turns off whole-pixel snapping, so the half-scaled glyphs keep fractional positions.
        setIntegerGlyphs(false);
    }

    @Override
    public void setFontScale(float scaleX, float scaleY) {
        // Requesting 2 yields 1 and requesting 1 yields 0.5, so callers always get half of what
        // they ask for.
        super.setFontScale(scaleX * 0.5f, scaleY * 0.5f);
    }

    void setIntegerGlyphs(boolean integer) {
        getBitmapFontCache().setUseIntegerPositions(integer);
    }
}
