package ru.mibevex.ft.adapters.ui.module.garden;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GardenThreshold;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * One column of the garden progress bar: an item icon, the threshold value printed above it and a
 * claim button below it. Once the reward is taken the button is replaced by the {@code claimed} mark;
 * until the threshold is reached the button is disabled and greyed out.
 */
final class GardenCell extends Group {

    /** The column's width, also the icon cell's side. */
    static final float WIDTH = 46f;

    /** The column's height. */
    static final float HEIGHT = 108.35f;

    /** The value band's height. */
    private static final float NUM_HEIGHT = 17.7f;

    /** The value band's width; wider than the icon, so it reaches past both sides of the cell. */
    private static final float NUM_WIDTH = 55f;

    /** The value band's x along the cell. */
    private static final float NUM_X = -5f;

    /** The value band's y from the top of the cell. */
    private static final float NUM_Y = 69.1f;

    /** The claim button's size. */
    private static final float BUTTON_HEIGHT = 22f;
    private static final float BUTTON_WIDTH = WIDTH;

    /** The claim button's y from the top of the cell. */
    private static final float BUTTON_Y = 86.35f;

    /** {@code claimed} — the mark shown in the button's place once the reward is taken. */
    private static final String CLAIMED = "claimed";

    /** {@code claimBtn} — the claim button's sprite. */
    private static final String BUTTON = "claimBtn";

    /** The alpha of a disabled claim button. */
    private static final float DISABLED_ALPHA = 0.5f;

    /** The lift added to the value label's y. */
    private static final float BASELINE_LIFT = 4f;

    /** Called when the claim button of a column is pressed. */
    interface Claim { void claim(GardenThreshold row); }

    /** The reward icon. */
    private final ItemCell icon;

    /** The threshold value above the icon. */
    private final Label number;

    /** The "this reward is taken" mark in the button's place. */
    private final Image claimed;

    /** The claim button. */
    private final PackButton button;

    /** The game data the reward's item is looked up in. */
    private final GameDataRepository gameData;

    /** The cell's current value: the button claims what this points at. */
    private GardenThreshold row;

    /**
     * @param ui       the pack loader the sprites come from
     * @param pack     the pack holding the {@code claimed} and {@code claimBtn} sprites
     * @param layout   the pack's layout — the {@code claimed} mark's size
     * @param gameData the game data the reward's item is looked up in
     * @param iconY    the icon's y from the top of the cell
     * @param claim    fired on the button's press while a row is shown
     */
    GardenCell(UiSkin ui, String pack, UiLayout layout, GameDataRepository gameData, float iconY, Claim claim) {
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);
        // Only the children take touches, so presses on the column's empty space go to whatever
        // lies beneath it.
        setTouchable(Touchable.childrenOnly);

        icon = new ItemCell(ui, gameData);
        // Layout y values count from the top while scene2d's y grows upward, so each child's y is
        // the height minus its top offset minus its own height. Rounding puts it on a whole pixel.
        icon.setPosition(0f, Math.round(getHeight() - iconY - WIDTH));
        addActor(icon);

        UiLayout.Sprite plate = layout.sprite(CLAIMED);
        claimed = new Image(ui.image(pack, CLAIMED));
        // The mark and the value label take no touches.
        claimed.setTouchable(Touchable.disabled);
        claimed.setBounds(0f, Math.round(getHeight() - BUTTON_Y - plate.height()),
                plate.width(), plate.height());
        addActor(claimed);

        button = new PackButton(ui, pack, BUTTON, 3, false, new Runnable() {
            @Override public void run() {
                // The row is read at press time, so the button claims whatever row is shown now. A
                // press after show(null) does nothing.
                if (row != null) claim.claim(row);
            }
        });
        // BUTTON_Y + BUTTON_HEIGHT = 86.35 + 22 = 108.35 = HEIGHT, so the button's bottom edge
        // lands at y 0.
        button.setBounds(0f, Math.round(getHeight() - BUTTON_Y - BUTTON_HEIGHT), BUTTON_WIDTH, BUTTON_HEIGHT);
        addActor(button);

        number = new GlowLabel("", ui.skin(), "yellow");
        number.setAlignment(Align.center);
        number.setTouchable(Touchable.disabled);
        // Worked: round(108.35 - 69.1 - 17.7 + 4) = round(25.55) = 26.
        number.setBounds(Math.round(NUM_X), Math.round(getHeight() - NUM_Y - NUM_HEIGHT + baselineLift()),
                NUM_WIDTH, NUM_HEIGHT);
        addActor(number);
    }

    private static float baselineLift() {
        return BASELINE_LIFT;
    }

    /** Fills the column from {@code row}; {@code null} blanks the column. */
    void show(GardenThreshold row) {
        // Cells are reused, so each branch resets what it shows. The null branch leaves the
        // button's disabled flag and alpha as they were, because the button is hidden there.
        this.row = row;
        if (row == null) {
            icon.show(null, 0);
            number.setText("");
            button.setVisible(false);
            claimed.setVisible(false);
            return;
        }
        // Without game data the icon gets a null item. The count passed here is always 1.
        icon.show(gameData == null ? null : gameData.item(row.reward()), 1);
        number.setText(GardenText.grouped(row.value()));

        // Status 2: the reward is already taken.
        boolean claimedRow = row.status() == 2;
        claimed.setVisible(claimedRow);
        button.setVisible(!claimedRow);
        // Status 1: the reward can be claimed; otherwise the button is disabled and greyed out.
        boolean accessible = row.status() == 1;
        button.setDisabled(!accessible);
        // Alpha is written both ways because a reused cell may still carry the greyed value from
        // an earlier row.
        button.getColor().a = accessible ? 1f : DISABLED_ALPHA;
    }
}
