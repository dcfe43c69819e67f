package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.domain.entity.StreetMine;
import ru.mibevex.ft.domain.entity.StreetShop;
import ru.mibevex.ft.domain.entity.StreetShopConfig;

/** Навигация по улицам и выбор шага перед атакой лавки. */
public final class StreetPlan {
    private StreetPlan() {
    }

    /** Страницы списка — различные id улиц. */
    public static List<Integer> pages(List<StreetShopConfig> shops) {
        List<Integer> streets = new ArrayList<>();
        for (StreetShopConfig shop : shops) {
            if (!streets.contains(shop.streetId())) {
                streets.add(shop.streetId());
            }
        }
        // Сортировка по строковому виду id.
        Collections.sort(streets, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        return streets;
    }

    /** Индекс страницы по введённому номеру: ввод до 1 даёт первую, сверх числа страниц — последнюю. */
    public static int pageOf(int typed, int pageCount) {
        // The result is 0-based. With 5 pages, typed 0 gives 0, 3 gives 2 and 9 gives 4. With no
        // pages the result is -1.
        return pageCount <= 0 ? -1 : (typed <= 0 ? 1 : typed > pageCount ? pageCount : typed) - 1;
    }

    /** Уровень для атаки не ниже требуемого лавкой. */
    public static boolean levelAllows(int level, StreetShopConfig config) {
        // A missing config never blocks the attack.
        return config == null || level >= config.capLevel();
    }

    /** Решение перед захватом лавки. */
    public static AttackStep attackStep(StreetShop target, String selfId, StreetMine mine, long now,
            int cards) {
        // The checks run in order: own shop, then a held mine, then protection. afterAbandon()
        // skips the first two.
        if (target.ownedBy(selfId)) {
            return AttackStep.OWN;
        }
        if (mine != null && mine.holds()) {
            return AttackStep.ABANDON;
        }
        return protectionStep(target, now, cards);
    }

    /** Шаг после отказа от своей лавки: остаётся только проверка защиты. */
    public static AttackStep afterAbandon(StreetShop target, long now, int cards) {
        return protectionStep(target, now, cards);
    }

    private static AttackStep protectionStep(StreetShop target, long now, int cards) {
        if (target.safeRemain(now) <= 0) {
            return AttackStep.ATTACK;
        }
        // A protected shop can be taken only by spending a card.
        return cards > 0 ? AttackStep.FORCE : AttackStep.NO_CARD;
    }

    public enum AttackStep { OWN, ABANDON, FORCE, NO_CARD, ATTACK }
}
