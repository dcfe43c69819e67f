package ru.mibevex.ft.adapters.ui.module.teamdungeon;

import java.util.List;

import ru.mibevex.ft.domain.entity.TeamInstance;

/**
 * Логика пагинации режима «Командные» — чистые функции без UI-кода: клемпинг индекса страницы
 * и поиск «того же инстанса» после обновления списка {@link TeamInstance}.
 */
public final class TeamPaging {
    /** Размер страницы: один инстанс на страницу. */
    public static final int PER_PAGE = 1;

    private TeamPaging() {
    }

    /**
     * Зажимает страницу в диапазон {@code [0, total-1]}; пустой список даёт 0.
     *
     * @param page  запрошенная страница
     * @param total всего инстансов
     * @return безопасная страница
     */
    public static int clamp(int page, int total) {
        // An empty or negative total is handled before page is checked, so an empty list always
        // gives 0.
        if (total <= 0) {
            return 0;
        }
        if (page < 0) {
            return 0;
        }
        // An index past the end sticks to the last page. For example, page 5 with a total of 3
        // gives 2.
        return page >= total ? total - 1 : page;
    }

    /** Есть ли страница слева. */
    public static boolean hasPrevious(int page, int total) {
        return total > 0 && page > 0;
    }

    /** Есть ли страница справа. */
    public static boolean hasNext(int page, int total) {
        return total > 0 && page < total - 1;
    }

    /**
     * После обновления списка возвращает страницу того же инстанса.
     *
     * @param instances перезагруженный список
     * @param insId     id искомого инстанса (0 — не искать)
     * @param fallback  страница-запасной вариант, если инстанса больше нет
     * @return страница {@code insId} либо клемпнутый {@code fallback}
     */
    public static int keep(List<TeamInstance> instances, int insId, int fallback) {
        int total = instances == null ? 0 : instances.size();
        // An insId of 0 or less skips the search. If ids repeat, the first match wins.
        if (insId > 0) {
            for (int i = 0; i < total; i++) {
                if (instances.get(i).id() == insId) {
                    return i;
                }
            }
        }
        // The instance is gone, or was never looked for, so the requested fallback is clamped to
        // the new size.
        return clamp(fallback, total);
    }

    /** Id инстанса на странице; 0, если страницы нет. */
    public static int instanceAt(List<TeamInstance> instances, int page) {
        // A null list or an out-of-range page gives 0, the same value that keep treats as "do not
        // search".
        return instances != null && page >= 0 && page < instances.size() ? instances.get(page).id() : 0;
    }
}
