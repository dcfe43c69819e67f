package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.GuideStep;

/**
 * Signals and clicks arrive as plain int ids. onSnapshot takes the completed steps as a raw int
 * array.
 */
public interface GuideUseCase {
    void signal(GuideSignal signal);

    void startModuleGuide(int moduleId);

    void targetClicked(int startType);

    void enemyClicked(int enemyTypeId);

    void npcDialogOpened(int typeId);

    void skipCurrent();

    void onMissions();

    void introFinished();

    void resetSession();

    GuideStep current();

    boolean running();

    /**
     * Implementations that do not override this always report as not initialized.
     */
    default boolean initialized() {
        return false;
    }

    void onSnapshot(int[] completedSteps);
}
