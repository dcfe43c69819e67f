package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * Fits a money row within the cell width: the name is shortened with an
 * ellipsis first so the exact amount stays visible; if nothing fits, only
 * the amount is returned.
 */
final class MailMoneyText {

    private MailMoneyText() {
    }

    static String fit(BitmapFont font, String name, int amount, float width) {
        String tail = String.valueOf(amount);
        GlyphLayout layout = new GlyphLayout();
        String full = name + ": " + tail;
        layout.setText(font, full);
        if (layout.width <= width) {
            return full;
        }
        // Cuts the name one character at a time and keeps at least one. For example, "Серебро"
        // becomes "Серебр…: 500". An empty name skips the loop.
        for (int keep = name.length() - 1; keep > 0; keep--) {
            String cut = name.substring(0, keep) + "…: " + tail;
            layout.setText(font, cut);
            if (layout.width <= width) {
                return cut;
            }
        }
        // The bare amount can still be wider than width; the caller then shrinks the font scale.
        return tail;
    }
}
