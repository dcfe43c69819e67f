/*
 * Splits one chat line, made of text runs plus inline objects at character indices, into
 * positioned pieces that wrap at a width and/or a per-row character limit. tokenize yields
 * space-ended words and inline tokens in text order. layout places them left to right, breaking
 * rows on overflow and splitting words too long for a row. flush then sets each finished row's
 * vertical offset on a shared baseline. All sizes come from the caller's Metrics.
 */
package ru.mibevex.ft.adapters.ui.module.chat;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;

public final class ChatTextLayout {
    public static final float INLINE_PAD = 1;
    private ChatTextLayout() {}

    /**
     * Delegates with max 0, which turns the character limit off, just as a width of zero or less
     * turns off wrapping by width.
     */
    public static Result layout(ChatLine line, float width, Metrics m) { return layout(line, width, m, 0);}
    public static Result layout(ChatLine line, float width, Metrics m, int max) {
        List<Token> tokens = tokenize(line);
        List<Piece> out = new ArrayList<Piece>();
        float y = 0;
        float x = 0;
        int chars = 0;
        List<Piece> row = new ArrayList<Piece>();
        for (Token token : tokens) {
            int start = 0;
            do {
                String value = token.text.substring(start);
                // a lone trailing space left over from a split word is dropped
                if (start > 0 && " ".equals(value)) break;
                float w = token.inline != null ? m.inlineWidth(token.inline) + INLINE_PAD * 2 : m.textWidth(value);
                int count = token.inline != null ? 1 : value.codePointCount(0, value.length());
                // A row breaks only when it already holds something, so an oversized piece lands
                // on a fresh row instead of breaking again and again; e.g. width 100, x 80 and a
                // 30-wide word give 110, so the word starts a new row at x 0.
                if ((width > 0 && x > 0 && x + w > width) || (max > 0 && chars > 0 && chars + count > max)) {
                    y += flush(row, y, m, out); row = new ArrayList<Piece>(); x = 0; chars = 0;
                }
                // a word too long for a whole row is split; the remainder goes to the next pass
                if (token.inline == null && ((width > 0 && w > width) || (max > 0 && count > max))) {
                    // Inlines are never split; an inline wider than the row simply overflows it.
                    int end = fittingEnd(value, width, m, max);
                    value = value.substring(0, end); w = m.textWidth(value); count = value.codePointCount(0, value.length());
                }
                row.add(new Piece(value, token.inline, token.run, x, 0, w, token.inline != null ? m.inlineHeight(token.inline) : m.lineHeight()));
                x += w; chars += count; start += value.length();
            } while (start < token.text.length());
        }
        // The last row is flushed here; with no tokens the height is still one line height, since
        // flush returns that for an empty row.
        y += flush(row, y, m, out);
        return new Result(out, y);
    }

    // Returns the end index of the longest prefix (at least one code point) that fits the width and character limit.
    private static int fittingEnd(String value, float width, Metrics m, int max) {
        // The first code point is always kept, so every pass advances even if one character is
        // wider than the row.
        int end = Character.charCount(value.codePointAt(0));
        int count = 1;
        while (end < value.length() && (max <= 0 || count < max)) {
            int next = end + Character.charCount(value.codePointAt(end));
            if (width > 0 && m.textWidth(value.substring(0, next)) > width) break;
            end = next; count++;
        }
        return end;
    }
    // Places a finished row at the given top on a shared baseline and returns the row height.
    private static float flush(List<Piece> row, float y, Metrics m, List<Piece> out) {
        if (row.isEmpty()) return m.lineHeight();
        float h = m.lineHeight();
        for (Piece p : row) h = Math.max(h, p.height);
        // The baseline moves down so the descent, lineHeight minus baseline, still fits at the
        // row's bottom: lineHeight 20, baseline 16 and a 30-tall inline give h 30 and baseline 26,
        // so text sits 10 lower.
        float baseline = Math.max(m.baseline(), h - (m.lineHeight() - m.baseline()));
        for (Piece p : row) {
            // Inlines are centred but never sit below the baseline; with h 30 and baseline 26, a
            // 12-tall inline gets min(9, 14) = 9.
            float py = p.isInline() ? Math.min((h - p.height) * .5f, Math.max(baseline - p.height, 0)) : baseline - m.baseline();
            out.add(new Piece(p.text, p.inline, p.run, p.x, y + py, p.width, p.height));
        }
        return h;
    }

    private static List<Token> tokenize(ChatLine line) {
        List<Token> out = new ArrayList<Token>();
        // Inline indices count UTF-16 chars across all runs; an inline at index i is emitted just
        // before the i-th char, after first flushing the word in progress.
        List<ChatInline> inlines = sorted(line.inlines);
        int inline = 0;
        int index = 0;
        StringBuilder word = new StringBuilder(); ChatRun last = null;
        for (ChatRun run : line.runs) {
            last = last == null ? run : last;
            String text = run.text;
            for (int i = 0; i < text.length(); i++) {
                while (inline < inlines.size() && inlines.get(inline).index == index) {
                    flushWord(word, last, out); out.add(new Token("", inlines.get(inline), run)); inline++;
                }
                char c = text.charAt(i); word.append(c); index++;
                if (c == ' ') flushWord(word, run, out);
                last = run;
            }
            flushWord(word, run, out); last = run;
        }
        // Inlines at or past the end of the text, or stuck behind one whose index matched no char,
        // are appended after the last run, with a null run when there are no runs.
        while (inline < inlines.size()) { ChatRun run = line.runs.isEmpty() ? null : line.runs.get(line.runs.size() - 1); out.add(new Token("", inlines.get(inline), run)); inline++; }
        return out;
    }
    private static void flushWord(StringBuilder word, ChatRun run, List<Token> out) {
        if (word.length() == 0) return;
        out.add(new Token(word.toString(), null, run)); word.setLength(0);
    }
    private static List<ChatInline> sorted(List<ChatInline> source) {
        List<ChatInline> out = new ArrayList<ChatInline>(source); out.sort((a, b) -> Integer.compare(a.index, b.index)); return out;
    }
    private static final class Token { final String text; final ChatInline inline; final ChatRun run; Token(String text, ChatInline inline, ChatRun run) {this.text = text; this.inline = inline; this.run = run;} }
    public interface Metrics { float lineHeight(); float baseline(); float textWidth(String text); float inlineWidth(ChatInline inline); float inlineHeight(ChatInline inline); }
    public static final class Piece { public final String text; public final ChatInline inline; public final ChatRun run; public final float x, y, width, height;
        Piece(String text, ChatInline inline, ChatRun run, float x, float y, float width, float height) {this.text = text; this.inline = inline; this.run = run; this.x = x; this.y = y; this.width = width; this.height = height;}
        public boolean isInline() {return inline != null;} }
    public static final class Result { public final List<Piece> pieces; public final float height; Result(List<Piece> p, float h) {pieces = p; height = h;} }
}
