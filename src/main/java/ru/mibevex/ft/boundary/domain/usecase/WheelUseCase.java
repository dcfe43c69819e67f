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
     * The free-spin wait arrives in seconds, while freeMillisLeft() reports milliseconds.
     */
    void onState(long actTime, int count, int happy, int freeSeconds, int itemId);

    void onNotice(String notice);

    long freeMillisLeft();

    /** Следующий шаг серии. */
    void seriesNext();
}
