/*
 * Subclasses the scene2d text area so that its font can be swapped after construction.
 */
package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;

final class MailTextArea extends TextArea {
    MailTextArea(String text, TextFieldStyle style) { super(text, style); }

    void applyFont(BitmapFont font) {
        // The style is copied rather than edited in place, so the new font reaches only this text
        // area. The three calls that follow then recompute its size, text offsets and layout for
        // the new glyph metrics.
        TextFieldStyle style = new TextFieldStyle(getStyle());
        style.font = font;
        setStyle(style);
        sizeChanged();
        calculateOffsets();
        invalidateHierarchy();
    }
}
