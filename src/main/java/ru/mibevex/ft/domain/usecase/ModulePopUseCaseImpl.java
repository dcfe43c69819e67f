/*
 * Queues modules as they open and shows them one at a time: pump shows the next module card when
 * the caller allows, and closing the shown card starts that module's guide. Modules with a guide
 * but no card skip the popup and go straight to the guide, while modules with neither are never
 * queued. showing holds the displayed module id, or -1 when none is shown.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayDeque;
import java.util.Deque;

import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ModulePopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.ModuleGuideStarting;
import ru.mibevex.ft.domain.event.ModulePopClosed;
import ru.mibevex.ft.domain.event.ModulePopShown;

public final class ModulePopUseCaseImpl implements ModulePopUseCase {
    private final Deque<Integer> queue = new ArrayDeque<Integer>();
    private int showing = -1;
    private final GameDataRepository gameData;
    private final GuideUseCase guide;
    private final EventBus bus;

    public ModulePopUseCaseImpl(GameDataRepository gameData, GuideUseCase guide, EventBus bus) {
        this.gameData = gameData; this.guide = guide; this.bus = bus;
    }

    @Override public void onModuleOpened(int moduleId) {
        if (gameData.moduleCardImage(moduleId).isEmpty() && !guided(moduleId)) return;
        queue.addLast(moduleId);
    }

    @Override public void pump(boolean canShow) {
        // Card-less modules are consumed here by starting their guides; the loop stops at the
        // first card shown.
        while (canShow && showing == -1 && !queue.isEmpty()) {
            int moduleId = queue.pollFirst();
            String card = gameData.moduleCardImage(moduleId);
            if (!card.isEmpty()) { showing = moduleId; bus.publish(new ModulePopShown(moduleId, card)); return; }
            startGuide(moduleId);
        }
    }

    @Override public void close(int moduleId) {
        // Closing anything but the displayed module is ignored.
        if (showing == -1 || moduleId != showing) return;
        showing = -1;
        bus.publish(new ModulePopClosed(moduleId));
        startGuide(moduleId);
    }
    @Override public int showing() { return showing; }

    private void startGuide(int moduleId) {
        if (!guided(moduleId)) return;
        bus.publish(new ModuleGuideStarting(moduleId));
        guide.startModuleGuide(moduleId);
    }
    // -2 означает, что у модуля нет обучения.
    private boolean guided(int moduleId) { return gameData.moduleGuideStart(moduleId) != -2; }
}
