package ru.mibevex.ft.adapters.ui.module.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import ru.mibevex.ft.adapters.input.TextEntry;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.entity.ChatInline;

/** The chat draft row — a Scene2D {@code TextEntry} over a {@link ChatComposer}. Inline slots
 *  render as their face or item label, with a blinking caret at the slot caret.
 *  Keyboard: letters, backspace/delete, arrows, home/end, ctrl+v, enter (submit), escape (unfocus). */
public final class ChatInputView extends Widget implements TextEntry {

    private static final float BLINK = 0.5f;       // seconds the caret is lit per phase

    private final ChatComposer composer = new ChatComposer();
    private final UiSkin ui;
    private BitmapFont font;
    private final Runnable onSend;

    private float blink;                           // caret blink clock
    private float scroll;                          // horizontal scroll so the caret stays inside
    private boolean deleteTyped;                   // a forward delete press whose typed char is still to come
    private final GlyphLayout glyphs = new GlyphLayout();
    private final Color saved = new Color();

    public ChatInputView(UiSkin ui, Runnable onSend) {
        this.ui = ui;
        this.font = ChatFonts.input(ui);
        this.onSend = onSend;
        // touchDown returns true so the widget keeps the gesture and takes focus on press.
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                focus();
                return true;
            }
            @Override public boolean keyDown(InputEvent e, int key) { return handleKey(key); }
            @Override public boolean keyTyped(InputEvent e, char c) { return handleChar(c); }
        });
    }

    public ChatComposer composer() { return composer; }

    /** Swaps the font, resets the scroll and invalidates the layout. */
    public void setFont(BitmapFont font) { this.font = font; scroll = 0f; invalidateHierarchy(); }

    public boolean focused() { return getStage() != null && getStage().getKeyboardFocus() == this; }

    public void focus() { if (getStage() != null) getStage().setKeyboardFocus(this); }

    public void unfocus() { if (getStage() != null && getStage().getKeyboardFocus() == this) getStage().setKeyboardFocus(null); }

    @Override public String text() { return composer.mirrorText(); }
    /**
     * There is never a selection range: both ends are the caret, and select() ignores the anchor.
     */
    @Override public int selectionStart() { return composer.caret(); }
    @Override public int selectionEnd() { return composer.caret(); }
    /**
     * Resets the blink clock so the caret is lit right after an external move.
     */
    @Override public void select(int anchor, int caret) { composer.moveCaret(caret); blink = 0f; }
    @Override public boolean multiline() { return false; }
    @Override public TextEntry.Kind kind() { return TextEntry.Kind.PROSE; }
    @Override public Actor actor() { return this; }

    /** Inserts an inline atom at the caret and takes keyboard focus. */
    public void insert(ChatInline inline) { composer.insert(inline); focus(); }

    /** Key handling: up/down are consumed without acting; ctrl+v pastes the clipboard at the caret;
     *  home/end/left/right move the caret; enter and numpad enter send; escape drops focus. */
    private boolean handleKey(int key) {
        switch (key) {
            case Keys.V:
                if (!ctrl()) return false;
                composer.paste(Gdx.app.getClipboard().getContents());
                return true;
            case Keys.FORWARD_DEL: composer.delete(); deleteTyped = true; return true;
            case Keys.LEFT: composer.left(); return true;
            case Keys.RIGHT: composer.right(); return true;
            case Keys.HOME: composer.home(); return true;
            case Keys.END: composer.end(); return true;
            case Keys.ENTER:
            case Keys.NUMPAD_ENTER:
                onSend.run(); return true;
            case Keys.ESCAPE:
                unfocus();
                return true;
            case Keys.UP:
            case Keys.DOWN:
                // Reported as handled so arrow keys do not reach other input handlers, even though
                // nothing moves.
                return true;
            default: return false;
        }
    }

    private boolean ctrl() {
        return Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT);
    }

    private boolean handleChar(char c) {
        if (c == '\b') { composer.backspace(); return true; }
        // Forward delete already acts in handleKey. The typed char a desktop backend sends with the
        // press is swallowed so it does not delete a second slot; those of key repeat delete.
        if (c == 127) { if (!deleteTyped) composer.delete(); deleteTyped = false; return true; }
        // Enter already sends in handleKey. Its typed char is swallowed so it cannot also reach
        // the draft.
        if (c == '\n' || c == '\r') return true;
        if (ctrl()) return true;     // ctrl combos are bindings, not draft text
        return composer.type(c);
    }

    @Override public void act(float delta) {
        super.act(delta);
        blink += delta;
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        saved.set(batch.getColor());
        float ox = Math.round(getX()), oy = Math.round(getY());
        // Vertically centres cap height in the widget. This baseline is shared by chars and the
        // caret.
        float baseline = oy + (getHeight() + font.getCapHeight()) * 0.5f;

        String stripped = fullText(composer);
        float caretX = measureCaret(stripped);
        // Example: width 200, caretX 250 gives scroll 58. The caret then draws at 192, 8 px inside
        // the right edge. No scrolling happens while the caret fits.
        scroll = Math.max(0f, caretX - getWidth() + 8f);     // keep the caret in the visible band

        // Flushes draws queued before this widget so the scissor does not clip them.
        batch.flush();
        if (!clipBegin()) return;
        try {
            drawContents(batch, stripped, caretX, ox, oy, baseline, parentAlpha);
            // Commits the clipped draws while the scissor is still active.
            batch.flush();
        } finally {
            clipEnd();                         // `finally`: a mid-loop throw must not leak the scissor
            batch.setColor(saved);
            font.setColor(Color.WHITE);
        }
    }

    /** The caret x relative to the start of the draft, before scrolling. */
    private float measureCaret(String stripped) {
        float caretX = 0f, len = 0f;
        BitmapFont.Glyph prev = null;
        for (int i = 0; i < composer.length(); i++) {
            ChatInline inline = composer.inlineAt(i);
            char c = stripped.charAt(i);
            // Kerning applies only between two typed characters. prev is null after an inline
            // atom, so nothing kerns across one.
            if (inline == null && prev != null) len += prev.getKerning(c) * font.getData().scaleX;
            // Records the position before slot i's own advance, so the caret sits on its left
            // edge.
            if (i == composer.caret()) caretX = len;
            if (inline != null) {
                len += inlineWidth(inline);
                prev = null;
            } else {
                BitmapFont.Glyph g = font.getData().getGlyph(c);
                if (g == null) g = font.getData().missingGlyph;
                if (g != null) len += g.xadvance * font.getData().scaleX;
                // Uses the real glyph, not missingGlyph, so a missing char contributes no kerning
                // to the next one.
                prev = font.getData().getGlyph(c);
            }
        }
        // A caret after the last slot is never hit inside the loop.
        if (composer.caret() >= composer.length()) caretX = len;
        return caretX;
    }

    /** Draws the inline atoms and characters, then the blinking caret. */
    private void drawContents(Batch batch, String stripped, float caretX,
                              float ox, float oy, float baseline, float parentAlpha) {
        float len = 0f;
        BitmapFont.Glyph prev = null;
        for (int i = 0; i < composer.length(); i++) {
            ChatInline inline = composer.inlineAt(i);
            char c = stripped.charAt(i);
            if (inline == null && prev != null) len += prev.getKerning(c) * font.getData().scaleX;
            if (inline != null) {
                len += drawInline(batch, inline, ox + len - scroll, oy, parentAlpha);
                prev = null;
            } else {
                len += drawChar(batch, c, ox + len - scroll, baseline, parentAlpha);
                prev = font.getData().getGlyph(c);
            }
        }
        // Lit during the first half of each 1-second cycle, and only while this widget has
        // keyboard focus.
        if (focused() && (blink % (BLINK * 2f)) < BLINK) {
            font.setColor(1f, 1f, 1f, parentAlpha);
            font.draw(batch, "|", ox + caretX - scroll, baseline);
        }
    }

    /** The advance one inline atom contributes: a face's region width, or the item label's text width. */
    private float inlineWidth(ChatInline inline) {
        if (inline.kind == 0) {
            // Uses the same blink clock as drawInline, so the measured width matches the frame
            // drawn in the same pass.
            TextureRegion r = ChatFaces.region(ui, inline.faceName, blink);
            return r == null ? 0f : r.getRegionWidth();
        }
        glyphs.setText(font, inline.itemLabel);
        return glyphs.width;
    }

    /** One character with a 1 px black outline: four offset copies under the white fill. */
    private float drawChar(Batch batch, char c, float x, float baseline, float parentAlpha) {
        String s = String.valueOf(c);
        BitmapFont.Glyph glyph = font.getData().getGlyph(c);
        if (glyph == null) glyph = font.getData().missingGlyph;
        if (glyph == null) return 0f;
        x += glyph.xoffset * font.getData().scaleX + font.getData().padLeft;
        // Outline colour is black. The white fill drawn last covers the centre.
        font.setColor(0f, 0f, 0f, parentAlpha);      // outline first — the fill lands on top
        font.draw(batch, s, x + 1f, baseline);  font.draw(batch, s, x - 1f, baseline);
        font.draw(batch, s, x, baseline + 1f);  font.draw(batch, s, x, baseline - 1f);
        font.setColor(1f, 1f, 1f, parentAlpha);
        font.draw(batch, s, x, baseline);
        // Returns the scaled advance only. The xoffset/padLeft shift above affects placement, not
        // the running width.
        return glyph.xadvance * font.getData().scaleX;
    }

    /** The draft text with inline slots masked to a space so glyph indices line up with the composer. */
    private String fullText(ChatComposer composer) {
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        String text = composer.text();
        for (int i = 0; i < composer.length(); i++) {
            // Masked to a space so stripped.charAt(i) lines up with composer slot i in
            // measureCaret and drawContents.
            if (composer.isInlineAt(i)) sb.append(' ');
            else sb.append(text.charAt(ch++));
        }
        return sb.toString();
    }

    /** Draws one inline atom and returns its advance — faces centre vertically, labels at baseline. */
    private float drawInline(Batch batch, ChatInline inline, float ax, float ay, float parentAlpha) {
        batch.setColor(1f, 1f, 1f, parentAlpha);
        if (inline.kind == 0) {
            TextureRegion r = ChatFaces.region(ui, inline.faceName, blink);
            if (r == null) return 0f;
            // Centres the face on the widget height: height 30 with a 20 px region gives a 5 px
            // offset.
            batch.draw(r, ax, ay + (getHeight() - r.getRegionHeight()) * 0.5f);
            return r.getRegionWidth();
        }
        // item label: yellow copies offset horizontally under a red fill
        float baseline = ay + (getHeight() + font.getCapHeight()) * 0.5f;
        glyphs.setText(font, inline.itemLabel);
        font.setColor(1f, 1f, 0f, parentAlpha);
        font.draw(batch, inline.itemLabel, ax + 1f, baseline);
        font.draw(batch, inline.itemLabel, ax - 1f, baseline);
        font.setColor(1f, 0f, 0f, parentAlpha);
        font.draw(batch, inline.itemLabel, ax, baseline);
        return glyphs.width;
    }
}
