/*
 * Orders guide book entries and cuts them into pages of seven rows with 1-based page numbers,
 * clamping out-of-range pages and keeping the row selection valid. Callers sort first, then take a
 * page, then pick defaultSelection or restoreSelection on the returned page.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.domain.entity.GuideBookEntry;

public final class GuideBookPage {

    public static final int ROWS = 7;

    private GuideBookPage() {}

    /** Lower state first, then higher module id first. */
    public static List<GuideBookEntry> sorted(List<GuideBookEntry> entries) {
        // Sorts a copy, so the caller's list is left unchanged.
        List<GuideBookEntry> out = new ArrayList<>(entries);
        Collections.sort(out, new Comparator<GuideBookEntry>() {
            @Override
            public int compare(GuideBookEntry a, GuideBookEntry b) {
                if (a.state() != b.state()) return a.state() < b.state() ? -1 : 1;
                if (a.moduleId() == b.moduleId()) return 0;
                // The reversed comparison puts larger module ids first within a state.
                return a.moduleId() < b.moduleId() ? 1 : -1;
            }
        });
        return out;
    }

    public static int maxPage(int entries) {
        // Ceiling division, and an empty list still has one page. Example: 15 entries gives (15 +
        // 6) / 7 = 3 pages.
        return entries <= 0 ? 1 : (entries + ROWS - 1) / ROWS;
    }

    public static int clampPage(int page, int entries) {
        int max = maxPage(entries);
        return page < 1 ? 1 : page > max ? max : page;
    }

    public static List<GuideBookEntry> page(List<GuideBookEntry> entries, int page) {
        // Out-of-range page numbers are clamped rather than rejected, so page 9 of 15 entries
        // shows page 3.
        int at = clampPage(page, entries.size());
        int from = (at - 1) * ROWS;
        // Reached only when entries is empty, since clamping otherwise keeps from below the size.
        if (from >= entries.size()) return new ArrayList<>();
        int to = from + ROWS;
        // The last page is cut at the list end: page 3 of 15 entries spans indexes 14 to 15, one
        // row. The result is a new list detached from entries.
        return new ArrayList<>(entries.subList(from, to > entries.size()
                ? entries.size() : to));
    }

    /** Select the first row when it is selectable, otherwise nothing (-1). */
    public static int defaultSelection(List<GuideBookEntry> pageEntries) {
        return pageEntries.isEmpty() ? -1 : pageEntries.get(0).selectable() ? 0 : -1;
    }

    /** Keep a selected row if it is on the page and selectable; negative falls back to the default. */
    public static int restoreSelection(int selected, List<GuideBookEntry> pageEntries) {
        if (selected < 0) return defaultSelection(pageEntries);
        // An index past the page or on an unselectable row clears the selection instead of falling
        // back to the first row.
        return selected >= pageEntries.size() || !pageEntries.get(selected).selectable()
                ? -1 : selected;
    }
}
