/*
 * An immutable elite hall page with an order, a chapter name and a list of slots. chapterName is
 * not checked and may be null.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/** Страница элитного зала: порядок, название главы и слоты. */
public final class ElitePage {
    private final int order;
    private final String chapterName;
    private final List<EliteEntry> entries;

    public ElitePage(int order, String chapterName, List<EliteEntry> entries) {
        this.order = order;
        this.chapterName = chapterName;
        // unmodifiableList wraps the list without copying it. Later changes to the caller's list
        // still show through entries(). A null list becomes an empty list.
        this.entries = entries == null ? Collections.<EliteEntry>emptyList() : Collections.unmodifiableList(entries);
    }

    public int order() { return order; }
    public String chapterName() { return chapterName; }
    public List<EliteEntry> entries() { return entries; }
}
