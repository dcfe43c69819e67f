/*
 * Lists the most recent siege fights under a header strip. The constructor stacks ten wrapped
 * labels top-down. Each label's click listener reads the fight id for its row from the parallel
 * ids array and hands it to the Viewer. show() fills labels and ids from a fight list, so clicks
 * always follow the latest call. onExpandedChanged() hides or shows every line past the second,
 * following the parent's expanded flag.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.SiegeFightRecord;

/**
 * The recent siege fights list: up to ten lines under the {@code fightHeader} strip. Clicking a line opens that fight; while collapsed
 * only the first two lines are shown.
 */
final class SiegeFightsPanel extends SiegePanel {

    private static final int FIGHTS = 10;

    private static final float BG_FLASH_Y = 0.2f, HEADER_X = 100.45f, HEADER_Y = 0;
    
    private static final float ROW_Y = 32, ROW_X = 10, ROW_WIDTH = 226, ROW_HEIGHT = 20, ROW_GAP = 2;
    
    private final Label[] lines = new Label[FIGHTS];
    /**
     * Parallel to lines; -1 marks a line with no fight, and clicking such a line does nothing.
     */
    private final long[] ids = new long[FIGHTS];

    /** Opens the fight behind a clicked line. */
    interface Viewer {

        void view(long fightId);
    }

    SiegeFightsPanel(final UiAssets assets, final UiSkin ui, final String pack, final Viewer viewer) {
        super(assets, pack, BG_FLASH_Y);
        
        final Image header = new Image(ui.image(pack, "fightHeader"));
        final float headerWidth = assets.region(pack, "fightHeader").getRegionWidth();
        final float headerHeight = assets.region(pack, "fightHeader").getRegionHeight();
        header.setBounds(HEADER_X, flipY(HEADER_Y, headerHeight), headerWidth, headerHeight);
        header.setTouchable(Touchable.disabled);
        addActor(header);
        for (int i = 0; i < FIGHTS; i++) {
            // A final copy of the loop index so each listener keeps its own row.
            final int row = i;
            this.ids[i] = -1;
            final Label line = new GlowLabel("", ui.skin(), "default");
            line.setAlignment(Align.left);
            line.setColor(Color.WHITE);
            line.setWrap(true);
            // Rows are 22 apart (height 20 plus gap 2), so row 3's top is 32 + 3 * 22 = 98 before
            // flipY converts it.
            final float top = ROW_Y + i * (ROW_HEIGHT + ROW_GAP);
            line.setBounds(ROW_X, flipY(top, ROW_HEIGHT), ROW_WIDTH, ROW_HEIGHT);
            line.addListener(new ClickListener() {
                    @Override
                    public void clicked(final InputEvent event, final float x, final float y) {
                        if (ids[row] >= 0) {
                            viewer.view(ids[row]);
                        }
                    }

                    @Override
                    public void enter(final InputEvent event, final float x, final float y, final int pointer, final Actor from) {
                        // Hover dims the line to alpha 0.6 and exit restores it to 1, on the
                        // label's own color set to white above.
                        lines[row].getColor().a = 0.6f;
                    }

                    @Override
                    public void exit(final InputEvent event, final float x, final float y, final int pointer, final Actor to) {
                        lines[row].getColor().a = 1;
                    }
                }
            );
            
            this.lines[i] = line;
            addActor(line);
        }
        
        /* Only the first two lines show before expanding. */
        onExpandedChanged();
    }

    /** Lines from the third on are shown only while expanded. */
    @Override
    void onExpandedChanged() {
        // Starts at index 2, so the first two lines keep their visibility whatever the expanded
        // state; null entries are skipped.
        for (int i = 2; i < FIGHTS; i++) {
            if (this.lines[i] != null) {
                this.lines[i].setVisible(expanded());
            }
        }
    }

    /** Show the recent fights as winner/loser lines; unused lines are cleared. */
    void show(final List<SiegeFightRecord> fights) {
        for (int i = 0; i < FIGHTS; i++) {
            // A null list counts as empty, and fights past the tenth are ignored.
            final boolean has = fights != null && i < fights.size();
            if (has) {
                final SiegeFightRecord fight = fights.get(i);
                this.ids[i] = fight.id();
                this.lines[i].setText(SiegeText.fightLine(fight.winnerName(), fight.loserName()));
            } else {
                // Resetting the id stops a cleared line from still opening an earlier fight.
                this.ids[i] = -1;
                this.lines[i].setText("");
            }
        }
    }
}
