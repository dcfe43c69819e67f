package ru.mibevex.ft.adapters.ui.module.dragon;

import ru.mibevex.ft.domain.entity.DragonState;
import ru.mibevex.ft.domain.service.DragonPlan;

/** Точки поиска: какой кадр дракона сейчас стоит в каждой из них */
public final class DragonBoard {

    /** Кадр пустой точки: такая точка не показывается */
    static final int EMPTY = 2;

    /**
     * Has ten cells, one per search point in DragonWindow.CELLS. frame() returns EMPTY for any
     * other index.
     */
    private final int[] frames = new int[10];

    public DragonBoard() {
        reset();
    }

    /** Все точки пусты */
    public void reset() {
        for (int cell = 0; cell < frames.length; cell++) {
            frames[cell] = EMPTY;
        }
    }

    /** Обновляет кадры точек по состоянию; точки без кадра (-1) остаются как были */
    public void update(DragonState state) {
        for (int cell = 0; cell < frames.length; cell++) {
            int frame = DragonPlan.cellFrame(cell, state);
            // -1 means there is no news for this cell, so its old frame stays. Clearing the board
            // needs reset().
            if (frame != -1) {
                frames[cell] = frame;
            }
        }
    }

    /** Кадр точки поиска в спрайтовой полосе, либо EMPTY для точки вне доски */
    public int frame(int cell) {
        return cell < 0 || cell >= frames.length ? EMPTY : frames[cell];
    }
}
