/*
 * Converts between the chat's Face string and ChatInline objects. parse splits on '#', skips the
 * leading text-length field and turns each ChatFace or ChatItem element into an inline, silently
 * dropping malformed ones. build writes the same layout back, and itemRefs flattens item inlines
 * into type/position pairs.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.ChatInline;

/** Чистые разбор и сборка Face-строки из чата. */
public final class ChatFaceCodec {
    private ChatFaceCodec() {}

    public static List<ChatInline> parse(String raw) {
        List<ChatInline> result = new ArrayList<ChatInline>();
        if (raw == null || raw.isEmpty()) return result;
        String[] parts = raw.split("#", -1);
        // Starts at 1 because the first field is the text length, not an element; the -1 limit
        // keeps trailing empty fields, and parseElement turns those into null.
        for (int i = 1; i < parts.length; i++) {
            ChatInline inline = parseElement(parts[i]);
            if (inline != null) result.add(inline);
        }
        return result;
    }

    private static ChatInline parseElement(String part) {
        if (part == null || part.isEmpty()) return null;
        int first = part.indexOf(',');
        if (first < 0) return null;
        int second = part.indexOf(',', first + 1);
        if (second < 0) return null;
        String className = part.substring(0, first);
        // An element needs a class name and a non-negative integer index, ended by the first two
        // commas; commas later in the content stay in the content.
        int index = parseInt(part.substring(first + 1, second), -1);
        if (index < 0) return null;
        String content = part.substring(second + 1);
        if ("com.fairytail.module.view.chat.chatbean::ChatFace".equals(className))
            return ChatInline.face(index, firstArg(content));
        if ("com.fairytail.module.view.chat.chatbean::ChatItem".equals(className)) {
            String[] values = content.split("\\|", -1);
            if (values.length < 2) return null;
            // An unparsable type becomes 0, but a missing or invalid position rejects the whole
            // element, and the label is optional: content 3|7 gives type 3, position 7 and an
            // empty label.
            int type = parseInt(values[0], 0);
            int position = parseInt(values[1], -1);
            if (position < 0) return null;
            String label = values.length > 2 ? values[2] : "";
            return ChatInline.item(index, type, position, label);
        }
        return null;
    }

    private static String firstArg(String content) {
        int pipe = content.indexOf('|');
        return pipe < 0 ? content : content.substring(0, pipe);
    }

    private static int parseInt(String value, int fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try {
            // Surrounding whitespace is trimmed first; any other non-number returns the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /** Обратная сборка формата: "<len>#ClassName,index,args…#…". */
    public static String build(int textLength, List<ChatInline> inlines) {
        StringBuilder out = new StringBuilder();
        out.append(textLength).append('#');
        for (int i = 0; i < inlines.size(); i++) {
            ChatInline inline = inlines.get(i);
            // Kinds other than 0 and 1 are not written out, so building and then parsing drops
            // them.
            if (inline.kind == 0) {
                out.append("com.fairytail.module.view.chat.chatbean::ChatFace")
                        .append(',').append(inline.index).append(',').append(inline.faceName).append('#');
            } else if (inline.kind == 1) {
                out.append("com.fairytail.module.view.chat.chatbean::ChatItem")
                        .append(',').append(inline.index).append(',')
                        .append(inline.itemType).append('|')
                        .append(inline.itemPosition).append('|')
                        .append(inline.itemLabel).append('#');
            }
        }
        return out.toString();
    }

    /** Все пары (itemType, itemPosition) предметных вставок подряд. */
    public static int[] itemRefs(List<ChatInline> inlines) {
        int n = 0;
        for (int i = 0; i < inlines.size(); i++) if (inlines.get(i).kind == 1) n++;
        // Two slots per item inline, in list order: items of type 1 at position 0 and type 4 at
        // position 3 give {1,0,4,3}.
        int[] res = new int[n * 2];
        int k = 0;
        for (int i = 0; i < inlines.size(); i++) {
            ChatInline c = inlines.get(i);
            if (c.kind == 1) {
                res[k++] = c.itemType;
                res[k++] = c.itemPosition;
            }
        }
        return res;
    }
}
