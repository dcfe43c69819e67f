/*
 * Builds the tower floor picker. Three stacked blocks of six floor cards sit in a vertically
 * scrolling pane. Around them are the tower record as labels and sprite digits, the pass item of
 * the chosen floor with the player's owned count, and an enter button. The cards are built once in
 * the constructor from the rooms of each floor. show(state) runs refresh, then pick, then scrolls
 * to the block of the picked floor; refresh updates the record and the unlock state of each card.
 * The picked floor number is shared by pick, updatePass, enter and scrollToPicked. The gray shader
 * is created here, handed to every card, and released in dispose.
 */
package ru.mibevex.ft.adapters.ui.module.tower;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TowerState;

/**
 * «towerLayer» - выбор этажа башни: этажи тремя блоками по шесть в прокручиваемом поле,
 * рекорд башни, предмет прохода выбранного этажа и кнопка входа.
 */
public final class TowerFloorsScreen extends PackWindow implements Disposable {

    /**
     * Pack name used for the window layout, the block image, the cards and the start button.
     */
    private static final String PACK = "towerLayer";

    private static final int BLOCKS = 3;

    private static final int FLOORS_PER_BLOCK = 6;

    private static final float BLOCK_TOP = 55f;

    private static final float BLOCK_WIDTH = 872f;

    private static final float BLOCK_HEIGHT = 650f;

    private static final float SCROLL_WIDTH = 899f;

    private static final float SCROLL_HEIGHT = 650f;

    private static final float SCROLL_X = 40f;

    private static final float[][] CARDS = {
            {19.00f, 416.55f}, {306.10f, 376.55f}, {598.15f, 290.50f},
            {306.10f, 160.45f}, {19.00f, 91.40f}, {306.10f, -52.60f}};

    /**
     * Width of the slot that each digit row is centred in horizontally.
     */
    private static final float DIGITS_SLOT = 35f;

    private static final float DIGITS_LAYER_X = 1040f;

    private static final float DIGITS_FIGHT_X = 1110f;

    /**
     * Measured down from the window's top edge, not up from the bottom.
     */
    private static final float DIGITS_Y = 333f;

    private static final float PASS_X = 1180f;

    private static final float PASS_Y = 545f;

    private final UiSkin ui;

    private final TowerUseCase tower;

    private final BagUseCase bags;

    private final GameDataRepository gameData;

    private final ShaderProgram gray;

    private final Group content = new Group();

    private final ScrollPane pane;

    private final List<TowerFloorCard> cards = new ArrayList<>();

    private final Label recordLabel;

    private final Label recordDate;

    private final Label recordName;

    private final Label myMaxLabel;

    private final Label pickedLabel;

    private final Label passCount;

    private final Group recordFloorDigits = new Group();

    private final Group recordFightDigits = new Group();

    private final ItemCell pass;

    /**
     * Picked floor, 1-based; it stays 0 until the first pick, so enter does nothing before then.
     */
    private int picked;

    public TowerFloorsScreen(final UiSkin ui, final TowerUseCase tower, final BagUseCase bags,
                             final GameDataRepository gameData, final Runnable onTown) {
        super(ui, PACK, null);
        this.ui = ui;
        this.tower = tower;
        this.bags = bags;
        this.gameData = gameData;
        this.gray = GrayImage.loadShader();

        // Content is filled and sized here, before the scroll pane wraps it.
        buildTower();
        pane = new ScrollPane(content, ui.skin(), "bare");
        // Horizontal scrolling is disabled, so the tower scrolls only up and down.
        pane.setScrollingDisabled(true, false);
        pane.setFlickScroll(true);
        pane.setSmoothScrolling(true);
        pane.setOverscroll(false, false);
        put(pane, SCROLL_X, 0f, SCROLL_WIDTH, SCROLL_HEIGHT);

        recordLabel = label("totalMaxLayerTxt", Align.center, "titleWhite");
        recordDate = label("overTimeTxt", Align.center, "default");
        recordName = label("layerOverPlayerTxt", Align.center, "titleWhite");
        myMaxLabel = label("maxLayerTxt", Align.center, "titleWhite");
        pickedLabel = label("layerTxt", Align.center, "default");
        passCount = label("itemNumTxt", Align.center, "default");
        addActor(recordFloorDigits);
        addActor(recordFightDigits);

        pass = new ItemCell(ui, gameData);
        put(pass, PASS_X, PASS_Y, 46f, 46f);

        addActor(new PackButton(ui, PACK, layout, "startBtn", false, new Runnable() {
            @Override
            public void run() {
                enter();
            }
        }));
        addActor(TownLabel.create(ui, getWidth(), getHeight(), onTown));
    }

    private void buildTower() {
        // Content height is 650 * 3 + 55 = 2005; the extra BLOCK_TOP strip lies above the top
        // block.
        content.setSize(BLOCK_WIDTH, BLOCK_HEIGHT * BLOCKS + BLOCK_TOP);
        for (int b = 0; b < BLOCKS; b++) {
            final Group block = new Group();
            block.setSize(BLOCK_WIDTH, BLOCK_HEIGHT);
            // scene2d y grows upward, so block 0 (floors 1 to 6) sits at the bottom and block 2
            // (floors 13 to 18) at the top.
            block.setPosition(0f, b * BLOCK_HEIGHT);
            block.addActor(image(ui.image(PACK, "block"), 0f, 0f, BLOCK_WIDTH, BLOCK_HEIGHT));
            for (int i = 0; i < FLOORS_PER_BLOCK; i++) {
                // Floors are numbered bottom-up across blocks; for example block 2, slot 5 gives 2
                // * 6 + 5 + 1 = 18.
                final int floor = b * FLOORS_PER_BLOCK + i + 1;
                final List<TowerRoom> rooms = gameData.towerFloor(floor);
                final TowerFloorCard card = new TowerFloorCard(ui, PACK, floor, gray, gameData,
                        rooms, new Runnable() {
                            @Override
                            public void run() {
                                pick(floor);
                            }
                        });
                // Converts the top-based offset to a y value and rounds both to whole pixels; the
                // constant 164 is subtracted along with the offset. For example slot 0 gives 650 -
                // 416.55 - 164 = 69.45, which rounds to 69.
                card.setPosition(Math.round(CARDS[i][0]), Math.round(BLOCK_HEIGHT - CARDS[i][1] - 164f));
                block.addActor(card);
                cards.add(card);
            }
            content.addActor(block);
        }
    }

    public void show(final TowerState state) {
        refresh(state);
        // Picks the floor above the player's best, capped at the card count. For example
        // myMaxFloor 0 gives floor 1, and 18 gives 18 rather than 19.
        pick(Math.min(state.myMaxFloor() + 1, cards.isEmpty() ? 1 : cards.size()));
        scrollToPicked();
    }

    public void refresh(final TowerState state) {
        // The record labels and digits are filled only when a record floor exists; -1 makes
        // digits() leave the rows empty.
        final boolean hasRecord = state.recordFloor() > 0;
        recordLabel.setText(hasRecord ? state.recordFloor() + "-" + state.recordFight() : "");
        recordName.setText(state.recordName());
        recordDate.setText(hasRecord ? date(state.recordDate()) : "");
        digits(recordFloorDigits, hasRecord ? state.recordFloor() : -1, DIGITS_LAYER_X);
        digits(recordFightDigits, hasRecord ? state.recordFight() : -1, DIGITS_FIGHT_X);
        myMaxLabel.setText(String.valueOf(state.myMaxFloor()));

        for (int i = 0; i < cards.size(); i++) {
            // Each card asks the state whether its own floor number is unlocked.
            cards.get(i).setUnlocked(state.floorUnlocked(cards.get(i).floor()));
        }
        updatePass();
    }

    /**
     * Recomputes only the pass cell and the owned count, without touching the record or the cards.
     */
    public void refreshBag() {
        updatePass();
    }

    private void pick(final int floor) {
        picked = floor;
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setSelected(cards.get(i).floor() == floor);
        }
        pickedLabel.setText("Этаж " + floor);
        updatePass();
    }

    private void updatePass() {
        // The pass requirement is read from the first room of the picked floor; a floor with no
        // rooms clears the cell and the count.
        final List<TowerRoom> rooms = gameData.towerFloor(picked);
        if (rooms.isEmpty()) {
            pass.show(null, 0);
            passCount.setText("");
            return;
        }
        final TowerRoom room = rooms.get(0);
        final ItemConfig item = gameData.item(room.passItemId());
        pass.show(item, room.passItemCount());
        // The cell shows the required count, while this label shows how many of that item the
        // player owns.
        passCount.setText(String.valueOf(count(room.passItemId())));
    }

    /**
     * Adds up num over every stack in bag 0 whose item id matches, so split stacks are combined;
     * with no bag the result is 0.
     */
    private int count(final int itemId) {
        final Bag bag = bags.bag(0);
        if (bag == null) {
            return 0;
        }
        int sum = 0;
        final List<Item> items = bag.items();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemId() == itemId) {
                sum += items.get(i).num();
            }
        }
        return sum;
    }

    private void enter() {
        if (picked > 0) {
            tower.enterFloor(picked);
        }
    }

    private void scrollToPicked() {
        // Block index of the picked floor; for example floor 7 gives (7 - 1) / 6 = block 1.
        scrollToBlock(Math.max(0, (picked - 1) / FLOORS_PER_BLOCK));
    }

    public void scrollToBottom() {
        scrollToBlock(0);
    }

    private void scrollToBlock(final int block) {
        // The pane is laid out first so its scroll limits match the content before the scroll
        // position is set.
        pane.layout();
        // scrollY counts from the content's top. Block 0 gives (3 - 1 - 0) * 650 + 55 = 1355, and
        // block 2 gives 55, which skips the top strip.
        pane.setScrollY((BLOCKS - 1 - block) * BLOCK_HEIGHT + BLOCK_TOP);
        // Jumps the visible scroll to the target at once instead of animating there.
        pane.updateVisualScroll();
    }

    private void digits(final Group row, final int value, final float slotX) {
        // Old digit images are removed on every call, so a negative value leaves the row empty.
        row.clearChildren();
        if (value < 0) {
            return;
        }
        final String text = String.valueOf(value);
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < text.length(); i++) {
            // Each decimal digit maps to a sprite named "tower" plus that digit in the "common"
            // layout.
            final String name = "tower" + text.charAt(i);
            width += ui.layout("common").sprite(name).width();
            height = Math.max(height, ui.layout("common").sprite(name).height());
        }
        // The first pass gave the total width and the tallest height; this pass places the digits
        // left to right, each centred vertically in that height.
        float x = 0f;
        for (int i = 0; i < text.length(); i++) {
            final String name = "tower" + text.charAt(i);
            final float w = ui.layout("common").sprite(name).width();
            final float h = ui.layout("common").sprite(name).height();
            row.addActor(image(ui.image("common", name), x, (height - h) * 0.5f, w, h));
            x += w;
        }
        row.setSize(width, height);
        // Centres the row in the 35-wide slot starting at slotX, with its middle DIGITS_Y below
        // the window's top.
        row.setPosition(Math.round(slotX + (DIGITS_SLOT - width) * 0.5f),
                Math.round(getHeight() - DIGITS_Y - height * 0.5f));
    }

    /**
     * Formats the time as dd.MM.yyyy in the default time zone; Calendar months start at 0, hence
     * the + 1.
     */
    private static String date(final long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return two(calendar.get(Calendar.DAY_OF_MONTH)) + "."
                + two(calendar.get(Calendar.MONTH) + 1) + "."
                + calendar.get(Calendar.YEAR);
    }

    private static String two(final int value) {
        // Pads single-digit values, so 7 becomes "07".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * New label with empty text, positioned from the named layout element through place.
     */
    private Label label(final String element, final int align, final String style) {
        final Label label = new Label("", ui.skin(), style);
        label.setAlignment(align);
        place(label, element);
        return label;
    }

    private static Image image(final Drawable drawable,
                               final float x, final float y, final float width, final float height) {
        final Image image = new Image(drawable);
        image.setBounds(x, y, width, height);
        // Untouchable, so taps pass through to the actors under it.
        image.setTouchable(Touchable.disabled);
        return image;
    }

    @Override
    public void dispose() {
        // One shader is shared by all cards, so it is disposed once here.
        if (gray != null) {
            gray.dispose();
        }
    }
}
