/*
 * Hands a clicked MapActor to world combat; the caller gets nothing back.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.MapActor;

/** Мировые бои. */
public interface WorldCombatUseCase {
    void onActorClick(MapActor actor);
}
