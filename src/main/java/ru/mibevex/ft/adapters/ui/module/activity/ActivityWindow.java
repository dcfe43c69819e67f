/*
 * A PackWindow that shows the day's activities as a vertical-only scrolling stack of ActivityRows.
 * showState stores the state and player level and rebuilds every row from ActivityBoard.rows. The
 * grinder set by grinder() is only read during a rebuild, so it has to be set before showState for
 * the rows to show its daily data. Join and info clicks go through to the IntConsumers with the
 * row's config id.
 */
package ru.mibevex.ft.adapters.ui.module.activity;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActivityState;
import ru.mibevex.ft.domain.service.ActivityBoard;

/** Activities list window: a scrolling list of {@link ActivityRow}s with a close button. */
public final class ActivityWindow extends PackWindow {

    static final String PACK = "activity";
    private static final float LIST_X = 49;
    private static final float LIST_Y = 73;
    private static final float LIST_WIDTH = 508;
    private static final float LIST_HEIGHT = 347;
    private static final float CLOSE_X = 463 + 88;
    private static final float CLOSE_Y = 640 - 602;

    private final UiSkin skin;
    private final GameDataRepository gameData;
    private final IntConsumer onJoin;
    private final IntConsumer onInfo;
    private final Group list = new Group();
    private final ScrollPane pane;
    private final List<ActivityRow> rows = new ArrayList<>();

    private ActivityState state = new ActivityState();
    private int level;
    private GrinderUseCase grinder;

    public ActivityWindow(UiSkin ui, GameDataRepository gameData, IntConsumer onJoin, IntConsumer onInfo, Runnable onClose) {
        super(ui, PACK, onClose);
        this.skin = ui;
        this.gameData = gameData;
        this.onJoin = onJoin;
        this.onInfo = onInfo;

        addClose(CLOSE_X, CLOSE_Y);

        pane = new ScrollPane(list, ui.skin(), "bare");
        // Horizontal scrolling is off and there is no overscroll, so the list only moves
        // vertically within its bounds.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);
    }

    public void grinder(GrinderUseCase value) {
        grinder = value;
    }

    /** A null state is shown as an empty one. */
    public void showState(ActivityState value, int playerLevel) {
        state = value != null ? value : new ActivityState();
        level = playerLevel;
        rebuild();
    }

    private void rebuild() {
        // Both the actors and the rows list are cleared, so the rows list mirrors exactly what is
        // on screen.
        list.clearChildren();
        rows.clear();
        float step = layout.rowStep();
        List<ActivityBoard.Row> board = ActivityBoard.rows(state, gameData, level);
        if (board.isEmpty()) {
            // An empty board leaves a zero-height list; invalidate makes the pane lay out again.
            list.setSize(LIST_WIDTH, 0);
            pane.invalidate();
            return;
        }
        // Rows are built first so the stack height can be measured from them.
        List<ActivityRow> built = new ArrayList<>(board.size());
        for (int i = 0; i < board.size(); i++) {
            built.add(new ActivityRow(skin, layout, board.get(i), onJoin, onInfo, grinder));
        }
        float last = built.get(built.size() - 1).getHeight();
        // For example, 3 rows, a step of 110 and a last row 100 high give 2 * 110 + 100 = 320,
        // which is raised to the minimum height of 347.
        float content = (board.size() - 1) * step + last;   // row[0] sits at the top
        float height = Math.max(LIST_HEIGHT, content);      // a short list floats at the top, not the bottom
        float width = built.get(0).getWidth();
        for (int i = 0; i < built.size(); i++) {
            ActivityRow row = built.get(i);
            rows.add(row);
            list.addActor(row);
            // Rows are placed down from the top. With the numbers above, row 0 sits at 247, row 1
            // at 137 and row 2 at 27.
            row.setPosition(0, height - i * step - row.getHeight());
        }
        list.setSize(width, height);
        pane.invalidate();
    }
}
