/*
 * Declares task-link navigation. actions hands over HudActions, and follow takes a Link whose type
 * is one of the five TYPE codes. In Link, itemId and enemyId default to 0.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.ui.HudActions;

/** Контракт перехода по ссылкам заданий. */
public interface TaskNavUseCase {
    void actions(HudActions actions);

    void follow(Link link);

    /** Ссылка задания. */
    interface Link {
        /**
         * Type codes 0 through 4, compared with the value from type(); the interface itself does
         * not check them.
         */
        int TYPE_ITEM = 0;
        int TYPE_NPC = 1;
        int TYPE_BATTLE = 2;
        int TYPE_MAP = 3;
        int TYPE_VIEW = 4;

        int type();

        int instanceId();

        int npcId();

        default int itemId() {
            return 0;
        }

        default int enemyId() {
            return 0;
        }

        String view();

        int viewParam();
    }
}
