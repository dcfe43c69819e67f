/*
 * onLimits takes limit rows as raw int arrays, and limits() returns them as DailyLimits.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.DailyLimits;

public interface LimitUseCase {
    void onLimits(List<int[]> limits);

    DailyLimits limits();
}
