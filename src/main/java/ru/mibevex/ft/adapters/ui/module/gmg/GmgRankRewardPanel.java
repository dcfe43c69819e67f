/*
 * Builds a fixed row of eight item cells, scaled down and placed at the layout elements named
 * "plate0" through "plate7", then refills them from a reward table. The constructor positions
 * every cell once and leaves it empty. show maps table row i to plate i, so rows past the eighth
 * are ignored. A short table, a null table, a null row or a non-positive item id leaves that plate
 * empty.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgRewardRow;
import ru.mibevex.ft.domain.entity.GmgRewardTable;

/** The eight reward-plate item cells. */
final class GmgRankRewardPanel extends Group {

    private static final int PLATES = 8;
    private static final float ICON_X = 7f;
    private static final float ICON_SCALE = 0.82f;

    private final List<ItemCell> cells = new ArrayList<>();

    GmgRankRewardPanel(UiSkin ui, GameDataRepository gameData, UiLayout layout) {
        setTouchable(Touchable.childrenOnly);
        // Each plate's element name is "plate" followed by the loop index, so the layout has to
        // define plate0 to plate7.
        for (int plate = 0; plate < PLATES; plate++) {
            String element = "plate" + plate;
            ItemCell cell = new ItemCell(ui, gameData);
            cell.setScale(ICON_SCALE);
            // 37.72 is the scaled height of the item cell.
            float inset = (layout.height(element) - 37.72f) * 0.5f;
            // 37.72 is 46 × ICON_SCALE, and the inset centres the scaled cell vertically in its
            // plate; for example, a plate 50 high gives (50 − 37.72) × 0.5 = 6.14. ICON_X is a
            // fixed shift to the right.
            cell.setPosition(layout.x(element) + ICON_X, layout.y(element) + inset);
            // Cells start empty, so the plates show nothing until show is called.
            cell.show(null, 1);
            cells.add(cell);
            addActor(cell);
        }
    }

    /** Fills the plates from the reward table; empty rows show nothing. */
    void show(GmgRewardTable table, GameDataRepository gameData) {
        List<GmgRewardRow> rows = table == null ? null : table.rows();
        for (int plate = 0; plate < cells.size(); plate++) {
            // The size check lets a table with fewer than eight rows clear the remaining plates
            // instead of failing.
            GmgRewardRow row = rows != null && plate < rows.size() ? rows.get(plate) : null;
            // An item id of zero or less counts as no item; any other id is looked up and the
            // result is passed to the cell as it is.
            cells.get(plate).show(row != null && row.itemId() > 0 ? gameData.item(row.itemId()) : null, 1);
        }
    }
}
