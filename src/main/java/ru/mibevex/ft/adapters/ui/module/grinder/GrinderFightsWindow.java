/*
 * Shows up to six recent fights from the grinder board as clickable text rows and opens the
 * clicked fight through the use case. The ids array runs parallel to the row labels, and show()
 * rewrites both together. Each row's click handler reads its slot at click time, so a click uses
 * whatever id the last show() stored.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.domain.entity.GrinderFight;

/** Six grinder fight lines. Clicking a row opens that fight. */
public final class GrinderFightsWindow extends PackWindow {

    public static final String PACK = "pvpFights";
    private static final int ROWS = 6;
    private static final float ROW_X = 40f;
    private static final float ROW_TOP = 55f;
    private static final float ROW_STEP = 25f;
    private static final float ROW_WIDTH = 320f;
    private static final float ROW_HEIGHT = 18f;

    private final GrinderUseCase grinder;
    private final Label[] rows = new Label[ROWS];
    /**
     * Fight id for each row; 0 marks an empty row.
     */
    private final long[] ids = new long[ROWS];

    public GrinderFightsWindow(UiSkin ui, GrinderUseCase grinder, Runnable onClose) {
        super(ui, PACK, onClose);
        this.grinder = grinder;
        for (int i = 0; i < ROWS; i++) {
            rows[i] = row(ui, i);
        }
        addClose(getWidth() - 44f, 20f);
    }

    public void show() {
        List<GrinderFight> fights = grinder.board().fights();
        for (int i = 0; i < ROWS; i++) {
            GrinderFight fight = i < fights.size() ? fights.get(i) : null;
            // Rows beyond the board's fight count get id 0 and blank text, which also turns their
            // clicks into no-ops.
            ids[i] = fight == null ? 0L : fight.id();
            GrinderLabels.setText(rows[i], ui, fight == null ? "" : GrinderText.fight(
                    fight.attackerName(), fight.defenderName(), fight.attackerWon()));
        }
    }

    private Label row(UiSkin ui, int index) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.left);
        label.setEllipsis(true);
        label.setColor(Color.WHITE);
        label.setTouchable(Touchable.enabled);
        // The listener captures the row index rather than the id, so it stays valid across
        // refreshes.
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (ids[index] != 0L) grinder.viewFight(ids[index]);
            }
        });
        // Rows step down 25 units from 55, so the last row (index 5) sits at 55 + 5 * 25 = 180.
        put(label, ROW_X, ROW_TOP + index * ROW_STEP, ROW_WIDTH, ROW_HEIGHT);
        return label;
    }
}
