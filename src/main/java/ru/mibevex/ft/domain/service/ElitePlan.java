package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ChapterConfig;
import ru.mibevex.ft.domain.entity.EliteEntry;
import ru.mibevex.ft.domain.entity.ElitePage;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;

/** Which elite instances are shown, grouped into one page per chapter. */
public final class ElitePlan {

    /** The number of grid columns on a page. */
    public static final int COLUMNS = 5;

    private ElitePlan() { }

    /**
     * Builds the pages of the elite instances up to {@code maxUnlockedInstance}, one per known chapter,
     * with the cells sorted by instance id and the pages by chapter order.
     */
    public static List<ElitePage> pages(GameDataRepository repo, int maxUnlockedInstance) {
        List<InstanceInfo> instances = repo.eliteInstances();

        // Chapters keep first-seen order here, but the final sort by chapter order decides the
        // page order.
        Map<Integer, List<EliteEntry>> byChapter = new LinkedHashMap<>();
        for (InstanceInfo instance : instances) {
            // Instances above the highest unlocked id are hidden; the unlocked one itself is
            // shown.
            if (instance.id() > maxUnlockedInstance) continue;

            List<EliteEntry> cells = byChapter.get(instance.chapter());
            if (cells == null) {
                cells = new ArrayList<>();
                byChapter.put(instance.chapter(), cells);
            }
            // A missing enemy still yields a cell, with portrait 0 and an empty name.
            EnemyInfo boss = repo.enemy(instance.mainEnemy());
            cells.add(new EliteEntry(instance.id(),
                    boss == null ? 0 : boss.headPortrait(),
                    boss == null ? "" : boss.name()));
        }

        List<ElitePage> out = new ArrayList<>(byChapter.size());
        for (Map.Entry<Integer, List<EliteEntry>> e : byChapter.entrySet()) {
            ChapterConfig chapter = repo.chapter(e.getKey());
            // A chapter without config drops its whole page, cells included.
            if (chapter == null) continue;

            List<EliteEntry> cells = e.getValue();
            Collections.sort(cells, new Comparator<EliteEntry>() {
                @Override public int compare(EliteEntry a, EliteEntry b) { return a.instanceId() - b.instanceId(); }
            });
            out.add(new ElitePage(chapter.order(), chapter.name(), cells));
        }

        // Collections.sort is stable, so pages with equal order keep first-seen chapter order.
        Collections.sort(out, new Comparator<ElitePage>() {
            @Override public int compare(ElitePage a, ElitePage b) { return a.order() - b.order(); }
        });
        return out;
    }

    /** The page an instance lives on, or -1. */
    public static int pageOf(List<ElitePage> pages, int instanceId) {
        // The index is into the sorted page list, and the first page holding the instance wins.
        for (int i = 0; i < pages.size(); i++) {
            for (EliteEntry cell : pages.get(i).entries()) {
                if (cell.instanceId() == instanceId) return i;
            }
        }
        return -1;
    }
}
