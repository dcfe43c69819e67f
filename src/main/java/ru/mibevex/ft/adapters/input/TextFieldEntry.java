/*
 * Adapts a gdx TextField to TextEntry by reading its text, turning the anchor-and-cursor pair into
 * an ordered selection, and inferring a kind from password mode, widget type and filter.
 */
package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/** Wraps a gdx {@link TextField} so it can be used as a {@link TextEntry}. */
final class TextFieldEntry implements TextEntry {

    final TextField field;

    TextFieldEntry(TextField field) {
        this.field = field;
    }

    public String text() {
        return field.getText();
    }

    /**
     * An empty selection collapses to the cursor, so start and end are equal.
     */
    public int selectionStart() {
        if (field.getSelection().isEmpty()) {
            return field.getCursorPosition();
        }
        // The selection start is the anchor, and the cursor may sit on either side of it: with the
        // anchor at 5 and the cursor at 2, the range is 2 to 5.
        return Math.min(field.getSelectionStart(), field.getCursorPosition());
    }

    public int selectionEnd() {
        if (field.getSelection().isEmpty()) {
            return field.getCursorPosition();
        }
        return Math.max(field.getSelectionStart(), field.getCursorPosition());
    }

    /**
     * Both ends are clamped into 0..length, so on a four-character text select(-3, 9) selects 0 to
     * 4, while equal ends only move the cursor.
     */
    public void select(int start, int end) {
        int length = field.getText().length();
        int startIndex = Math.max(0, Math.min(start, length));
        int endIndex = Math.max(0, Math.min(end, length));
        if (startIndex == endIndex) {
            field.setCursorPosition(endIndex);
        } else {
            field.setSelection(startIndex, endIndex);
        }
    }

    public boolean multiline() {
        return field instanceof TextArea;
    }

    public Kind kind() {
        // Password mode is checked first, so a hidden digits-only field reports SECRET, and a
        // TextArea reports PROSE before its filter is looked at.
        if (field.isPasswordMode()) {
            return Kind.SECRET;
        }
        if (field instanceof TextArea) {
            return Kind.PROSE;
        }
        // A filter that takes digits but neither Latin nor Cyrillic letters marks a numeric field.
        var filter = field.getTextFieldFilter();
        if (filter != null && filter.acceptChar(field, '0') && !filter.acceptChar(field, 'a')
                && !filter.acceptChar(field, 'я')) {
            return Kind.NUMBER;
        }
        return Kind.PLAIN;
    }

    public Actor actor() {
        return field;
    }
}
