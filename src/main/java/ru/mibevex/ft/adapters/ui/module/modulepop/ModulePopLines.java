package ru.mibevex.ft.adapters.ui.module.modulepop;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps card descriptions by pixel width and pulls a trailing one-letter word
 * ("у", "в", ...) down to the next line.
 */
public final class ModulePopLines {

    /** One-letter words that must not end a line. */
    private static final String HANGING = "вскоуВСКОУ";

    /** Measures the pixel width of a line. */
    public interface Width {
        float of(String line);
    }

    private ModulePopLines() {
    }

    public static List<String> wrap(final String text, final float max, final Width width) {
        final var lines = new ArrayList<String>();
        var line = "";
        // Repeated spaces split into empty words, and those are skipped.
        for (final var word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            final var candidate = line.isEmpty() ? word : line + " " + word;
            // The first word on a line is always taken, so a word wider than max gets a line of
            // its own. The negated test also counts a NaN width as too wide.
            if (!line.isEmpty() && !(width.of(candidate) <= max)) {
                var carry = "";
                final var space = line.lastIndexOf(' ');
                // The last word is one listed letter and has a word before it. "идите в" + "лес"
                // overflowing gives "идите" and then "в лес". The carried line is not measured
                // again.
                if (space > 0 && line.length() - space == 2
                        && HANGING.indexOf(line.charAt(space + 1)) >= 0) {
                    carry = line.substring(space + 1) + " ";
                    line = line.substring(0, space);
                }
                lines.add(line);
                line = carry + word;
            } else {
                line = candidate;
            }
        }
        // Empty or all-space text returns an empty list.
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

}
