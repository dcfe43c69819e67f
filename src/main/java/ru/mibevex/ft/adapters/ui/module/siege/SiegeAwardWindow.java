package ru.mibevex.ft.adapters.ui.module.siege;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.SiegeRewardTier;
import ru.mibevex.ft.domain.service.SiegePlan;

/**
 * The siege award window of the {@code citypvpaward} pack. Three tabs {@code descBtn}/{@code scoreBtn}/{@code awardBtn} switch between the
 * rules picture, the per-rank score table (guild exp, attacker gift and drop cells) and the per-day award table (vit, hold exp and four
 * chest rows), the latter chosen with the {@code day1}..{@code day7} buttons.
 */
public final class SiegeAwardWindow extends PackWindow {

    public static final String PACK = "citypvpaward";
    private static final String TITLE = "Осада";

    private static final float CLOSE_X = 664, CLOSE_Y = 21;
    private static final int ROWS = 4, CELLS = 5, DAYS = 7;
    private static final float TITLE_X = 279, TITLE_Y = 8, TITLE_WIDTH = 150, TITLE_HEIGHT = 27;
    private static final float TAB_WIDTH = 88, TAB_HEIGHT = 27, TAB_TEXT_HEIGHT = 20;
    /** The checked tab's caption shifts right and down. */
    private static final float CHECKED_SHIFT_X = 4, CHECKED_SHIFT_Y = 2, BASELINE_LIFT = 3;
    /** The tab captions, in {@code descBtn}/{@code scoreBtn}/{@code awardBtn} order. */
    private static final String[] TAB_CAPTIONS = {"Правила", "Очки", "Захват"};
    /**
     * Index order is shared with TAB_CAPTIONS and PANES; the constructor relies on index 1 being
     * the score pane and index 2 the award pane.
     */
    private static final String[] TABS = {"descBtn", "scoreBtn", "awardBtn"};
    /** The three tab bodies {@code descPic}/{@code scorePic}/{@code awardPic}. */
    private static final String[] PANES = {"descPic", "scorePic", "awardPic"};

    /** The gift slot's left edge, the first drop cell's left edge, the cell step and the first row tops (top-down). */
    private static final float BOX_X = 204, CELLS_X = 204 + 56, CELL_STEP = 50, SCORE_ROW_Y = 367 - 49, AWARD_ROW_Y = 367 - 50;
    /** The per-rank guild exp field of the score table and the row step shared by both tables. */
    private static final float GUILD_EXP_X = 405, GUILD_EXP_Y = 95.5f, GUILD_EXP_WIDTH = 100, ROW_STEP = 56;
    /** The award table's vit and hold exp fields. */
    private static final float VIT_X = 252, VIT_Y = 228, VIT_WIDTH = 30, HOLD_EXP_X = 334.5f, HOLD_EXP_Y = 253.95f, HOLD_EXP_WIDTH = 64.45f;
    private static final float FIELD_HEIGHT = 24;

    private final GameDataRepository gameData;

    /**
     * All three arrays are indexed by tab, so PANES and TAB_CAPTIONS must be at least as long as
     * TABS.
     */
    private final Group[] panes = new Group[TABS.length];
    private final PackButton[] tabs = new PackButton[TABS.length];
    private final Label[] tabCaptions = new Label[TABS.length];
    private final PackButton[] days = new PackButton[DAYS];
    private final List<Slot[]> chestRows = new ArrayList<>();
    private final Label vit, holdExp;
    private int tab;
    /**
     * Days are 1-based, matching the day1..day7 buttons.
     */
    private int day = 1;

    public SiegeAwardWindow(final UiSkin ui, final GameDataRepository gameData, final Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;

        final Label title = new CaptionLabel(TITLE, ui.skin(), false);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        for (int i = 0; i < PANES.length; i++) {
            this.panes[i] = pane(PANES[i]);
        }
        // Index 1 is scorePic and index 2 is awardPic in PANES order.
        buildScore(this.panes[1]);
        // The vit and hold exp labels are added before the day buttons and chest rows, so those
        // draw above the labels.
        this.vit = field(this.panes[2], VIT_X, VIT_Y, VIT_WIDTH, Align.center);
        this.holdExp = field(this.panes[2], HOLD_EXP_X, HOLD_EXP_Y, HOLD_EXP_WIDTH, Align.left);
        buildAward(this.panes[2]);

        for (int i = 0; i < TABS.length; i++) {
            addTab(i);
        }
        addClose(CLOSE_X, CLOSE_Y);
        // This must stay last: showTab and showDay use the tabs, captions, day buttons, chest rows
        // and value labels built above.
        open();
    }

    /** Reset to the first tab and the first day. */
    public void open() {
        showTab(0);
        showDay(1);
    }

    /** A tab button in a clipped box with its caption above it. */
    private void addTab(final int index) {
        final String element = TABS[index];
        final UiLayout.Sprite sprite = this.layout.sprite(element);
        final PackButton button = new PackButton(this.ui, PACK, element, sprite.frames(), true, () -> showTab(index));
        this.tabs[index] = button;
        final Group box = new Group() {
            @Override
            public Actor hit(final float x, final float y, final boolean touchable) {
                // Touches outside the 88x27 box are rejected even where the button's sprite
                // overhangs it, so neighbouring tabs don't steal each other's clicks.
                return (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) ? null : super.hit(x, y, touchable);
            }
        };
        box.setSize(TAB_WIDTH, TAB_HEIGHT);
        box.setTouchable(Touchable.childrenOnly);
        // The sprite offset is measured from the box top, so Y is flipped inside the box; offsetY
        // 0 with height 27 gives y 0.
        button.setBounds(sprite.offsetX(), TAB_HEIGHT - sprite.offsetY() - sprite.height(), sprite.width(), sprite.height());
        box.addActor(button);
        put(box, this.layout.x(element), flashTop(element), TAB_WIDTH, TAB_HEIGHT);
        final GlowLabel caption = new GlowLabel(TAB_CAPTIONS[index], ui.skin(), "default");
        caption.setAlignment(Align.center);
        caption.setTouchable(Touchable.disabled);
        this.tabCaptions[index] = caption;
        addActor(caption);
    }

    /** The top-down Y of a pack element, flipped from the layout's bottom-up Y. */
    private float flashTop(final String element) {
        // For example, a window 400 high with an element at y 50 and 27 high gives 400 - 50 - 27 =
        // 323.
        return getHeight() - this.layout.y(element) - this.layout.height(element);
    }

    /** A background pane holding the given picture, shown only while its tab is active. */
    private Group pane(final String picture) {
        final Group group = new Group();
        group.setBounds(0, 0, getWidth(), getHeight());
        group.setTouchable(Touchable.childrenOnly);
        final Image image = new Image(this.ui.image(PACK, picture));
        // Positions are rounded to whole pixels so the picture is not sampled between texels.
        image.setBounds(Math.round(this.layout.x(picture)), Math.round(this.layout.y(picture)), this.layout.width(picture),
                this.layout.height(picture));
        image.setTouchable(Touchable.disabled);
        group.addActor(image);
        addActor(group);
        return group;
    }

    /** The score table: one row per rank with guild exp, the attacker gift and its drop cells. */
    private void buildScore(final Group pane) {
        final List<SiegeRewardTier> tiers = this.gameData.siegeRewards();
        for (int rank = 0; rank < ROWS; rank++) {
            // Ranks are 1-based here. A null tier leaves the row's cells empty and its exp field
            // blank.
            final SiegeRewardTier tier = SiegePlan.tierByRank(tiers, rank + 1);
            final Label exp = field(pane, GUILD_EXP_X, GUILD_EXP_Y + rank * ROW_STEP, GUILD_EXP_WIDTH, Align.left);
            exp.setText(tier == null ? "" : String.valueOf(tier.guildExp()));
            final Slot[] row = row(pane, SCORE_ROW_Y + rank * ROW_STEP);
            if (tier != null) {
                // The attacker gift is always shown with count 1.
                row[0].show(this.gameData.item(tier.attackerGift()), 1);
                fill(row, tier.giftDrop());
            }
        }
    }

    /** The award table: day selector and four chest rows. */
    private void buildAward(final Group pane) {
        for (int i = 0; i < DAYS; i++) {
            final int number = i + 1;
            final PackButton button = new PackButton(this.ui, PACK, this.layout, "day" + number, true,
                    () -> showDay(number));
            this.days[i] = button;
            pane.addActor(button);
        }
        for (int rank = 0; rank < ROWS; rank++) {
            this.chestRows.add(row(pane, AWARD_ROW_Y + rank * ROW_STEP));
        }
    }

    /** A gift slot plus five drop cells. */
    private Slot[] row(final Group pane, final float top) {
        // Slot 0 is the gift or chest, and slots 1..5 are the drop cells.
        final Slot[] row = new Slot[1 + CELLS];
        row[0] = new Slot(pane, BOX_X, top);
        for (int column = 0; column < CELLS; column++) {
            row[1 + column] = new Slot(pane, CELLS_X + column * CELL_STEP, top);
        }
        return row;
    }

    /** Fill the drop cells from {@code item, count} pairs; missing pairs empty the cell. */
    private void fill(final Slot[] row, final int[] drop) {
        for (int column = 0; column < CELLS; column++) {
            final int offset = column * 2;
            // Both values of a pair must be present. With 7 values, columns 0..2 are filled, and
            // column 3 (offset 6, needing index 7) is emptied, so a trailing odd value is ignored.
            if (offset + 1 < drop.length) {
                row[1 + column].show(this.gameData.item(drop[offset]), drop[offset + 1]);
            } else {
                // This clears what a previous day left in the cell.
                row[1 + column].show(null, 0);
            }
        }
    }

    private void showTab(final int index) {
        this.tab = index;
        // Exactly one pane is visible and one tab checked at a time.
        for (int i = 0; i < TABS.length; i++) {
            final boolean on = i == this.tab;
            this.panes[i].setVisible(on);
            this.tabs[i].setChecked(on);
            placeCaption(i, on);
        }
    }

    /** Place a tab caption over its tab, shifted while the tab is checked. */
    private void placeCaption(final int index, final boolean on) {
        final String element = TABS[index];
        final float shiftX = on ? CHECKED_SHIFT_X : 0;
        final float shiftY = on ? CHECKED_SHIFT_Y : 0;
        // The caption is lifted above the tab's top and nudged right and down while checked, to
        // follow the pressed sprite.
        moveTo(this.tabCaptions[index], this.layout.x(element) + shiftX,
                flashTop(element) + BASELINE_LIFT + shiftY, TAB_WIDTH, TAB_TEXT_HEIGHT);
    }

    private void showDay(final int which) {
        this.day = which;
        for (int i = 0; i < DAYS; i++) {
            // A day outside 1..7 leaves no button checked.
            this.days[i].setChecked(i + 1 == this.day);
        }
        // With no tier for the day, both fields go blank and all four rows are emptied.
        final SiegeRewardTier tier = SiegePlan.tierForDay(this.gameData.siegeRewards(), this.day);
        this.vit.setText(tier == null ? "" : String.valueOf(tier.vit()));
        this.holdExp.setText(tier == null ? "" : String.valueOf(tier.holdExp()));
        for (int rank = 0; rank < ROWS; rank++) {
            final Slot[] row = this.chestRows.get(rank);
            final int[] chests = tier == null ? new int[0] : tier.chests();
            // A rank beyond the chest list, or a non-positive item id, leaves the chest slot
            // empty.
            final int item = rank < chests.length ? chests[rank] : 0;
            row[0].show(item > 0 ? this.gameData.item(item) : null, 1);
            fill(row, tier == null ? new int[0] : tier.chestDrop(rank));
        }
    }

    /** A value label at a top-down Y on the given pane. */
    private Label field(final Group pane, final float x, final float top, final float width, final int align) {
        final GlowLabel label = new GlowLabel("", this.ui.skin(), "titleWhite");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        // This converts a top-down top into scene2d's bottom-up Y. A window 400 high with top 228
        // gives 400 - 228 - 24 + 3 = 151.
        label.setBounds(Math.round(x), Math.round(getHeight() - top - FIELD_HEIGHT + BASELINE_LIFT), width, FIELD_HEIGHT);
        pane.addActor(label);
        return label;
    }

    /** One item cell with the {@code itembg} frame shown while it is empty. */
    private final class Slot {
        private final ItemCell cell;
        private final Image empty;

        Slot(final Group pane, final float x, final float top) {
            // The cell is 46 pixels square. A window 400 high with top 318 gives y 36.
            final float y = Math.round(getHeight() - top - 46);
            this.empty = new Image(SiegeAwardWindow.this.ui.image("common", "itembg"));
            this.empty.setBounds(Math.round(x), y, 46, 46);
            this.empty.setTouchable(Touchable.disabled);
            // The frame is added before the cell so the cell draws over it.
            pane.addActor(this.empty);
            this.cell = new ItemCell(SiegeAwardWindow.this.ui, SiegeAwardWindow.this.gameData);
            this.cell.setPosition(Math.round(x), y);
            pane.addActor(this.cell);
            show(null, 0);
        }

        void show(final ItemConfig item, final int amount) {
            this.cell.show(item, amount);
            // The itembg frame shows only while the slot has no item.
            this.empty.setVisible(item == null);
        }
    }
}
