/*
 * A 233×26 row of the reward table holding a half-scale item icon, a name label and a
 * right-aligned count. Rows start hidden, and update decides visibility and colours both labels
 * RARE or DARK together.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Строка таблицы наград: иконка предмета, имя, количество справа. */
final class BeerFestRewardRow extends BeerFestPanel {
    static final float WIDTH = 233, HEIGHT = 26;
    private static final float SIZE = 11, CELL_SCALE = 0.5f;
    private static final float NAME_X = 30, NAME_W = 158, COUNT_W = 52;

    private final BeerFestItemIcon cell;
    private final Label name;
    private final Label count;

    BeerFestRewardRow(UiSkin ui, GameDataRepository data) {
        super(ui, WIDTH, HEIGHT);
        cell = new BeerFestItemIcon(ui, data, CELL_SCALE, true);
        put(cell, 3, 1, cell.getWidth(), cell.getHeight());
        name = line(NAME_X, 5, NAME_W, 11, DARK, Align.left);
        // Marks the name label with the item-name font scope.
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        count = line(176, 5, COUNT_W, 11, DARK, Align.right);
        setVisible(false);
    }

    /**
     * Заполнить строку; без предмета и без названия строка скрывается.
     * @param count текст справа; null — пусто
     */
    void update(ItemConfig item, String displayName, String count, boolean rare) {
        // && binds tighter than ||, so the row shows for any item, or for a null item with a
        // non-empty name. A null item with a null or empty name hides it.
        setVisible(item != null || displayName != null && !displayName.isEmpty());
        cell.show(item);
        name.setColor(rare ? RARE : DARK);
        // Fitted to size 11.
        fit(name, displayName, SIZE);
        this.count.setColor(rare ? RARE : DARK);
        this.count.setText(count == null ? "" : count);
    }
}
