package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Сообщение канала чата: сегменты текста, inline-ссылки и словарь предметов. */
public final class ChatLine {

    public final long id;
    public final int channel;
    /** Сегменты по порядку. */
    public final List<ChatRun> runs;
    /** Inline-ссылки по порядку. */
    public final List<ChatInline> inlines;
    /** itemKey → предмет. */
    public final Map<String, Item> items;
    /** Текст пузыря над головой. */
    public final String bubbleText;
    /** Автор сообщения; пусто, если не задан. */
    public final String actorId;

    public ChatLine(long id, int channel, List<ChatRun> runs, List<ChatInline> inlines,
                    Map<String, Item> items, String bubbleText, String actorId) {
        this.id = id;
        this.channel = channel;
        // Null lists and map become fresh empty ones, so readers never need a null check. Non-null
        // arguments are kept as passed, without a copy.
        this.runs = runs != null ? runs : new ArrayList<ChatRun>();
        this.inlines = inlines != null ? inlines : new ArrayList<ChatInline>();
        this.items = items != null ? items : new HashMap<String, Item>();
        // A missing bubble text or author becomes an empty string. An empty actorId means no
        // author.
        this.bubbleText = bubbleText != null ? bubbleText : "";
        this.actorId = actorId != null ? actorId : "";
    }

    /** Полный текст строки — склейка текстов всех сегментов. */
    public String plainText() {
        // With no runs, this returns an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < runs.size(); i++) sb.append(runs.get(i).text);
        return sb.toString();
    }

    public Item item(ChatInline inline) {
        // Looks up the inline's itemKey in items. The result is null when the key has no entry.
        return items.get(inline.itemKey());
    }
}
