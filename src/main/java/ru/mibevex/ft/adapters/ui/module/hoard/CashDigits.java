/*
 * Draws a short number as a row of per-character images from the cashgift pack, and sizes itself
 * to the drawn width so callers can centre it using getWidth and glyphHeight.
 */
package ru.mibevex.ft.adapters.ui.module.hoard;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Число, собранное из картинок {@code cash0..cash9} и {@code cashPercent} пака cashgift.
 */
final class CashDigits extends Group {

  private static final String DIGIT = "cash";
  private static final String PERCENT = DIGIT + "Percent";

  private final UiSkin ui;
  private final UiLayout layout;
  private final float glyphHeight;

  CashDigits(UiSkin ui, UiLayout layout) {
    this.ui = ui;
    this.layout = layout;
    // The height of the zero glyph is used as the height of the whole number; callers centre
    // vertically on it.
    glyphHeight = layout.sprite(DIGIT + '0').height();
    // Purely decorative, so it never receives touch events.
    setTouchable(Touchable.disabled);
    setSize(0, glyphHeight);
  }

  float glyphHeight() {
    return glyphHeight;
  }

  /** Показывает цифры и знак процента; символы без картинки пропускаются. */
  void show(String text) {
    clearChildren();
    float x = 0;
    for (int i = 0; i < text.length(); i++) {
      char symbol = text.charAt(i);
      // '%' maps to the percent sprite and any other character to "cash" plus that character, so
      // "15%" uses cash1, cash5 and cashPercent.
      String name = symbol == '%' ? PERCENT : DIGIT + symbol;
      // Characters with no sprite add no width, and an empty string leaves the group zero wide.
      if (!layout.hasSprite(name)) continue;

      var glyph = layout.sprite(name);
      var image = new Image(ui.image(CashGiftWindow.PACK, name));

      // Позиция по x округляется до целого.
      image.setBounds(Math.round(x), 0, glyph.width(), glyph.height());
      addActor(image);
      // The running x stays unrounded, so rounding does not accumulate across glyphs.
      x += glyph.width();
    }
    setSize(x, glyphHeight);
  }
}
