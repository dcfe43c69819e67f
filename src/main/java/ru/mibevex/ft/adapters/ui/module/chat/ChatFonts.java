package ru.mibevex.ft.adapters.ui.module.chat;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** The chat fonts: the log uses {@code chat14}, the input {@code chat16}. Each size is loaded
 *  once and registered in the shared skin, so later calls reuse it. Callers dispose nothing. */
final class ChatFonts {

    private ChatFonts() { }

    /** The chat log body — {@code chat14}. */
    static BitmapFont log(UiSkin ui) { return font(ui, 14); }

    /** The chat input field — {@code chat16}. */
    static BitmapFont input(UiSkin ui) { return font(ui, 16); }

    private static BitmapFont font(UiSkin ui, int size) {
        String name = "chat" + size;
        // The skin doubles as the cache. The has() check stops a second load from replacing an
        // already registered font.
        if (!ui.skin().has(name, BitmapFont.class)) {
            BitmapFont f = UiFonts.open("font/chat" + size + ".fnt");
            // The font renders at half its bitmap size.
            f.getData().setScale(0.5f);
            // Half-scale advances are fractional. Snapping them to integers would shift glyph
            // spacing.
            f.setUseIntegerPositions(false);
            for (TextureRegion page : f.getRegions())           // linear filtering for the half-scale glyphs
                page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ui.skin().add(name, f, BitmapFont.class);
        }
        return ui.skin().get(name, BitmapFont.class);
    }
}
