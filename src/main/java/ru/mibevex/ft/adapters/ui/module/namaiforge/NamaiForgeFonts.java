package ru.mibevex.ft.adapters.ui.module.namaiforge;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** Шрифты кузницы Намай: свои .fnt из font/, кешируются в скине. */
final class NamaiForgeFonts {
    private NamaiForgeFonts() {
    }

    /** Стиль со шрифтом forgeN, где N — размер. */
    static Label.LabelStyle style(UiSkin ui, int size) {
        // forgeN is both the file name and the skin key, so each size is loaded once and reused
        // from the skin afterwards.
        String name = "forge" + size;
        if (!ui.skin().has(name, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/" + name + ".fnt");
            // Шрифт выводится в половину размера растра, с линейной фильтрацией
            font.getData().setScale(0.5f);
            font.setUseIntegerPositions(false);
            for (TextureRegion page : font.getRegions()) {
                page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            ui.skin().add(name, font, BitmapFont.class);
        }
        // Each call returns a new style object, but all styles of one size share the cached font.
        return new Label.LabelStyle(ui.skin().get(name, BitmapFont.class), Color.WHITE);
    }
}
