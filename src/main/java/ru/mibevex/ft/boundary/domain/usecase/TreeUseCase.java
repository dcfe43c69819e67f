/*
 * Tree screen contract: open and close, own-actor setup, showing your own or a friend's tree, the
 * inputs onTreeUpdate and onVisitLog, the readers tree(), ownTree() and visitLog(), and the
 * watering, shaking and cooldown actions.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.TreeState;
import ru.mibevex.ft.domain.entity.TreeVisitPage;

/** Дерево: полив, встряска, посещения; своё или друга. */
public interface TreeUseCase {
    void open();

    void close();

    void setOwnActor(String actorId);

    void showOwnTree();

    void showFriendTree(String ownerId);

    /**
     * The tree values arrive as separate positional ints rather than a TreeState, so callers must
     * pass them in declared order.
     */
    void onTreeUpdate(
            String ownerId,
            String ownerName,
            int fruitLevel,
            int exp,
            int waterNum,
            int getNum,
            int coldTime);

    void onVisitLog(TreeVisitPage page);

    void requestVisitLog();

    boolean selectionReady();

    TreeState tree();

    TreeState ownTree();

    TreeVisitPage visitLog();

    void water();

    void waterAll();

    void shake();

    void shakeTen();

    void clearCooldown();
}
