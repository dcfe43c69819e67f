package ru.mibevex.ft.adapters.ui.module.bag;

/**
 * Арифметика покупки ячеек в сетке.
 */
public final class SlotPurchase {

    private SlotPurchase() {
    }

    /**
     * До какого размера тянет кнопка «Расширить»: до конца текущего ряда, а если
     * ряд заполнен — на целый следующий ряд.
     */
    public static int expandTarget(int size, int columns) {
        // This equals columns - size % columns, always 1..columns. With 11 columns, size 25 goes
        // to 33, and size 33 goes to 44.
        int delta = columns - 1 - size % columns + 1;
        return size + delta;
    }

    /** Покупка с запертой ячейки {@code cellIndex} открывает всё до неё включительно. */
    public static int lockTarget(int cellIndex) {
        return cellIndex + 1;
    }

    /** Не выше потолка, если размер его ещё не превысил. */
    public static int cap(int target, int limit, int size) {
        // Once the size already exceeds the limit, the target is returned unchanged.
        if (size > limit) {
            return target;
        }
        return Math.min(target, limit);
    }

    /** Хватает ли таблицы цен на всю покупку до {@code target}. */
    public static boolean priced(int[] prices, int init, int target) {
        if (prices == null) {
            return false;
        }
        // prices[i] is the price of cell init + i. The purchase is priced only if every cell below
        // target has an entry.
        return target - init <= prices.length;
    }

    /** Сколько золота спишется за ячейки от {@code size} до {@code target} сверх начальных {@code init}. */
    public static int price(int[] prices, int init, int size, int target) {
        if (prices == null) {
            return 0;
        }
        // Both ends are clamped to [0, prices.length], so cells past the table add nothing. With
        // init 20, size 22 and target 25, the sum is prices[2] through prices[4].
        int from = clamp(size - init, prices.length);
        int to = clamp(target - init, prices.length);
        int gold = 0;
        for (int i = from; i < to; i++) {
            gold += prices[i];
        }
        return gold;
    }

    public static String question(int count, boolean priced, int gold) {
        StringBuilder text = new StringBuilder("Открыть ячеек: ").append(count);
        if (priced) {
            return text.append("\nЦена: ").append(gold).append(" золота").toString();
        }
        return text.append("\nЦена неизвестна: таблица клиента отстала от сервера")
                .toString();
    }

    private static int clamp(int index, int size) {
        if (index < 0) {
            return 0;
        }
        return index > size ? size : index;
    }
}
