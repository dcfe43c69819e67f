/*
 * Supplies the auction screen's special-skin widgets: nine-patch drawables cut from the
 * "auction-special" pack with border insets chosen by name, and left-aligned caption labels in a
 * "forge" bitmap font of a given size. Fonts are loaded on first use and stored in the shared skin
 * under their size key, so later labels of the same size reuse one font.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;

final class AuctionSpecialSkin {

  static final String PACK = "auction-special";

  private AuctionSpecialSkin() {
  }

  /**
   * Every name not matched below keeps 16 on all four insets; e.g. "section-title" passes 76, 76,
   * 6, 6 to ninePatch in that side, end, top, bottom order.
   */
  static Drawable patch(UiSkin ui, String name) {
    int side = 16;
    int end = 16;
    int top = 16;
    int bottom = 16;
    if (name.equals("section-title")) {
      side = 76;
      end = 76;
      top = 6;
      bottom = 6;
    } else if (name.startsWith("offer-row")) {
      side = 8;
      end = 8;
      top = 8;
      bottom = 8;
    } else if (name.equals("preview-frame")) {
      side = 12;
      end = 12;
      top = 12;
      bottom = 12;
    } else if (name.equals("bid-panel")) {
      side = 12;
      end = 12;
      top = 10;
      bottom = 10;
    } else if (name.equals("red-button")) {
      side = 10;
      end = 10;
      top = 8;
      bottom = 8;
    }
    return ui.ninePatch(PACK, name, side, end, top, bottom);
  }

  static Label label(UiSkin ui, String text, int size, Color color) {
    String key = "forge" + size;
    // The font is added to the skin only when missing, so each size is opened and filtered once.
    if (!ui.skin().has(key, BitmapFont.class)) {
      BitmapFont font = UiFonts.open("font/" + key + ".fnt");
      font.setUseIntegerPositions(false);
      for (TextureRegion region : font.getRegions()) {
        // Linear filtering smooths the glyph pages, which are drawn at half scale below rather
        // than at their native pixel size.
        region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      }
      ui.skin().add(key, font, BitmapFont.class);
    }
    // The style colour is white, so the tint set by setColor alone gives the text its colour.
    Label label = new CaptionLabel(text, new Label.LabelStyle(ui.skin().get(key, BitmapFont.class), Color.WHITE), false);
    label.setFontScale(0.5f);
    label.setAlignment(com.badlogic.gdx.utils.Align.left);
    label.setColor(color);
    return label;
  }
}
