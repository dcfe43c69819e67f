/*
 * Lists the visits that watered the owner's tree inside a closable, scrolling panel. The
 * constructor wraps a table in a vertical-only scroll pane. Each call to show clears that table
 * and refills it with one wrapped label per visit, or with a single notice when there is nothing
 * to list, then scrolls back to the top. The rows are plain labels that ignore touch.
 */
package ru.mibevex.ft.adapters.ui.module.sakura;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.domain.entity.TreeVisitPage;
import ru.mibevex.ft.domain.entity.TreeWaterEntry;

final class SakuraRecordPanel extends PackWindow {

    static final String PANEL = "wateringRecord";
    static final float X = 34;
    static final float Y = 63;

    private static final float CLOSE_X = 263;
    private static final float CLOSE_Y = 8;

    private static final float LIST_X = 40;
    private static final float LIST_Y = 75;
    private static final float LIST_WIDTH = 230;
    private static final float LIST_HEIGHT = 250;

    private static final float TEXT_WIDTH = 220;
    private static final float ROW_STEP = 32;

    private static final String EMPTY = "Ваше дерево ещё никто не поливал";

    private final UiSkin ui;
    private final ScrollPane pane;
    private final Table list = new Table();

    SakuraRecordPanel(UiSkin ui, Runnable onClose) {
        super(ui, SakuraPack.PACK, PANEL, onClose);
        this.ui = ui;
        addClose(CLOSE_X, CLOSE_Y);

        list.top().left();
        pane = new ScrollPane(list, ui.skin(), "bare");
        // Only vertical scrolling is allowed, and overscroll is off, so the list stops at its ends
        // instead of bouncing past them.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);
    }

    /** One row per watering visit, or a notice when there are none. */
    void show(TreeVisitPage page) {
        list.clearChildren();
        // A null page and a page whose entry list is null both fall through to the notice row
        // below.
        List<TreeWaterEntry> entries = page == null ? null : page.entries();
        if (entries == null || entries.isEmpty()) {
            // The notice cell gets a width but no height, so its wrapped text can take several
            // lines; visit rows are held to ROW_STEP (32) each.
            list.add(row(EMPTY)).width(TEXT_WIDTH).left().row();
        } else {
            for (TreeWaterEntry entry : entries) {
                list.add(row(SakuraText.visit(entry.name(), entry.time(), entry.exp())))
                        .width(TEXT_WIDTH).height(ROW_STEP).left().row();
            }
        }
        // Resets to the top so a new page is not shown at the previous page's scroll offset.
        pane.setScrollY(0);
    }

    private Label row(String text) {
        var label = new GlowLabel(text, ui.skin(), "default");
        // Wrapping with ellipsis off breaks long text into lines inside the 220-wide cell instead
        // of cutting it.
        label.setWrap(true);
        label.setEllipsis(false);
        label.setAlignment(Align.topLeft);
        label.setTouchable(Touchable.disabled);
        return label;
    }
}
