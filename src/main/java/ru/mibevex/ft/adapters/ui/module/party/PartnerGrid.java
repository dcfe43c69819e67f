/*
 * Shows a three-column grid of PartnerTile squares in a vertical scroll pane, rebuilt from a list
 * on each show call. Each tile's tap forwards that hero's roleId to the party use case. The marked
 * tile is the one whose roleId equals the selected hero's. Horizontal scrolling, flicking and
 * overscroll are off, and the scrollbar stays visible.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;

public final class PartnerGrid extends ScrollPane {

    private static final int COLUMNS = 3;

    private final Table content = new Table();
    private final UiSkin ui;
    private final float barWidth;
    private final PartyUseCase party;
    private final GameDataRepository gameData;

    public PartnerGrid(UiSkin ui, PartyUseCase party, GameDataRepository gameData) {
        super(new Table(), ui.skin(), "bare");
        this.ui = ui;
        this.barWidth = ui.scrollBarWidth("bare");
        this.party = party;
        this.gameData = gameData;

        setActor(content);
        content.top().left();
        setFadeScrollBars(false);
        setOverscroll(false, false);
        setScrollingDisabled(true, false);
        setFlickScroll(false);
    }

    /** Shows the whole roster; tapping a tile picks its hero. */
    public void show(List<Partner> partners, Partner selected) {
        // Children are cleared before the null check, so a null list empties the grid.
        content.clearChildren();
        if (partners == null) return;
        float gap = gap(partners.size());

        int column = 0;
        for (Partner partner : partners) {
            final int roleId = partner.roleId();
            // Matching by roleId marks the tile even when selected is a different Partner object.
            boolean current = selected != null && selected.roleId() == roleId;
            JobRates job = gameData.jobRates(partner.job());

            PartnerTile tile = new PartnerTile(
                    ui, partner, current, job == null ? "" : job.name(), new Runnable() {
                @Override
                public void run() {
                    party.select(roleId);
                }
            });

            Cell<PartnerTile> cell = content.add(tile).size(PartnerTile.FRAME).padBottom(2f);
            // The third tile of each row gets no right pad, so three tiles and two gaps make up
            // the row width.
            if (++column % COLUMNS == 0) {
                content.row();
            } else {
                cell.padRight(gap);
            }
        }
    }

    /**
     * The gap between tiles: at most 6, shrunk so the columns fit beside the scrollbar when the
     * rows overflow the pane.
     */
    private float gap(int tiles) {
        // Before the first layout the pane has no width, so the full gap of 6 is used.
        if (getWidth() <= 0f) return 6f;
        int rows = (tiles + COLUMNS - 1) / COLUMNS;
        // Example: 7 tiles make 3 rows of 66 = 198, so a pane 180 high reserves the bar. With
        // width 220 and bar 10, free is 18, which gives 9 per gap, capped to 6. With width 200,
        // free is -2 and the gap floors at 0.
        float barColumn = rows * (PartnerTile.FRAME + 2f) > getHeight() ? barWidth : 0f;
        float free = getWidth() - barColumn - COLUMNS * PartnerTile.FRAME;
        return Math.max(Math.min(6f, free / (COLUMNS - 1)), 0f);
    }
}
