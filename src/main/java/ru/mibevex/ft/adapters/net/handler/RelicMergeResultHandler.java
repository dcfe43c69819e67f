/*
 * Packs status, mode, item id, roll and outcome from a relic-merge packet into one
 * RelicMergeResult and passes it to RelicMergeUseCase.onResult.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.RelicMergeResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.RelicMergeUseCase;
import ru.mibevex.ft.domain.entity.RelicMergeResult;

// Итог слияния реликвии.
public final class RelicMergeResultHandler {

    private final RelicMergeUseCase merge;

    public RelicMergeResultHandler(RelicMergeUseCase merge) {
        this.merge = merge;
    }

    public void handle(RelicMergeResultMessage m) {
        merge.onResult(new RelicMergeResult(m.status, m.mode, m.itemId, m.roll, m.outcome));
    }
}
