/*
 * Holds one page of tree-watering entries together with the page number and the highest page
 * number. The constructor takes a defensive copy of the entries, so the list is fixed once the
 * page is built.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Одна страница списка заливавших. */
public final class TreeVisitPage {
    private final int page;
    private final int maxPage;
    private final List<TreeWaterEntry> entries;

    /**
     * An empty page: page 0, maxPage 0 and no entries.
     */
    public TreeVisitPage() {
        this(0, 0, java.util.Collections.<TreeWaterEntry>emptyList());
    }

    public TreeVisitPage(int page, int maxPage, List<TreeWaterEntry> entries) {
        this.page = page;
        this.maxPage = maxPage;
        // The input is copied before it is wrapped, so later changes to the caller's list do not
        // show here; a null list fails in the ArrayList constructor.
        this.entries = java.util.Collections.unmodifiableList(new java.util.ArrayList<TreeWaterEntry>(entries));
    }

    public int page() {
        return page;
    }

    public int maxPage() {
        return maxPage;
    }

    public List<TreeWaterEntry> entries() {
        return entries;
    }
}
