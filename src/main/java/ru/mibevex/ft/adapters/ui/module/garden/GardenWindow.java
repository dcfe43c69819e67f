/*
 * Builds the garden panel: a progress bar, four chest cells, a paged row of nine gift cells, a
 * point total, a countdown and a shop button, all filled from one GardenState snapshot. The
 * constructor places every widget at fixed pack coordinates and then calls refresh, which pushes
 * the snapshot and the current page into the cells, the bar, the labels and the arrows. show swaps
 * in a new snapshot and clamps the page. The arrows call turn, which moves the page and refreshes.
 * act redraws only the countdown, and a claim from any cell goes through ask to the use case.
 */
package ru.mibevex.ft.adapters.ui.module.garden;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ClippedFill;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GardenUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GardenState;
import ru.mibevex.ft.domain.entity.GardenThreshold;

public final class GardenWindow extends PackWindow {

    public static final String PACK = "garden";

    /**
     * Seconds of accumulated frame time between countdown redraws in act.
     */
    private static final float TICK = 0.5f;

    private static final float CLOSE_X = 723, CLOSE_Y = 38;

    /**
     * Horizontal centres of the four chest cells; the constructor subtracts half the 46-unit cell
     * width, so the first cell starts at 168 - 23 = 145.
     */
    private static final float[] CHEST_X = {168, 309, 445, 595};
    private static final float CHEST_Y = 232;
    /**
     * Gift cell i starts at GRID_X + i * GRID_STEP, so the ninth (i = 8) starts at 57 + 480 = 537.
     */
    private static final float GRID_Y = 362, GRID_X = 57, GRID_STEP = 60;

    private static final float CHEST_ICON_Y = 20;
    private static final float GIFT_ICON_Y = 12;

    private static final float POINTS_X = 401, POINTS_Y = 93.9f, POINTS_WIDTH = 200, POINTS_HEIGHT = 21.1f;
    private static final String PROGRESS = "progress";
    private static final float PROGRESS_LABEL_WIDTH = 97.95f, PROGRESS_LABEL_HEIGHT = 14.05f;

    private static final String TIME = "timeTxt";
    private static final float PROGRESS_LABEL_X = 297, PROGRESS_LABEL_Y = 418;

    private static final float PAGE_X = 282, PAGE_Y = 478, PAGE_WIDTH = 64, PAGE_HEIGHT = 17;

    private static final float ARROW_LEFT_X = 262, ARROW_Y = 474, ARROW_SIZE = 18;
    private static final float ARROW_RIGHT_X = 352;
    private static final float DISABLED_ALPHA = 0.5f;

    private static final String SHOP_BUTTON = "scoreBtn";

    private final GardenUseCase garden;

    private GardenState state;

    private float sinceTick;

    private final ClippedFill progress;
    private final Label progressLabel;
    private final Label timer;
    private final Label points;
    private final Label pageLabel;
    private final Button left;
    private final Button right;

    private final List<GardenCell> chests = new ArrayList<>();
    private final List<GardenCell> gifts = new ArrayList<>();

    /**
     * One-based page of gifts on screen; turn keeps it within 1..pageCount, and show only lowers
     * it.
     */
    private int page = 1;

    public GardenWindow(UiSkin ui, GardenUseCase garden, GameDataRepository tables, Runnable onClose) {
        super(ui, PACK, onClose);
        this.garden = garden;
        // Without a use case the window starts from an empty state, and the shop and claim actions
        // do nothing.
        this.state = garden == null ? new GardenState() : garden.state();

        usePack("common");
        addClose(CLOSE_X, CLOSE_Y);

        progress = new ClippedFill(ui.region(PACK, PROGRESS));
        place(progress, PROGRESS);

        progressLabel = label(Align.center);
        put(progressLabel, PROGRESS_LABEL_X, PROGRESS_LABEL_Y + baselineLift(PROGRESS_LABEL_HEIGHT),
          PROGRESS_LABEL_WIDTH, PROGRESS_LABEL_HEIGHT);

        timer = label(Align.left);
        place(timer, TIME);
        // place takes its position from the pack layout, so the timer is lifted by baselineLift of
        // that layout box's own height.
        timer.setY(timer.getY() + baselineLift(layout.height(TIME)));

        points = label(Align.right);
        put(points, POINTS_X, POINTS_Y, POINTS_WIDTH, POINTS_HEIGHT);

        GardenCell.Claim claim = new GardenCell.Claim() {
            @Override
            public void claim(GardenThreshold row) {
                ask(row);
            }
        };

        // The number of chest cells is fixed at four; refresh blanks any cell that has no matching
        // row.
        for (int i = 0; i < 4; i++) {
            GardenCell chest = new GardenCell(ui, PACK, layout, tables, CHEST_ICON_Y, claim);
            put(chest, CHEST_X[i] - 23, CHEST_Y, 46, 108.35f);
            chests.add(chest);
        }

        for (int i = 0; i < 9; i++) {
            GardenCell gift = new GardenCell(ui, PACK, layout, tables, GIFT_ICON_Y, claim);
            put(gift, GRID_X + i * GRID_STEP, GRID_Y, 46, 108.35f);
            gifts.add(gift);
        }

        PackButton shop = new PackButton(ui, PACK, layout, SHOP_BUTTON, false, new Runnable() {
            @Override
            public void run() {
                if (GardenWindow.this.garden != null) {
                    GardenWindow.this.garden.openShop();
                }
            }
        });
        addActor(shop);

        left = arrow(ui, "left", -1);
        put(left, ARROW_LEFT_X, ARROW_Y, ARROW_SIZE, ARROW_SIZE);
        right = arrow(ui, "right", +1);
        put(right, ARROW_RIGHT_X, ARROW_Y, ARROW_SIZE, ARROW_SIZE);

        pageLabel = label(Align.center);
        put(pageLabel, PAGE_X, PAGE_Y, PAGE_WIDTH, PAGE_HEIGHT);

        // Fills every widget once, so the window shows the use case's state before any call to
        // show.
        refresh();
    }

    public void show(GardenState value) {
        state = value == null ? new GardenState() : value;
        int last = state.pageCount();
        // Clamping down keeps the page from pointing past the end when a new snapshot has fewer
        // pages.
        if (page > last) {
            page = last;
        }
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The countdown depends on wall-clock time, so it is redrawn here rather than only in
        // refresh.
        sinceTick += delta;
        if (sinceTick < TICK) {
            return;
        }
        sinceTick = 0f;
        showTime();
    }

    private void refresh() {
        List<GardenThreshold> chestRows = state.chests();
        for (int i = 0; i < chests.size(); i++) {
            chests.get(i).show(i < chestRows.size() ? chestRows.get(i) : null);
        }

        // Gifts come one page at a time; cells beyond the page's rows get null and show empty.
        List<GardenThreshold> giftRows = state.gifts(page);
        // Holds the threshold values of the visible gifts in cell order; GardenText.fill and next
        // compare the point total against them to get the bar ratio and the next target.
        int[] full = new int[giftRows.size()];
        for (int i = 0; i < gifts.size(); i++) {
            GardenThreshold cell = i < giftRows.size() ? giftRows.get(i) : null;
            gifts.get(i).show(cell);
            if (cell != null) {
                full[i] = cell.value();
            }
        }

        int points = state.pointTotal();
        progress.ratio(GardenText.fill(points, full));
        progressLabel.setText(GardenText.progress(points, GardenText.next(points, full)));

        // The shop credit figure is read from creditPoints and is separate from the pointTotal
        // that drives the bar.
        this.points.setText("Очки: " + GardenText.grouped(state.creditPoints()));

        int last = state.pageCount();
        pageLabel.setText(GardenText.page(page, last));
        // On page 1 of 3 the left arrow is disabled and dimmed while the right arrow stays active.
        gate(left, page > 1);
        gate(right, page < last);

        showTime();
    }

    private void showTime() {
        // A dash replaces the countdown until the state reports that the end time is known.
        if (!state.known()) {
            timer.setText("—");
        } else {
            timer.setText(GardenText.countdown(state.remaining(System.currentTimeMillis())));
        }
    }

    private void turn(int by) {
        int last = state.pageCount();
        int next = page + by;
        // Moves past either end are ignored without a refresh; for example, page 3 of 3 with +1
        // gives 4 > 3 and returns.
        if (next < 1 || next > last) {
            return;
        }
        page = next;
        refresh();
    }

    /**
     * Sends only the row's number to the use case; a null row or a missing use case is dropped.
     */
    private void ask(GardenThreshold row) {
        if (row == null || garden == null) {
            return;
        }
        garden.claim(row.no());
    }

    private Button arrow(UiSkin ui, String style, final int by) {
        Button button = new Button(ui.skin(), style);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                turn(by);
            }
        });
        return button;
    }

    /**
     * Disabling blocks the button's change events, and half alpha shows that state.
     */
    private static void gate(Button button, boolean on) {
        button.setDisabled(!on);
        button.getColor().a = on ? 1f : DISABLED_ALPHA;
    }

    /**
     * Labels are untouchable so they never take hits meant for the cells or buttons around them.
     */
    private Label label(int align) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    // Vertical offset that centres a 16px text line inside a box of the given height.
    private static float baselineLift(float boxHeight) {
        // For the 14.05-unit progress box: (14.05 - 16) / 2 + 4 = 3.025 units up.
        return (boxHeight - 16f) / 2 + 4f;
    }
}
