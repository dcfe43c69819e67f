/*
 * Spreads one chapter list message across six use cases in a fixed order. Opened module ids go to
 * both the function and inn use cases, and open map ids go to the map use case. Instance progress
 * goes to the chapter, elite and sweep use cases.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ChapterListMessage;
import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;

public final class ChapterListHandler {
    private final FunctionUseCase useCase;
    private final MapUseCase maps;
    private final ChapterUseCase chapters;
    private final EliteUseCase elite;
    private final InnUseCase inn;
    private final SweepUseCase sweep;

    public ChapterListHandler(FunctionUseCase useCase, MapUseCase maps, ChapterUseCase chapters,
            EliteUseCase elite, InnUseCase inn, SweepUseCase sweep) {
        this.useCase = useCase;
        this.maps = maps;
        this.chapters = chapters;
        this.elite = elite;
        this.inn = inn;
        this.sweep = sweep;
    }

    public void handle(ChapterListMessage message) {
        // The same moduleIds reference is given to both the function and inn use cases, so any
        // change one makes to it is visible to the other.
        useCase.onModulesOpened(message.moduleIds);
        inn.onModulesOpened(message.moduleIds);
        maps.onOpenMaps(message.mapIds);
        // currentInstanceId feeds both chapter progress and sweep progress, so both see the same
        // current instance.
        chapters.onProgress(message.maxInstanceId, message.currentInstanceId);
        elite.onProgress(message.maxEliteInstanceId);
        sweep.onProgress(message.currentInstanceId, message.eventInstanceId);
    }
}
