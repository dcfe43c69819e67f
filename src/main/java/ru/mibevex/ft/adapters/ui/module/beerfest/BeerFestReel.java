/*
 * Draws a vertical strip of item cells inside a clipped window and animates it toward a target
 * symbol. showIdle sets a still three-cell strip. spin asks BeerFestReelPlan for the strip, the
 * final below, center and above symbols, the scroll distance and the duration; act then advances
 * offset along the plan's easing until the duration has passed and runs the callback once. draw
 * places each cell from offset, skips cells outside the window, and caches item icons by id. Both
 * showIdle and spin call halt first, which snaps a running spin to its end without firing its
 * callback.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.BeerFestReelPlan;

/**
 * Барабан пивофеста: лента ячеек с иконками предметов, обрезанная по окну,
 * поверх неё — затемняющий overlay shade.
 */
final class BeerFestReel extends Actor {

    /** Окно барабана. */
    static final float MASK_X = 104f;
    static final float MASK_Y = 243f;
    static final float MASK_W = 144f;
    static final float MASK_H = 97f;

    /**
     * Cell geometry in window pixels measured downward from the window top: slot 0 starts 17 down,
     * and slots are 62 apart.
     */
    private static final float PLANK_W = 144f;
    private static final float PLANK_H = 62f;
    private static final float PLANK_TOP = 17f;
    private static final float ICON = 50f;
    private static final float ICON_LEFT = 47f;
    private static final float ICON_TOP = 23f;

    private final UiSkin ui;
    private final GameDataRepository data;
    /** Фоны ячеек ленты. */
    private final Drawable[] planks = new Drawable[3];
    private final Drawable shade;
    /**
     * Also stores null for ids with no item or icon, so a cached miss is not looked up again.
     */
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final Random random = new Random();

    /** Символы ленты, начиная с нижнего. */
    private List<Integer> cells = new ArrayList<>();
    /**
     * -1 marks an empty position; hasSymbols tests only center.
     */
    private int below = -1;
    private int center = -1;
    private int above = -1;

    /**
     * Pixels the strip has scrolled down so far, rising from 0 to distance during a spin.
     */
    private float offset;
    private float distance;
    private float elapsed;
    private float duration;
    private boolean running;
    private Runnable onDone;

    BeerFestReel(UiSkin ui, GameDataRepository data) {
        this.ui = ui;
        this.data = data;
        for (int i = 0; i < planks.length; i++) {
            planks[i] = ui.image("beerfest", "cell-" + i);
        }
        shade = ui.image("beerfest", "shade");
        setSize(MASK_W, MASK_H);
        setTouchable(Touchable.disabled);
    }

    boolean running() {
        return running;
    }

    boolean hasSymbols() {
        return center != -1;
    }

    /** Неподвижный кадр с заданными символами в центре, сверху и снизу. */
    void showIdle(int center, int above, int below) {
        // Halting first drops the callback of any spin still in progress.
        halt();
        this.center = center;
        this.above = above;
        this.below = below;
        cells = new ArrayList<>();
        cells.add(below);
        cells.add(center);
        cells.add(above);
        // With both at zero, the three cells rest at slots -1, 0 and 1.
        offset = 0f;
        distance = 0f;
    }

    /**
     * Запускает прокрутку ленты к целевому символу по плану BeerFestReelPlan; onDone вызывается по остановке.
     */
    void spin(int[] pool, int target, boolean fast, Runnable onDone) {
        halt();
        // The current visible symbols go into the plan, so the new strip starts from what is on
        // screen.
        BeerFestReelPlan.Strip plan = BeerFestReelPlan.spin(below, center, above, pool, target, fast, random::nextInt);
        cells = new ArrayList<>(plan.cells());
        below = plan.below();
        center = plan.center();
        above = plan.above();
        offset = 0f;
        distance = plan.distance();
        elapsed = 0f;
        duration = BeerFestReelPlan.duration(fast);
        this.onDone = onDone;
        running = true;
    }

    /** Останавливает прокрутку в конечной позиции без вызова колбэка. */
    void halt() {
        if (!running) {
            return;
        }
        running = false;
        // Jumps to the final position, so the frame shows the planned end symbols.
        offset = distance;
        onDone = null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!running) {
            return;
        }
        elapsed += delta;
        // A zero or negative duration finishes on the first frame.
        float progress = duration <= 0f ? 1f : elapsed / duration;
        if (progress >= 1f) {
            running = false;
            offset = distance;
            Runnable done = onDone;
            // The field is cleared before the callback runs, so a callback that starts another
            // spin keeps its own onDone.
            onDone = null;
            if (done != null) {
                done.run();
            }
            return;
        }
        // Сдвиг ленты по кривой замедления.
        offset = distance * BeerFestReelPlan.ease(progress);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color own = getColor();
        batch.setColor(own.r, own.g, own.b, own.a * parentAlpha);
        // Pending draws are flushed before clipping starts, so they are not cut by this window;
        // clipBegin returns false for an empty area, and nothing is drawn.
        batch.flush();
        if (!clipBegin(getX(), getY(), getWidth(), getHeight())) {
            return;
        }
        float x = getX();
        float top = getY() + getHeight();
        for (int index = 0; index < cells.size(); index++) {
            // Cell index 0 is slot -1. At offset 0: slot -1 has y = 17 + 62 = 79, slot 0 has y =
            // 17, slot 1 has y = -45 and is still partly visible because -45 + 62 > 0. A growing
            // offset moves every cell down.
            int slot = index - 1;
            float y = PLANK_TOP - slot * PLANK_H + offset;
            if (y > MASK_H || y + PLANK_H < 0f) {
                continue;
            }
            int rare = cells.get(index);
            planks[BeerFestReelPlan.plank(rare, slot)]
                    .draw(batch, x, Math.round(top - y - PLANK_H), PLANK_W, PLANK_H);
            Drawable icon = icon(rare);
            if (icon != null) {
                float iconY = ICON_TOP - slot * PLANK_H + offset;
                icon.draw(batch, x + ICON_LEFT, Math.round(top - iconY - ICON), ICON, ICON);
            }
        }
        // The shade is drawn last, over the cells and inside the clip.
        shade.draw(batch, x, getY(), MASK_W, MASK_H);
        // Flushed before clipEnd so the cells and the shade are actually clipped; the batch colour
        // is then reset to white.
        batch.flush();
        clipEnd();
        batch.setColor(Color.WHITE);
    }

    private Drawable icon(int item) {
        if (item == -1) {
            return null;
        }
        Drawable drawable = icons.get(item);
        if (drawable == null && !icons.containsKey(item)) {
            ItemConfig config = data.item(item);
            drawable = config != null ? ui.icon("item", config.icon()) : null;
            icons.put(item, drawable);
        }
        return drawable;
    }
}
