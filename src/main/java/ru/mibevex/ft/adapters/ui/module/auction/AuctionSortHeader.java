/*
 * Clickable column header that carries a sort id. A click only runs onClick. The owner then calls
 * show on the header to mark whether it is active and in which direction. An active header turns
 * its caption red and draws a small three-strip triangle to the right of it. An inactive header
 * has no triangle.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Кликабельная шапка колонки с направлением сортировки; активная колонка красная. */
final class AuctionSortHeader extends Group {
    static final float WIDTH = 76f;
    static final float HEIGHT = 18f;

    private static final float MARK_WIDTH = 9f;
    private static final float MARK_HEIGHT = 6f;
    private static final float MARK_X = 67f;

    private final GlowLabel caption;
    private final Group mark = new Group();
    private final UiSkin ui;
    private final int sort;

    AuctionSortHeader(UiSkin ui, String title, int sort, Runnable onClick) {
        this.ui = ui;
        this.sort = sort;
        setSize(WIDTH, HEIGHT);

        caption = new GlowLabel(title, ui.skin(), "default");
        caption.setColor(AuctionSkin.DARK);
        caption.setAlignment(Align.right);
        // The caption stops 13 short of the right edge, which leaves room for the 9-wide mark at x
        // 67.
        caption.setBounds(0, 0, WIDTH - 13f, HEIGHT);
        caption.setTouchable(Touchable.disabled);
        addActor(caption);

        mark.setBounds(MARK_X, 7f, MARK_WIDTH, MARK_HEIGHT);
        mark.setTouchable(Touchable.disabled);
        addActor(mark);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    int sort() {
        return sort;
    }

    void show(boolean active, boolean ascending) {
        caption.setColor(active ? AuctionSkin.RED : AuctionSkin.DARK);
        // The mark is cleared on every call, so repeated show calls never stack triangles.
        mark.clear();
        if (!active) return;

        // Треугольник из трёх полосок; с какой стороны широкая полоса, зависит от направления.
        float step = MARK_HEIGHT / 3f;
        for (int level = 0; level < 3; level++) {
            // The strip widths are 9, 6 and 3, each 2 high and centred horizontally inside the
            // mark.
            float width = MARK_WIDTH * (3 - level) / 3f;
            // Ascending puts the widest strip on top (y 4, 2, 0), so the triangle points down.
            // Descending puts it at the bottom (y 0, 2, 4), so it points up.
            float y = ascending ? MARK_HEIGHT - step * (level + 1) : step * level;
            mark.addActor(AuctionSkin.rect(ui, (MARK_WIDTH - width) * 0.5f, y, width, step, AuctionSkin.DARK));
        }
    }
}
