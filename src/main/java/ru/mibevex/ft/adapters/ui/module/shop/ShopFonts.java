/*
 * Builds shop label styles on demand. Each size and weight maps to its own bitmap font file, which
 * is loaded once, scaled by RASTER_SCALE and stored in the shared skin under that name; later
 * calls reuse the stored font and only wrap it in a new white LabelStyle.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** Separate raster fonts for the shop that do not alter the shared window font. */
final class ShopFonts {
    /**
     * Every shop font is drawn at half its raster size.
     */
    static final float RASTER_SCALE = .5f;

    private ShopFonts() {}

    static Label.LabelStyle style(UiSkin ui, int size) {return style(ui, size, false);}

    static Label.LabelStyle style(UiSkin ui, int size, boolean bold) {
        String name = "shop" + size + (bold ? "bold" : "");
        // The skin is the cache: a name is loaded only on the first request, so "shop16" and
        // "shop16bold" are separate entries.
        if (!ui.skin().has(name, BitmapFont.class)) {
            var font = UiFonts.open("font/" + name + ".fnt");
            font.getData().setScale(RASTER_SCALE);
            // At a 0.5 scale, integer snapping would jitter glyph positions, so fractional
            // positions are kept.
            font.setUseIntegerPositions(false);
            for (var region : font.getRegions())
                region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ui.skin().add(name, font, BitmapFont.class);
        }
        return new Label.LabelStyle(ui.skin().get(name, BitmapFont.class), Color.WHITE);
    }
}
