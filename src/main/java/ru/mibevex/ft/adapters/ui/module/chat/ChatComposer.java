package ru.mibevex.ft.adapters.ui.module.chat;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.ChatInline;

/** The chat draft row: typing, the keyboard/IME mirror, the {@code /a..} smiley shortcuts
 *  and inline slots. Pure & headless — no Scene2D. View model interpreted by {@link ChatInputView}. */
public final class ChatComposer {

    /** Smiley shortcuts: {@code SHORTCUT_KEYS[i]} expands to the face {@code SMILEYS[i]}. */
    static final String[] SHORTCUT_KEYS = {"/a","/b","/c","/d","/e","/f","/g","/h","/i"};
    /**
     * SMILEYS holds more faces than there are shortcut keys. Only the first SHORTCUT_KEYS.length
     * entries are reachable by typing; the rest stay out of reach of the shortcut check.
     */
    static final String[] SMILEYS = {"jAcid_smiley","jCool_smiley","jEyelash_smiley","jGawp_smiley",
            "jGrin_smiley","jHmm_smiley","jHuh_smiley","jKiss_smiley","jLaugh_smiley","jSad_smiley",
            "jShocked_smiley","jUnhappy_smiley","jWhat_smiley","jWink_smiley","jXiaoYu_smiley"};

    /** A draw/edit slot: one typed character, or one inline atom. */
    private static final class Slot {
        /**
         * Exactly one of the two is meaningful: ch is 0 for an inline slot, and inline is null for
         * a typed character.
         */
        final char ch; final ChatInline inline;
        Slot(char c) { ch = c; inline = null; }
        Slot(ChatInline i) { ch = 0; inline = i; }
        boolean inline() { return inline != null; }
    }

    private final List<Slot> slots = new ArrayList<Slot>();
    /**
     * Every mutator keeps this within 0..slots.size(), so slots.get(caret - 1) is valid whenever
     * caret > 0.
     */
    private int caret;            // insertion index, 0..slots.size()

    /** Plain-text view — inline slots are omitted. */
    public String text() {
        StringBuilder sb = new StringBuilder();
        for (Slot s : slots) if (!s.inline()) sb.append(s.ch);
        return sb.toString();
    }

    /** The inline atoms in draw order, each positioned at the count of text characters before it. */
    public List<ChatInline> inlines() {
        List<ChatInline> out = new ArrayList<ChatInline>();
        int textAhead = 0;
        for (Slot s : slots) {
            // The stored atom's position is ignored here and recomputed from slot order. Shortcut
            // faces can therefore be built at position 0.
            if (s.inline()) out.add(s.inline.at(textAhead));
            else textAhead++;
        }
        return out;
    }

    public boolean isEmpty() { return slots.isEmpty(); }
    public int caret() { return caret; }
    public int length() { return slots.size(); }

    /** Whether the slot at {@code index} is an inline atom. */
    public boolean isInlineAt(int index) {
        return index >= 0 && index < slots.size() && slots.get(index).inline();
    }

    /** The inline atom at {@code index}, or null when that slot is plain text. */
    public ChatInline inlineAt(int index) {
        return isInlineAt(index) ? slots.get(index).inline : null;
    }

    /** The draft up to the caret with every inline slot reduced to ONE placeholder character. */
    public String textBeforeCaret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < caret && i < slots.size(); i++) {
            Slot s = slots.get(i);
            // Keeps the result one char per slot, so its length equals the caret index.
            sb.append(s.inline() ? '\u3000' : s.ch);   // full-width space
        }
        return sb.toString();
    }

    /** The mirror text: each inline slot is one U+FFFC replacement char. */
    public String mirrorText() {
        StringBuilder sb = new StringBuilder(slots.size());
        // One char per slot, so an index into this string is a slot index. The TextEntry caret
        // offsets rely on that.
        for (Slot s : slots) sb.append(s.inline() ? '\ufffc' : s.ch);
        return sb.toString();
    }

    /** Places the caret at an absolute slot offset, clamped to the draft. */
    public void moveCaret(int position) {
        caret = Math.max(0, Math.min(position, slots.size()));
    }

    public void clear() { slots.clear(); caret = 0; }

    /** Inserts a typed character at the caret and runs the smiley-shortcut check. */
    public boolean type(char c) {
        if (c < 32) return false;                       // control chars are keys, not draft
        // The 140 limit counts typed characters only. Inline atoms added through insert() never
        // hit it.
        if (textLength() >= 140) return false;
        slots.add(caret, new Slot(c));
        caret++;
        // Runs after the caret advances, so the just-typed char sits at caret - 1.
        applyShortcut();
        return true;
    }

    /** Pastes {@code s} at the caret. The field is single-line, so newlines and tabs land as
     *  spaces; pasting stops at the first character that cannot be typed. */
    public void paste(String s) {
        if (s == null) return;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r' || c == '\t') c = ' ';
            // Stops at the first rejected character, whether a control char or the 140 cap. The
            // rest of the paste is dropped.
            if (!type(c)) return;
            i++;
        }
    }

    /** Inserts an already-built inline atom at the caret. */
    public void insert(ChatInline inline) {
        // Has no length cap, unlike type().
        slots.add(caret, new Slot(inline));
        caret++;
    }

    public void backspace() {
        if (caret == 0) return;
        // Removes a whole inline atom in one step when the caret sits just after one.
        slots.remove(caret - 1);
        caret--;
    }

    public void delete() {
        if (caret >= slots.size()) return;
        slots.remove(caret);
    }

    public void left() { if (caret > 0) caret--; }
    public void right() { if (caret < slots.size()) caret++; }
    public void home() { caret = 0; }
    public void end() { caret = slots.size(); }

    private int textLength() {
        int n = 0;
        for (Slot s : slots) if (!s.inline()) n++;
        return n;
    }

    /** Typing a "/" followed by a shortcut letter replaces those 2 chars with the matching smiley. */
    private void applyShortcut() {
        if (caret < 2) return;
        Slot slash = slots.get(caret - 2);
        Slot letter = slots.get(caret - 1);
        if (slash.inline() || letter.inline() || slash.ch != '/') return;
        String key = "/" + letter.ch;
        for (int i = 0; i < SHORTCUT_KEYS.length; i++) {
            if (!SHORTCUT_KEYS[i].equals(key)) continue;
            // Removes the higher index first, so caret - 2 still points at the slash.
            slots.remove(caret - 1);
            slots.remove(caret - 2);
            // Now at the slash's old index, so insert() puts the face exactly where "/x" was.
            caret -= 2;
            insert(ChatInline.face(0, SMILEYS[i]));
            return;
        }
    }
}
