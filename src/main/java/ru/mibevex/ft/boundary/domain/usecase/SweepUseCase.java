/*
 * Declares a dungeon sweep. open takes a dungeon id, the count is set through editCount text,
 * chooseAll or chooseCount, and start, cancel and close drive the run. Results and progress arrive
 * through onResult and onProgress, and state returns a SweepState.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.SweepResult;
import ru.mibevex.ft.domain.entity.SweepState;

public interface SweepUseCase {
    void open(int dungeonId);

    void onResult(SweepResult result);

    void editCount(String text);

    void chooseAll();

    void chooseCount();

    void toggleAutoSale();

    void start();

    void cancel();

    void close();

    /** Прогресс зачистки с сервера. */
    void onProgress(int normal, int event);

    /** Активна ли кнопка запуска. */
    boolean canStart();

    /**
     * Takes a dungeon id, so a caller can check it before calling open.
     */
    boolean allowed(int dungeonId);

    void tick(float deltaSeconds);

    SweepState state();
}
