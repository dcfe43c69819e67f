/*
 * Renders a team leaderboard window: ten ranked rows for the team picked by a blue or red tab,
 * plus a separate row for the player whose position comes from the pack layout. A tab sets the
 * shown team and calls show(). show() refills every row from grinder.tops().team(shown), redraws
 * the player's row and syncs the check state of both tabs. The player's level does not come from
 * the use case; it is pushed in through selfLevel(), which redraws only that row. Each row is a
 * group of eight centred labels, and their texts go through GrinderLabels.setText for overflow
 * tooltips.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.domain.entity.GrinderFighter;
import ru.mibevex.ft.domain.entity.GrinderTeam;
import ru.mibevex.ft.domain.entity.GrinderTopRow;

/** Team top ten with a tab per team and the player's own row. */
public final class GrinderListWindow extends PackWindow {

    public static final String PACK = "pvpList";
    private static final int ROWS = 10;
    private static final float LIST_X = 13f;
    private static final float LIST_TOP = 119f;
    private static final float ROW_STEP = 24f;
    /**
     * Column x offsets and widths inside a row. Both arrays are indexed by the Row.label column
     * number, from 0 (place) to 7.
     */
    private static final float[] COLUMN_X = {2f, 47f, 109f, 208.95f, 255.95f, 301.95f, 360.95f, 406.95f};
    private static final float[] COLUMN_W = {33f, 40f, 81.95f, 38f, 33f, 49f, 37f, 47f};
    /**
     * Text colours for the first three places; every later place uses white.
     */
    private static final Color[] PLACE_COLOURS = {new Color(0xff0000ff), new Color(0xff7800ff),
        new Color(0x33ccccff)};

    private final GrinderUseCase grinder;
    private final Row[] rows = new Row[ROWS];
    private final Row self;
    private final PackButton blueTab;
    private final PackButton redTab;
    /**
     * Team whose top list is shown. It starts at blue and changes only through the tabs.
     */
    private GrinderTeam shown = GrinderTeam.BLUE;
    /**
     * Last level passed to selfLevel(). Negative input is clamped to 0, and 0 leaves the level
     * cell empty.
     */
    private int selfLevel;

    public GrinderListWindow(UiSkin ui, GrinderUseCase grinder, Runnable onClose) {
        super(ui, PACK, onClose);
        this.grinder = grinder;
        blueTab = tab(ui, "blueTab", GrinderTeam.BLUE);
        redTab = tab(ui, "redTab", GrinderTeam.RED);

        float width = layout.width("row");
        float height = layout.height("row");
        // Rows step down 24 units from 119, so the tenth row sits at 119 + 9 * 24 = 335.
        for (int i = 0; i < ROWS; i++) {
            rows[i] = new Row(ui, width, height);
            put(rows[i], LIST_X, LIST_TOP + i * ROW_STEP, width, height);
        }
        self = new Row(ui, width, height);
        // The player's row takes its position from the layout's row element instead of following
        // the list spacing.
        place(self, "row");
        addClose(getWidth() - 44f, 0f);
    }

    public void show() {
        // This local list shadows the rows field, which is why the labels below are reached
        // through this.rows.
        List<GrinderTopRow> rows = grinder.tops().team(shown);
        for (int i = 0; i < ROWS; i++) {
            GrinderTopRow row = i < rows.size() ? rows.get(i) : null;
            // Indexes 0 to 2 pick the place colours, so place 4 onward is white.
            Color colour = i < PLACE_COLOURS.length ? PLACE_COLOURS[i] : Color.WHITE;
            this.rows[i].show(i + 1, shown, row, colour, grinder);
        }
        showSelf();
        blueTab.setChecked(shown == GrinderTeam.BLUE);
        redTab.setChecked(shown == GrinderTeam.RED);
    }

    public void selfLevel(int level) {
        selfLevel = Math.max(0, level);
        showSelf();
    }

    private void showSelf() {
        GrinderFighter mine = grinder.self();
        // Without a fighter record, the player's row is blanked.
        if (mine == null) self.blank();
        else self.showSelf(mine, grinder, selfLevel);
    }

    private PackButton tab(UiSkin ui, String element, GrinderTeam team) {
        // Clicking a tab switches the shown team and reruns show(), which also re-checks both
        // tabs.
        PackButton button = new PackButton(ui, PACK, layout, element, true, new Runnable() {
            @Override
            public void run() {
                shown = team;
                show();
            }
        });
        addActor(button);
        return button;
    }

    private static final class Row extends Group {
        private final UiSkin ui;
        private final Label place;
        private final Label side;
        private final Label name;
        private final Label level;
        private final Label rank;
        private final Label killing;
        private final Label honour;
        private final Label shiqi;

        Row(UiSkin ui, float width, float height) {
            this.ui = ui;
            setSize(width, height);
            // With childrenOnly, hover and clicks reach the labels but not the row group itself,
            // so each cell can carry its own tooltip.
            setTouchable(Touchable.childrenOnly);
            place = label(ui, 0, height);
            side = label(ui, 1, height);
            name = label(ui, 2, height);
            level = label(ui, 3, height);
            rank = label(ui, 4, height);
            killing = label(ui, 5, height);
            honour = label(ui, 6, height);
            shiqi = label(ui, 7, height);
        }

        void show(int number, GrinderTeam team, GrinderTopRow row, Color colour, GrinderUseCase grinder) {
            // A missing row clears all texts but keeps the colours set earlier.
            if (row == null) {
                blank();
                return;
            }
            colour(colour);
            text(place, String.valueOf(number));
            // Listed rows use the long side name of the shown tab, while the player's row uses the
            // short name of its own team.
            text(side, GrinderText.sideLong(team));
            text(name, row.name());
            text(level, String.valueOf(row.level()));
            text(rank, GrinderText.rank(grinder.rankOf(row.killing())));
            text(killing, String.valueOf(row.killing()));
            // RewardColumns decides which fields fill the honour and battle-spirit columns.
            GrinderListWindow.RewardColumns rewards = GrinderListWindow.RewardColumns.top(row);
            text(honour, String.valueOf(rewards.honour));
            text(shiqi, String.valueOf(rewards.battleSpirit));
        }

        void showSelf(GrinderFighter mine, GrinderUseCase grinder, int selfLevel) {
            colour(Color.WHITE);
            text(place, "");
            text(side, GrinderText.side(mine.team()));
            text(name, mine.name());
            // The player's row never shows a place number.
            text(level, selfLevel > 0 ? String.valueOf(selfLevel) : "");
            text(rank, GrinderText.rank(grinder.rankOf(mine.killing())));
            text(killing, String.valueOf(mine.killing()));
            GrinderListWindow.RewardColumns rewards = GrinderListWindow.RewardColumns.self(mine);
            text(honour, String.valueOf(rewards.honour));
            text(shiqi, String.valueOf(rewards.battleSpirit));
        }

        void blank() {
            text(place, "");
            text(side, "");
            text(name, "");
            text(level, "");
            text(rank, "");
            text(killing, "");
            text(honour, "");
            text(shiqi, "");
        }

        private void text(Label label, String value) {
            GrinderLabels.setText(label, ui, value);
        }

        private void colour(Color colour) {
            // The whole row takes the colour of its place.
            place.setColor(colour);
            side.setColor(colour);
            name.setColor(colour);
            level.setColor(colour);
            rank.setColor(colour);
            killing.setColor(colour);
            honour.setColor(colour);
            shiqi.setColor(colour);
        }

        private Label label(UiSkin ui, int column, float height) {
            Label value = new GlowLabel("", ui.skin(), "default");
            value.setAlignment(Align.center);
            value.setEllipsis(true);
            value.setTouchable(Touchable.enabled);
            // The x offset is rounded to a whole unit, so 208.95 becomes 209, while widths keep
            // their fractions.
            value.setBounds(Math.round(COLUMN_X[column]), 0f, COLUMN_W[column], height);
            addActor(value);
            return value;
        }
    }

    /** Honour and battle-spirit values shown in a row's last two columns. */
    static final class RewardColumns {
        final int honour;
        final int battleSpirit;
        private RewardColumns(int honour, int battleSpirit) {
            this.honour = honour;
            this.battleSpirit = battleSpirit;
        }

        static RewardColumns top(GrinderTopRow row) {
            // For listed rows, the honour column shows shiqi() and the battle-spirit column shows
            // score().
            return new RewardColumns(row.shiqi(), row.score());
        }

        static RewardColumns self(GrinderFighter fighter) {
            // For the player, the honour column shows honour() and the battle-spirit column shows
            // score().
            return new RewardColumns(fighter.honour(), fighter.score());
        }
    }
}
