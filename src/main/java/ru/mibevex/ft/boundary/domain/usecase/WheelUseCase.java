package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.WheelState;

/** Клиентская часть колеса фортуны. */
public interface WheelUseCase {
    void open();

    WheelState state();

    List<String> notices();

    boolean spinFree();

    boolean spinInner();

    boolean spinPaid(int amount);

    boolean spinSeries();

    void stopSeries();

    /** Колесо остановилось. */
    void spinStopped();

    boolean seriesPending();

    /**
     * The free-spin wait arrives as remaining milliseconds, the same unit freeMillisLeft()
     * reports.
     */
    void onState(long leftMillis, int freeSlots, int maxFreeSlots, int freeTimes, int seriesTimes);

    void onNotice(String notice);

    long freeMillisLeft();

    /** Следующий шаг серии. */
    void seriesNext();
}
