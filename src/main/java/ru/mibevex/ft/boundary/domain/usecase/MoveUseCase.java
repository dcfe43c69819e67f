package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.Direction;
import ru.mibevex.ft.domain.entity.MapGate;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MoveMarker;

/**
 * stopActor, onActorPosition and root default to no-ops, so an implementation that skips them
 * silently drops those events.
 */
public interface MoveUseCase {
    MoveMarker marker();

    void onMapClick(int screenX, int screenY);

    /**
     * Клик по объекту карты. По умолчанию обрабатывается как обычный клик по карте.
     */
    default void onMapObjectClick(int screenX, int screenY, Runnable atActor) {
        // The default ignores atActor and never runs it; only an overriding implementation can act
        // on the clicked object.
        onMapClick(screenX, screenY);
    }

    void onDirectionPressed(Direction direction);

    void onDirectionReleased(Direction direction);

    void onNpcClick(MapNpc npc);

    /** Клик по порталу. */
    void onGateClick(MapGate gate);

    void onActorMove(String actorId, int packedX, int packedY);

    /** Остановка актёра. */
    default void stopActor(String actorId) {
    }

    /** Фактическая точка стоящего актёра. */
    default void onActorPosition(String actorId, int packedX, int packedY) {
    }

    /** Клиентская заморозка актёра на заданное время. */
    default void root(float seconds, int packedX, int packedY) {
    }

    void stopWalk();

    void tick(float deltaSeconds);
}
