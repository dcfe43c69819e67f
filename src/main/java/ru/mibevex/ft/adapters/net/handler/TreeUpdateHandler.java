/*
 * Forwards a tree-state update, seven fields in one call, to the tree use case; no state is kept
 * in the handler.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TreeUpdateMessage;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;

/** Вход {@link TreeUpdateMessage} → {@link TreeUseCase#onTreeUpdate}. */
public final class TreeUpdateHandler {

    private final TreeUseCase tree;

    public TreeUpdateHandler(TreeUseCase tree) {
        this.tree = tree;
    }

    public void handle(TreeUpdateMessage m) {
        // Argument order mirrors the onTreeUpdate parameters.
        tree.onTreeUpdate(m.ownerId, m.ownerName, m.level, m.exp, m.waterCount, m.getCount, m.coldTime);
    }
}
