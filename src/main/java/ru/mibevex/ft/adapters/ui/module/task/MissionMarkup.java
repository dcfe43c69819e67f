package ru.mibevex.ft.adapters.ui.module.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Tolerant parser for mission HTML. Splits it into styled runs so colors and links can be
 * rendered. Supported tags: {@code font color}, {@code a href}, {@code u}, and {@code br}
 * (a {@code \n} run). Text outside tags (including entities, kept verbatim) is preserved;
 * unknown tags are dropped.
 */
public final class MissionMarkup {

    /** One contiguous run of text sharing a color, link target and underline flag. */
    public static final class Run {
        private final String text;
        private final String color; // null = default color
        private final String href;  // null = not a link
        private final boolean underline;

        public Run(final String text, final String color, final String href, final boolean underline) {
            this.text = text;
            this.color = color;
            this.href = href;
            this.underline = underline;
        }

        public String text() {
            return text;
        }

        public String color() {
            return color;
        }

        public String href() {
            return href;
        }

        public boolean underline() {
            return underline;
        }
    }

    private static final char CLOSE = '/';

    private MissionMarkup() {
    }

    /**
     * Parses {@code html} into runs in document order. An empty or {@code null} input
     * yields an empty list.
     */
    public static List<Run> parse(final String html) {
        final List<Run> runs = new ArrayList<>();
        if (html == null || html.isEmpty()) {
            return runs;
        }
        // colors and hrefs are stacks whose top is the style in force. underline is a nesting
        // depth, so nested <u> tags only end at the outermost close.
        final List<String> colors = new ArrayList<>();
        final List<String> hrefs = new ArrayList<>();
        int underline = 0;
        final StringBuilder text = new StringBuilder();

        int i = 0;
        while (i < html.length()) {
            final char ch = html.charAt(i);
            if (ch != '<') {
                text.append(ch);
                i++;
                continue;
            }
            final int end = html.indexOf('>', i);
            if (end < 0) {
                text.append(html.substring(i)); // unterminated tag: keep the rest as-is
                break;
            }
            // Trimming lets padded tags such as "< br >" be recognised.
            final String tag = html.substring(i + 1, end).trim();
            i = end + 1;
            if (tag.isEmpty()) {
                continue;
            }
            final boolean close = tag.charAt(0) == CLOSE;
            // The name stops at '/' as well as whitespace, so "<br/>" is read as "br".
            final String name = name(close ? tag.substring(1) : tag);
            if (!"font".equalsIgnoreCase(name) && !"a".equalsIgnoreCase(name)
                    && !"u".equalsIgnoreCase(name) && !"br".equalsIgnoreCase(name)) {
                continue; // unknown tag: drop silently
            }
            // Text gathered so far is emitted before the style changes, so it keeps the color,
            // link and underline that applied to it.
            flush(runs, text, colors, hrefs, underline);
            if ("br".equalsIgnoreCase(name)) {
                // A line break is its own run and carries the current style, including a link
                // target when it sits inside <a>.
                runs.add(new Run("\n", last(colors), last(hrefs), underline > 0));
            } else if ("font".equalsIgnoreCase(name)) {
                if (close) {
                    // A close tag with no matching open tag pops nothing, so stray closes are
                    // harmless.
                    pop(colors);
                } else {
                    final String color = attribute(tag, "color");
                    // A font tag without a color repeats the current top, so its close tag still
                    // restores the outer color. "#FF0000" is stored as "FF0000".
                    colors.add(color.isEmpty() ? last(colors) : strip(color));
                }
            } else if ("a".equalsIgnoreCase(name)) {
                if (close) {
                    pop(hrefs);
                } else {
                    // An <a> tag without href pushes "" rather than null, so its text still counts
                    // as a link.
                    hrefs.add(attribute(tag, "href"));
                }
            } else {
                // A stray </u> cannot drive the depth below zero.
                underline = close ? Math.max(0, underline - 1) : underline + 1;
            }
        }
        // Emits any text that follows the last tag.
        flush(runs, text, colors, hrefs, underline);
        return runs;
    }

    private static void flush(
            final List<Run> runs,
            final StringBuilder text,
            final List<String> colors,
            final List<String> hrefs,
            final int underline) {
        if (text.length() == 0) {
            return;
        }
        runs.add(new Run(text.toString(), last(colors), last(hrefs), underline > 0));
        text.setLength(0);
    }

    private static String last(final List<String> stack) {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private static void pop(final List<String> stack) {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    /** Tag name up to the first whitespace or {@code /}. */
    private static String name(final String tag) {
        for (int i = 0; i < tag.length(); i++) {
            final char ch = tag.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == CLOSE) {
                return tag.substring(0, i);
            }
        }
        return tag;
    }

    /** Value of {@code attr} in a start {@code tag}, unquoted; {@code ""} when absent. */
    private static String attribute(final String tag, final String attr) {
        // The key must be written exactly as attr=, case-sensitive, with no space around '='.
        final String key = attr + "=";
        final int at = tag.indexOf(key);
        if (at < 0) {
            return "";
        }
        int p = at + key.length();
        if (p >= tag.length()) {
            return "";
        }
        final char quote = tag.charAt(p);
        if (quote == '\'' || quote == '"') {
            final int close = tag.indexOf(quote, p + 1);
            // A missing closing quote takes the rest of the tag as the value.
            return close < 0 ? tag.substring(p + 1) : tag.substring(p + 1, close);
        }
        // An unquoted value ends at the first space: color=#FF0000 size=2 gives "#FF0000".
        final int end = tag.indexOf(' ', p);
        return end < 0 ? tag.substring(p) : tag.substring(p, end);
    }

    /** Drops a leading {@code #} from a color value. */
    private static String strip(final String color) {
        return color.startsWith("#") ? color.substring(1) : color;
    }
}
