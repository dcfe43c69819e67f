/*
 * Lays out the ship tab at fixed design coordinates and fills it from a SailStatus snapshot. The
 * constructor places the overall progress bar, a static reward description, five material rows
 * built by buildRow, and a footer with the player's contribution and the remaining positions. show
 * stores the snapshot, then refreshes the bars and labels and hides any row past the snapshot's
 * shipRows length. Icon clicks and contribute buttons read the stored status only when clicked. An
 * icon click passes the row's item id to locate. A button click passes place id 2, the row index
 * and the row data (or null) to contribute.ask.
 */
package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.SailStatus;

/**
 * The ship building tab: the ship's readiness and the materials that can be contributed to it.
 */
public final class SailShipTab extends SailTab {

    /**
     * Coordinates are design units measured from the tab's top-left corner. put flips y, so an
     * image of height h at TITLE_Y 92 ends up at stage y 606 - 92 - h.
     */
    private static final float TITLE_X = 375, TITLE_Y = 92;
    private static final float DESC_X = 184, DESC_Y = 195;

    // columns of the materials table
    private static final float HDR_RESOURCE_X = 186, HDR_CONTRIBUTED_X = 339, HDR_PROGRESS_X = 471;
    private static final float HDR_Y = 247;

    private static final float ICON = 22;
    /**
     * ICON is the side of the square item icon. ROW_AMOUNT_DY shifts the amount label down from
     * the row's top edge.
     */
    private static final float ROW_AMOUNT_X = 345, ROW_AMOUNT_W = 110, ROW_AMOUNT_DY = 12;

    private static final float CAPTION_CONTRIBUTION_X = 69, CAPTION_CONTRIBUTION_Y = 408;

    private static final float HINT_CONTRIBUTE_X = 55, FOOTER_Y = 508;
    private static final float SHIP_OF_GUILD_X = 526;

    /** Place id of the ship passed with contribute requests and reward texts. */
    private static final int PLACE_SHIP = 2;

    /**
     * These are parallel per-row arrays indexed 0..4, matching the five rows built in the
     * constructor and the five-step loop in show.
     */
    private final Image[] icons = new Image[5];
    private final HudBar[] rowBars = new HudBar[5];
    private final Label[] rowAmounts = new Label[5];
    private final Label[] rowPercents = new Label[5];
    private final PackButton[] buttons = new PackButton[5];
    /**
     * Holds the item id whose tooltips are currently attached to each row. It starts at 0, so the
     * first show with any nonzero item id builds that row's tooltips.
     */
    private final int[] rowTipItem = new int[5];
    private final TextTooltip[] rowTipText = new TextTooltip[5];
    private final TextTooltip[] rowRewardTip = new TextTooltip[5];
    private final GameDataRepository gameData;
    private final SailWindow.Contribute contribute;
    private final IntConsumer locate;
    private final HudBar shipBar;
    private final Label percent;
    private final Label contributionValue;
    private final Label positions;
    /**
     * Holds the latest snapshot passed to show. It stays null until then, and the click handlers
     * treat null as an empty row array.
     */
    private SailStatus status;

    public SailShipTab(UiSkin ui, GameDataRepository gameData, SailWindow.Contribute contribute, IntConsumer locate) {
        super(ui);
        this.gameData = gameData;
        this.contribute = contribute;
        this.locate = locate;
        picture("panel-ship", 176, 94);
        picture("ship-readiness", TITLE_X, TITLE_Y);

        // Overall ship build progress.
        picture("bar-frame-port", 177, 133);
        picture("bar-track-port", 204, 145);
        // The fill bar overlays the track at the same origin, so its fraction is drawn over the
        // track image.
        shipBar = bar("bar-fill-port", 204, 145, 574, 24);
        percent = glow(0xE1D194, 715, 119, 82, Align.left);

        // Description of the contribution rewards.
        GlowLabel description = glow(0xF7A24B, DESC_X, 186, 596, Align.left);
        description.setWrap(true);
        // Two wrapped lines, top-left aligned in a fixed-height box.
        description.setAlignment(Align.top | Align.left);
        // glow sized the label to one line height, so the height is widened here to 43 to fit the
        // two wrapped lines.
        description.setHeight(43);
        // This y is set directly in stage coordinates, bypassing put: 606 - 186 - 43 = 377, which
        // keeps the box's top at design y 186.
        description.setY(377);
        description.setText("За материал: +25 вклада и +25 развития гильдии.\nЗа 10 000 серебра: +10 вклада и +10 развития гильдии.");

        // Table of the ship's materials.
        picture("hdr-resource", HDR_RESOURCE_X, HDR_Y);
        picture("hdr-contributed", HDR_CONTRIBUTED_X, HDR_Y);
        picture("hdr-progress", HDR_PROGRESS_X, HDR_Y);
        for (int row = 0; row < 5; ++row) {
            buildRow(row);
        }

        // Footer: own contribution, contribution hint and the remaining positions.
        picture("your-contribution", CAPTION_CONTRIBUTION_X, CAPTION_CONTRIBUTION_Y);
        contributionValue = new GlowLabel("", ui.skin(), "default");
        contributionValue.setWrap(true);
        contributionValue.setAlignment(Align.center);
        contributionValue.setColor(color(0xE1D194));
        contributionValue.setTouchable(Touchable.disabled);
        // The box sits 15 units left of and 26 below the caption and is 105×36. Wrapping and
        // centring keep the number and the second text line inside it.
        put(contributionValue, CAPTION_CONTRIBUTION_X - 15, CAPTION_CONTRIBUTION_Y + 26, 105, 36);

        picture("hint-contribute", HINT_CONTRIBUTE_X, FOOTER_Y);
        picture("ship-of-guild", SHIP_OF_GUILD_X, FOOTER_Y);
        positions = glow(0xE1D194, 525, 527, 264, Align.left);
    }

    /** One row of the table: icon, progress bar, contributed amount, percent and contribute button. */
    private void buildRow(final int index) {
        // Rows are spaced 41 units apart. Row 0 starts at 262 and row 4 at 262 + 164 = 426.
        float top = 262 + 41 * index;
        picture("row-bg", 185, top);
        picture("slot-square", 193, top + 5);
        icons[index] = new Image();
        icons[index].setTouchable(Touchable.enabled);
        icons[index].setName("ship-material-" + index);
        icons[index].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The status is read at click time rather than at build time, so the handler
                // follows the latest snapshot. An index beyond the current row count does nothing.
                SailStatus.Row[] data = status == null ? new SailStatus.Row[0] : status.shipRows();
                if (index < data.length) locate.accept(data[index].itemId);
            }
        });
        // The 22-unit icon is inset 2 units right and 2.5 units down inside the slot square drawn
        // at (193, top + 5).
        put(icons[index], 195, top + 5 + 2.5f, ICON, ICON);
        picture("bar-frame-row", 465, top + 9);
        picture("bar-track-row", 473, top + 12);
        rowBars[index] = bar("bar-fill-row", 473, top + 12, 164, 15);
        rowAmounts[index] = glow(0xE1D194, ROW_AMOUNT_X, top + ROW_AMOUNT_DY, ROW_AMOUNT_W, Align.center);
        rowPercents[index] = glow(0xE1D194, 647, top + 14, 32, Align.left);
        final int row = index;
        buttons[index] = new PackButton(ui, PACK, "btn-contribute", 1, false, () -> {
            SailStatus.Row[] data = status == null ? new SailStatus.Row[0] : status.shipRows();
            // When the row index is beyond the current snapshot, contribute.ask receives null as
            // the row data instead of throwing.
            contribute.ask(PLACE_SHIP, row, row < data.length ? data[row] : null);
        });
        buttons[index].setName("ship-contribute-" + index);
        put(buttons[index], 685, top + 4, 87, 28);
    }

    private HudBar bar(String fill, float flashX, float flashY, float width, float height) {
        HudBar hud = new HudBar(ui.region(PACK, fill));
        // Bars are not touchable, so they never intercept clicks meant for the actors around them.
        hud.setTouchable(Touchable.disabled);
        return put(hud, flashX, flashY, width, height);
    }

    @Override
    public void show(SailStatus value) {
        status = value;
        // The same fraction drives both the bar and the percent text, so 0.426 shows as 43%.
        shipBar.setFraction(value.shipFraction());
        set(percent, Math.round(value.shipFraction() * 100) + "%", 0xE1D194);
        set(contributionValue, SailText.contribution(value.myContribution()) + "\nочков вклада", 0xE1D194);
        set(positions, SailText.positionsLeft(value.shipPositionsTotal(), value.shipPositionsLeft()), 0xE1D194);

        SailStatus.Row[] rows = value.shipRows();
        for (int row = 0; row < 5; ++row) {
            // Rows past the snapshot's length are hidden rather than removed, so the same five
            // sets of actors are reused on every update.
            boolean filled = row < rows.length;
            icons[row].setVisible(filled);
            rowBars[row].setVisible(filled);
            rowAmounts[row].setVisible(filled);
            rowPercents[row].setVisible(filled);
            buttons[row].setVisible(filled);
            if (!filled) continue;
            SailStatus.Row data = rows[row];
            icons[row].setDrawable(icon(data.itemId));
            // Item tooltip and reward hint are rebuilt only when the row's item changes.
            if (rowTipItem[row] != data.itemId) {
                rowTipText[row] = resourceTip(gameData, icons[row], rowTipText[row], data.itemId);
                // The old reward tooltip is detached before the new one is added, leaving each
                // button with at most one reward tooltip.
                if (rowRewardTip[row] != null) HudTooltip.detach(buttons[row], rowRewardTip[row]);
                rowRewardTip[row] = HudTooltip.text(ui, SailText.contributionReward(PLACE_SHIP, data.itemId));
                buttons[row].addListener(rowRewardTip[row]);
                rowTipItem[row] = data.itemId;
            }
            rowBars[row].setFraction(data.fraction());
            set(rowAmounts[row], SailText.buildAmount(data.contributed) + " / "
                + SailText.buildAmount(data.required), 0xE1D194);
            set(rowPercents[row], Math.round(data.fraction() * 100) + "%", 0xE1D194);
            // When nothing remains, only the button image switches to the finished variant. The
            // click action still calls contribute.ask.
            buttons[row].setImage(data.remaining() > 0 ? "btn-contribute" : "btn-contributed", 1);
        }
    }

    private Drawable icon(int itemId) {
        // An item id missing from the game data yields a null drawable, leaving the icon blank.
        ItemConfig config = gameData.item(itemId);
        return config == null ? null : ui.icon("item", config.icon());
    }
}
