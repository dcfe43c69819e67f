package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TowerFloorEnteredMessage;
import ru.mibevex.ft.adapters.net.codec.TowerStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;

/**
 * Обработчики башни: состояние рекорда/прогресса и переход на этаж
 * дёргают {@link TowerUseCase}.
 */
public final class TowerHandlers {

    private final TowerUseCase tower;

    public TowerHandlers(TowerUseCase tower) {
        this.tower = tower;
    }

    /** Снимок рекорда/прогресса в порядке {@link TowerUseCase#onState}. */
    public void handleState(TowerStateMessage m) {
        // Argument order must match onState: the record fields first, then own max floor, current
        // fight and current floor.
        tower.onState(m.recordFloor, m.recordFight, m.recordDate, m.recordName,
            m.myMaxFloor, m.currentFight, m.currentFloor);
    }

    /** Переход на этаж → сигнал в {@link TowerUseCase#onFloorEntered}. */
    public void handleFloorEntered(TowerFloorEnteredMessage m) {
        // No message fields are read; entering a floor acts only as a signal.
        tower.onFloorEntered();
    }
}
