package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * The battle's floating numbers and words, drawn from per-character images in the
 * {@code common} pack rather than from a font.
 */
final class BattleNumbers {
  /** Image name prefix of one glyph set. */
  enum Style {
    DAMAGE("small_y_"), CRIT("fight_crit_"), BLOCK("block_"), HEAL("heal_");

    private final String prefix;

    Style(String prefix) {
      this.prefix = prefix;
    }
  }

  private final UiSkin ui;

  BattleNumbers(UiSkin ui) {
    this.ui = ui;
  }

  /**
   * The number and its sign, centred on {@code centreX} with its bottom edge on {@code bottom}.
   */
  void drawNumber(Batch batch, long value, Style style, float centreX, float bottom, float alpha) {
    String text = Long.toString(Math.abs(value));
    // Only positive values get a plus; zero and negatives are drawn as their magnitude with no
    // sign.
    Drawable sign = value > 0 ? glyph(style, "plus") : null;
    // width() applies the same sign and skip rules, so the drawn run stays centred.
    float x = centreX - width(value, style) * 0.5f;
    batch.setColor(1f, 1f, 1f, alpha);
    if (sign != null) {
      sign.draw(batch, x, bottom, sign.getMinWidth(), sign.getMinHeight());
      x += sign.getMinWidth();
    }
    for (int i = 0; i < text.length(); i++) {
      Drawable glyph = glyph(style, String.valueOf(text.charAt(i)));
      if (glyph == null) continue;            // a character without an image is skipped
      glyph.draw(batch, x, bottom, glyph.getMinWidth(), glyph.getMinHeight());
      x += glyph.getMinWidth();
    }
    // Leaves the batch opaque white, not at the colour it had before.
    batch.setColor(1f, 1f, 1f, 1f);
  }

  /** An image from the common pack, centred the same way. */
  void drawWord(Batch batch, String name, float centreX, float bottom, float alpha) {
    Drawable word = ui.image("common", name);
    if (word == null) return;
    batch.setColor(1f, 1f, 1f, alpha);
    word.draw(batch, centreX - word.getMinWidth() * 0.5f, bottom, word.getMinWidth(), word.getMinHeight());
    batch.setColor(1f, 1f, 1f, 1f);
  }

  float width(long value, Style style) {
    String text = Long.toString(Math.abs(value));
    // This must mirror drawNumber's sign and skip rules, or centring drifts.
    Drawable sign = value > 0 ? glyph(style, "plus") : null;
    float total = sign == null ? 0f : sign.getMinWidth();
    for (int i = 0; i < text.length(); i++) {
      Drawable glyph = glyph(style, String.valueOf(text.charAt(i)));
      total += glyph == null ? 0f : glyph.getMinWidth();
    }
    return total;
  }

  float height(Style style) {
    // Height is read from the 0 glyph; it is 0 when that image is missing.
    Drawable glyph = glyph(style, "0");
    return glyph == null ? 0f : glyph.getMinHeight();
  }

  /** The style's image for the character, or null when there is none. */
  private Drawable glyph(Style style, String character) {
    return ui.image("common", style.prefix + character);
  }
}
