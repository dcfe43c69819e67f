package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.LabaResult;
import ru.mibevex.ft.domain.entity.LabaRoll;
import ru.mibevex.ft.domain.entity.LabaSymbol;
import ru.mibevex.ft.domain.entity.LabaTotal;

/**
 * Представление барабанов: путь и длительность прокрутки, положение ленты,
 * символ на линии выплаты, множитель броска и сводка наград.
 *
 * <p>Лента — зацикленное кольцо из {@link #SYMBOLS} символов с шагом {@link #CELL}.
 */
public final class LabaPlan {

    /** Число символов в ленте. */
    public static final int SYMBOLS = 10;
    /** Длина полного кольца ленты. */
    public static final float PERIOD = SYMBOLS * 54f;
    /** Высота одной ячейки ленты. */
    public static final float CELL = 54f;
    /** Высота видимого окна барабана. */
    public static final float WINDOW = 182f;
    /** Время прохода одной ячейки, с. */
    private static final float SECONDS_PER_CELL = 0.1f;
    /** Ячеек полного прохода каждого барабана до номера символа. */
    private static final int[] LOOPS = {21, 31, 41};

    /** Строки заголовка итоговой сводки. */
    public static final String HEADER_DAY = "Награда за сутки";
    public static final String HEADER_SPIN = "Награда: крутка / сутки";

    private LabaPlan() { }

    /** Путь барабана {@code reel} до символа {@code num}. */
    public static float reelTarget(final int num, final int reel) {
        // Each reel makes a different number of extra cells (21, 31, 41), so they stop one after
        // another. For example, num 3 on reel 1 gives 34 × 54 = 1836. A reel outside 0..2 throws.
        return (LOOPS[reel] + num) * CELL;
    }

    /** Длительность прокрутки на путь {@code target}. */
    public static float reelDuration(final float target) {
        // At 0.1 s per cell, a target of 1836 takes 1836 / 54 × 0.1 = 3.4 s.
        return target / CELL * SECONDS_PER_CELL;
    }

    /** Смещение ленты для логической координаты, в пределах (-PERIOD, 0]. */
    public static float reelOffset(final float logicalY) {
        // Java % keeps the sign of the dividend, so negative results are shifted up by one period.
        float off = logicalY % PERIOD;
        if (off < 0f) {
            off += PERIOD;
        }
        // For example, 600 gives 60 and then -480. Exact multiples of PERIOD map to 0, not -540.
        return off != 0f ? off - PERIOD : 0f;
    }

    /** Ячейка ленты, стоящая на линии выплаты после остановки на символе {@code num}. */
    public static int paylineCell(final int num) {
        // Cells run opposite to symbol numbers: num 3 stops on cell 7, and num 0 on cell 0.
        return (SYMBOLS - num % SYMBOLS) % SYMBOLS;
    }

    /** Ячейка ленты на линии выплаты при смещении {@code offset}. */
    public static int cellAtPayline(final float offset) {
        // Inverse of the offset. For example, -324 gives (54 + 324) / 54 = 7. Rounding absorbs
        // float drift mid-animation.
        return Math.round((CELL - offset) / CELL) % SYMBOLS;
    }

    /** Награды за крутку по типам: каждый символ броска учитывается один раз со своим множителем. */
    public static Map<Integer, Integer> spinAmounts(final List<LabaRoll> rolls, final GameDataRepository data) {
        final Map<Integer, Integer> amounts = new LinkedHashMap<>();
        for (LabaRoll roll : rolls) {
            for (int reel = 0; reel < 3; ++reel) {
                final int symbol = roll.symbol(reel);
                // Each distinct symbol pays once per roll, so a triple pays count × 30 once, not
                // three times.
                if (firstIndexOf(roll, symbol) != reel) {
                    continue;
                }
                final LabaSymbol cell = data.labaSymbol(symbol);
                // Symbols missing from the data add nothing.
                if (cell == null) {
                    continue;
                }
                // For example, a count of 5 appearing on two reels adds 5 × 4 = 20.
                final int gain = cell.count() * multiplier(appearances(roll, symbol));
                final Integer had = amounts.get(cell.type());
                amounts.put(cell.type(), (had == null ? 0 : had) + gain);
            }
        }
        return amounts;
    }

    /** Заголовок сводки: без бросков — только суточный итог. */
    public static String header(final LabaResult result) {
        return result.rolls().isEmpty() ? HEADER_DAY : HEADER_SPIN;
    }

    /**
     * Строки сводки: «Название: n» либо «Название: крутка / сутки»; типы, выпавшие
     * только в крутке, идут в конце.
     */
    public static List<String> lines(final LabaResult result, final GameDataRepository data) {
        final Map<Integer, Integer> spin = spinAmounts(result.rolls(), data);
        final boolean spun = !result.rolls().isEmpty();
        final List<String> lines = new ArrayList<>();
        for (LabaTotal total : result.totals()) {
            final String name = data.labaTypeName(total.type());
            // Removing entries leaves only types that came from the spin alone. The LinkedHashMap
            // keeps them in first-seen order.
            final Integer gained = spin.remove(total.type());
            if (spun) {
                // After a spin, a type with no spin gain still shows as "0 / total".
                lines.add(name + ": " + (gained == null ? 0 : gained) + " / " + total.amount());
            } else {
                lines.add(name + ": " + total.amount());
            }
        }
        for (Map.Entry<Integer, Integer> rest : spin.entrySet()) {
            lines.add(data.labaTypeName(rest.getKey()) + ": " + rest.getValue());
        }
        return lines;
    }

    private static int appearances(final LabaRoll roll, final int symbol) {
        int count = 0;
        for (int reel = 0; reel < 3; ++reel) {
            if (roll.symbol(reel) == symbol) {
                ++count;
            }
        }
        return count;
    }

    private static int firstIndexOf(final LabaRoll roll, final int symbol) {
        for (int reel = 0; reel < 3; ++reel) {
            if (roll.symbol(reel) == symbol) {
                return reel;
            }
        }
        return -1;
    }

    /**
     * Множитель броска: 3 совпадения — x30, 2 — x4, иначе x1.
     */
    public static int multiplier(final int appearances) {
        if (appearances >= 3) {
            return 30;
        }
        return appearances == 2 ? 4 : 1;
    }
}
