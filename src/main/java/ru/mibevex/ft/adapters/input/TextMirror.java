package ru.mibevex.ft.adapters.input;

/**
 * Переводит правку строкового поля в последовательность клавиш.
 *
 * Правка сводится к мирору: находится общий префикс и общий суффикс, всё
 * посередине удаляется, а вставляемое печатается, после чего восстанавливается
 * выделение.
 *
 * На вход — два состояния поля, на выход — действия над {@link Field} и
 * {@link Keys}.
 */
public final class TextMirror {

    /** Символ-заполнитель встроенного объекта. Не набирается. */
    public static final char INLINE = '\uFFFC';

    /** Что можно прочитать с поля и куда поставить курсор. */
    public interface Field {
        String text();
        boolean multiline();
        void select(int start, int end);
        int selectionStart();
        int selectionEnd();
    }

    /** Клавиши. */
    public interface Keys {
        void backspace();
        void enter();
        void type(char ch);
    }

    /** Замена {@code removed} символов начиная с {@code from} на {@code inserted}. */
    public static final class Edit {
        public final int from;
        public final int removed;
        public final String inserted;

        Edit(int from, int removed, String inserted) {
            this.from = from;
            this.removed = removed;
            this.inserted = inserted;
        }

        public boolean isEmpty() {
            return removed == 0 && inserted.isEmpty();
        }

        @Override
        public String toString() {
            return "Edit{from=" + from + ", removed=" + removed + ", inserted='" + inserted + "'}";
        }
    }

    private TextMirror() {
    }

    /**
     * Находит единственную правку, переводящую {@code before} в {@code after}.
     *
     * Сначала снимается общий суффикс, затем общий префикс из оставшегося.
     * Суффикс не заходит левее {@code caret}.
     */
    public static Edit diff(String before, String after, int caret) {
        // Only the part of after right of the caret can be common suffix, which decides where an
        // ambiguous insertion lands: "aa" to "aaa" gives from=2 with caret 3, from=1 with caret 2
        // and from=0 with caret 1.
        int shared = Math.min(before.length(), after.length());
        // Суффиксом может быть только то, что правее курсора.
        int tail = after.length() - Math.max(0, Math.min(caret, after.length()));
        int suffix = 0;
        int limit = Math.min(shared, tail);
        while (suffix < limit
                && before.charAt(before.length() - 1 - suffix)
                        == after.charAt(after.length() - 1 - suffix)) {
            suffix++;
        }
        int prefix = 0;
        // The prefix search stops where the suffix begins, so the two never overlap and removed is
        // never negative.
        int innerLimit = shared - suffix;
        while (prefix < innerLimit && before.charAt(prefix) == after.charAt(prefix)) {
            prefix++;
        }
        return new Edit(prefix,
                before.length() - prefix - suffix,
                after.substring(prefix, after.length() - suffix));
    }

    /**
     * Применяет правку к полю.
     *
     * Курсор ставится перед удалением в конец заменяемого участка, а после
     * вставки, если текст поля совпал с ожидаемым, восстанавливается выделение.
     */
    public static void apply(Field field, Keys keys, String next, int selectionStart, int selectionEnd) {
        Edit edit = diff(field.text(), next, selectionEnd);
        if (!edit.isEmpty()) {
            // Backspace deletes left of the caret, so the caret goes to the end of the replaced
            // range and removed presses clear exactly that range.
            int anchor = edit.from + edit.removed;
            field.select(anchor, anchor);
            for (int i = 0; i < edit.removed; i++) {
                keys.backspace();
            }
            final String text = edit.inserted;
            // Enter is pressed in a single-line field only when the whole insertion is one
            // character or one CR LF pair; otherwise line breaks there become spaces.
            final boolean oneLine = text.length() == 1
                    || "\r\n".equals(text);
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // The CR of a CR LF pair is skipped so the pair yields one Enter or one space.
                if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    continue;
                }
                if (ch == '\n' || ch == '\r') {
                    if (oneLine || field.multiline()) {
                        keys.enter();
                    } else {
                        keys.type(' ');
                    }
                } else if (ch == INLINE || isSurrogate(ch)) {
                    // Заполнители и половинки суррогатных пар не набираются.
                } else {
                    keys.type(ch);
                }
            }
        }
        // Выделение восстанавливаем, только если поле совпало с ожидаемым.
        if (field.text().equals(next)) {
            field.select(selectionStart, selectionEnd);
        }
    }

    /**
     * Covers both high and low halves, so a character outside the Basic Multilingual Plane is
     * dropped whole.
     */
    private static boolean isSurrogate(char ch) {
        return ch >= '\uD800' && ch <= '\uDFFF';
    }
}
