/*
 * Keeps magic position levels by position id. onLevels supplies the whole map, and onNodeLevel
 * changes one node.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Map;

public interface MagicPositionUseCase {
    void open();

    void onLevels(Map<Integer, Integer> levelById);

    void onNodeLevel(int positionId, int level);

    int level(int positionId);

    Map<Integer, Integer> levels();

    void levelUp(int positionId);
}
