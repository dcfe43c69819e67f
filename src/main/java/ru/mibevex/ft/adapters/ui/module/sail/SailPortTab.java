/*
 * Builds the port tab of the Sail window and keeps it current from SailStatus snapshots. The
 * constructor creates every actor once: the static pictures, the overall progress bar with its
 * percent, and PORT_ROWS resource rows. Each row has an icon, a bar, a percent label, an amount
 * label and a contribute button. The constructor also adds the contribution, guild-share and hint
 * labels. show(status) replaces the shared rows array and rewrites all labels and bars. The icon
 * clicks and contribute buttons read that array when they fire, so they always act on the last
 * status shown.
 */
package ru.mibevex.ft.adapters.ui.module.sail;

import static ru.mibevex.ft.adapters.ui.module.sail.SailGeometry.*;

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
 * Вкладка порта: общий прогресс, строки ресурсов с кнопками «Внести», личный вклад и доля гильдии.
 */
public final class SailPortTab extends SailTab {

    /**
     * This place code is passed to PackButton, to contribute.ask and to
     * SailText.contributionReward.
     */
    private static final int PLACE_PORT = 1;

    private static final float AMOUNT_X = 345f;
    private static final float AMOUNT_W = 110f;
    private static final float DESC_X = 176f;
    private static final float DESC_Y = 195f;
    private static final float HDR_RESOURCE_X = 186f;
    private static final float HDR_CONTRIBUTED_X = 339f;
    private static final float HDR_PROGRESS_X = 471f;
    private static final float HDR_Y = 247f;
    private static final float HINT_FAME_X = 54f;
    private static final float HINT_FAME_Y = 532f;
    private static final float YOUR_CONTRIBUTION_Y = 408f;
    private static final float YOUR_GUILD_SHARE_X = 534f;
    private static final float YOUR_GUILD_SHARE_Y = 521f;

    /**
     * These parallel arrays are all indexed by row, from 0 to PORT_ROWS − 1.
     */
    private final Image[] rowFrame = new Image[PORT_ROWS], rowTrack = new Image[PORT_ROWS], rowIcon = new Image[PORT_ROWS];
    private final HudBar[] rowBar = new HudBar[PORT_ROWS];
    private final Label[] rowPercent = new Label[PORT_ROWS], rowAmount = new Label[PORT_ROWS];
    private final PackButton[] rowButton = new PackButton[PORT_ROWS];
    /**
     * Holds the sprite name each button currently shows, so that setImage runs only when the name
     * changes.
     */
    private final String[] rowButtonImage = new String[PORT_ROWS];
    /**
     * Holds the item id the row's tooltips were built for. It starts at 0, so the first show with
     * any other id builds the tooltips.
     */
    private final int[] rowTipItem = new int[PORT_ROWS];
    private final TextTooltip[] rowTipText = new TextTooltip[PORT_ROWS], rowRewardTip = new TextTooltip[PORT_ROWS];

    /**
     * Starts empty, so before the first show an icon click does nothing and a contribute button
     * passes a null row.
     */
    private SailStatus.Row[] rows = new SailStatus.Row[0];

    private final GameDataRepository gameData;

    private final HudBar totalBar;
    private final Label percent, contribution, share;

    public SailPortTab(UiSkin ui, GameDataRepository gameData,
                       SailWindow.Contribute contribute, IntConsumer locate) {
        super(ui);
        this.gameData = gameData;

        picture("panel-port", PANEL_X, PANEL_Y);
        picture("port-progress", 391f, 91f);

        picture("bar-frame-port", BAR_FRAME_X, BAR_FRAME_Y);
        picture("bar-track-port", BAR_TRACK_X, BAR_TRACK_Y_PORT);
        totalBar = new HudBar(ui.region("sail", "bar-fill-port"));
        totalBar.setTouchable(Touchable.disabled);
        put(totalBar, BAR_TRACK_X, BAR_TRACK_Y_PORT, BAR_W, BAR_TRACK_H_PORT);
        percent = glow(VALUE, PERCENT_X, PERCENT_Y, PERCENT_W, Align.left);

        // This label is created at y 186 and then given an explicit height of 43 and y of 377,
        // which replace the placement glow gave it.
        GlowLabel description = glow(0xF7A24B, DESC_X, DESC_Y - 9f, 596f, Align.left);
        description.setWrap(true);
        description.setAlignment(Align.topLeft);
        description.setHeight(43f);
        description.setY(377f);
        description.setText(SailText.portDescription());

        picture("hdr-resource", HDR_RESOURCE_X, HDR_Y);
        picture("hdr-contributed", HDR_CONTRIBUTED_X, HDR_Y);
        picture("hdr-progress", HDR_PROGRESS_X, HDR_Y);

        for (int row = 0; row < PORT_ROWS; row++) {
            // The lambda and the listener capture this per-row copy, because the loop variable
            // changes on every pass.
            final int index = row;
            // For row 2 this gives 262 + 2 × 41 = 344.
            float rowTop = ROW_Y + row * ROW_PITCH;
            picture("row-bg", ROW_X, rowTop);
            rowFrame[row] = picture("bar-frame-row", ROW_BAR_FRAME_X, rowTop + ROW_BAR_FRAME_DY);
            rowTrack[row] = picture("bar-track-row", ROW_BAR_X, rowTop + ROW_BAR_DY);
            rowBar[row] = new HudBar(ui.region("sail", "bar-fill-row"));
            rowBar[row].setTouchable(Touchable.disabled);
            put(rowBar[row], ROW_BAR_X, rowTop + ROW_BAR_DY, ROW_BAR_W, ROW_BAR_H);
            picture("slot-square", ROW_X + SLOT_DX, rowTop + SLOT_DY);
            rowIcon[row] = new Image();
            rowIcon[row].setTouchable(Touchable.enabled); // клик по предмету передаёт его id в locate
            rowIcon[row].setName("port-material-" + row);
            rowIcon[row].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // rows can be shorter than PORT_ROWS. Without this check, a click on a row
                    // with no data would index past the end of the array.
                    if (index < rows.length) locate.accept(rows[index].itemId);
                }
            });
            // The 22×22 icon is inset 2 px inside the 26×27 slot.
            put(rowIcon[row], ROW_X + SLOT_DX + 2f, rowTop + SLOT_DY + 2f, 22f, 22f);
            rowPercent[row] = glow(VALUE, ROW_PERCENT_X, rowTop + 14f, ROW_PERCENT_W, Align.left);
            rowAmount[row] = glow(VALUE, AMOUNT_X, rowTop + 12f, AMOUNT_W, Align.center);
            rowButtonImage[row] = "btn-contribute";
            rowButton[row] = new PackButton(ui, "sail", rowButtonImage[row], PLACE_PORT, false,
                    () -> contribute.ask(PLACE_PORT, index, index < rows.length ? rows[index] : null));
            rowButton[row].setName("port-contribute-" + row);
            put(rowButton[row], CONTRIBUTE_X, rowTop + 4f, CONTRIBUTE_W, CONTRIBUTE_H);
        }

        picture("your-contribution", CONTRIBUTION_VALUE_X + 15f, YOUR_CONTRIBUTION_Y);
        // The label wraps and centres its text inside a 105×36 box, so the amount and the "очков
        // вклада" line below it sit centred on two lines.
        contribution = new GlowLabel("", ui.skin(), "default");
        contribution.setAlignment(Align.center);
        contribution.setWrap(true);
        contribution.setColor(color(VALUE));
        contribution.setTouchable(Touchable.disabled);
        put(contribution, CONTRIBUTION_VALUE_X, CONTRIBUTION_VALUE_Y,
                CONTRIBUTION_VALUE_W, CONTRIBUTION_VALUE_H);

        picture("your-guild-share", YOUR_GUILD_SHARE_X, YOUR_GUILD_SHARE_Y);
        // These literal numbers equal SHARE_VALUE_Y, SHARE_VALUE_X and SHARE_VALUE_W.
        share = glow(VALUE, 534f, 540f, 256f, Align.left);

        // The label is created at y 514 and then moved to y 54 with a height of 38.
        GlowLabel rewardHint = glow(VALUE, HINT_FAME_X, HINT_FAME_Y - 18f, 447f, Align.left);
        rewardHint.setWrap(true);
        rewardHint.setAlignment(Align.topLeft);
        rewardHint.setHeight(38f);
        rewardHint.setY(54f);
        rewardHint.setText("Личные награды: репутация и слава.\nНаведите на «Внести», чтобы узнать курс.");
    }

    @Override
    public void show(SailStatus status) {
        // Only the reference is stored. The click handlers read this same array later.
        rows = status.portRows();
        // Rounding the fraction gives the percent: 0.456 becomes 46%.
        totalBar.setFraction(status.portFraction());
        set(percent, Math.round(status.portFraction() * 100f) + "%", VALUE);
        set(contribution,
                SailText.contribution(status.myContribution()) + "\nочков вклада",
                VALUE);
        set(share,
                SailText.fameShare(status.guildFameShare(), status.fameForecast()),
                VALUE);
        for (int row = 0; row < PORT_ROWS; row++) {
            // A row is hidden when the status has fewer rows than PORT_ROWS, or when its entry is
            // null.
            SailStatus.Row r = row < rows.length ? rows[row] : null;
            boolean shown = r != null;
            rowFrame[row].setVisible(shown);
            rowTrack[row].setVisible(shown);
            // Every row is reset first and only then filled in, so values from the previous status
            // do not stay on rows that are now hidden.
            rowBar[row].setFraction(0f);
            // The icon stays hidden unless an icon is found. If the item has no config or the skin
            // returns no icon, the slot is left empty.
            rowIcon[row].setVisible(false);
            rowButton[row].setVisible(shown);
            set(rowPercent[row], "", VALUE);
            set(rowAmount[row], "", VALUE);
            if (shown) {
                rowBar[row].setFraction(r.fraction());
                set(rowPercent[row], Math.round(r.fraction() * 100f) + "%", VALUE);
                set(rowAmount[row], SailText.buildAmount(r.contributed) + " / " + SailText.buildAmount(r.required), VALUE);
                ItemConfig item = gameData.item(r.itemId);
                Drawable icon = item == null ? null : ui.icon("item", item.icon());
                if (icon != null) {
                    rowIcon[row].setDrawable(icon);
                    rowIcon[row].setVisible(true);
                }
                // подсказки строки пересоздаются только при смене предмета
                if (rowTipItem[row] != r.itemId) {
                    // The icon and the row's previous tooltip are handed to resourceTip, and its
                    // result becomes the row's stored tooltip.
                    rowTipText[row] = resourceTip(gameData, rowIcon[row], rowTipText[row], r.itemId);
                    // The old reward tooltip is detached before the new one is added, so the
                    // button never collects more than one of them.
                    if (rowRewardTip[row] != null) HudTooltip.detach(rowButton[row], rowRewardTip[row]);
                    rowRewardTip[row] = HudTooltip.text(ui, SailText.contributionReward(
                            PLACE_PORT, r.itemId));
                    rowButton[row].addListener(rowRewardTip[row]);
                    rowTipItem[row] = r.itemId;
                }
                // The sprite follows remaining(): any positive amount shows btn-contribute, and
                // zero or less shows btn-contributed.
                String image = r.remaining() > 0 ? "btn-contribute" : "btn-contributed";
                if (!image.equals(rowButtonImage[row])) {
                    rowButtonImage[row] = image;
                    rowButton[row].setImage(image, PLACE_PORT);
                }
            }
        }
    }
}
