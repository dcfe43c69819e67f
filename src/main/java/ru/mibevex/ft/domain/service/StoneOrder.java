package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.SkillConfig;

/** Порядок и совместимость камней: подходящие вперёд, остальные назад. */
public final class StoneOrder {
    /** Тип навыка ультимативных камней. */
    private static final int CATEGORY_ULTIMATE = 3;
    public static final int TAB_MAGIC = 0;
    public static final int TAB_ULTIMATE = 1;

    private StoneOrder() {
    }

    /** Вкладка ультимативных — только ультимативные камни, любая другая — все остальные. */
    public static boolean onTab(MagicStone stone, int tab) {
        // A null stone or a missing config counts as non-ultimate, so it belongs to every tab
        // except TAB_ULTIMATE.
        SkillConfig config = stone == null ? null : stone.config();
        boolean ultimate = config != null && config.type() == CATEGORY_ULTIMATE;
        return tab == TAB_ULTIMATE ? ultimate : !ultimate;
    }

    /** Камень подходит, когда уровень партнёра не ниже требуемого и job совпадает или -1 (камень на любую job). */
    public static boolean fits(MagicStone stone, int job, int level) {
        SkillConfig config = stone == null ? null : stone.config();
        if (config == null) {
            return false;
        }
        // canJob of -1 accepts any job. The grade check is inclusive, so a partner exactly at
        // canGrade fits.
        boolean jobOk = config.canJob() == -1 || config.canJob() == job;
        return jobOk && config.canGrade() <= level;
    }

    /** Камни вкладки: подходящие первыми (в обратном порядке), остальные после. */
    public static List<MagicStone> forPartner(List<MagicStone> bag, int tab, int job, int level) {
        List<MagicStone> matched = new ArrayList<>();
        List<MagicStone> rest = new ArrayList<>();
        // A null bag yields an empty list, and null stones are skipped.
        if (bag != null) {
            for (MagicStone stone : bag) {
                if (stone == null || !onTab(stone, tab)) {
                    continue;
                }
                if (fits(stone, job, level)) {
                    // Inserting at the front reverses bag order among matches: a bag of A, B, C
                    // that all fit gives C, B, A. Non-matching stones keep bag order.
                    matched.add(0, stone);
                } else {
                    rest.add(stone);
                }
            }
        }
        matched.addAll(rest);
        return matched;
    }
}
