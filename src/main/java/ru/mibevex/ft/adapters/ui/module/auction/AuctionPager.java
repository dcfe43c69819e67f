/*
 * Draws a centred page switcher: a fixed-width counter label between a left and a right arrow
 * button. An arrow click does not change the page itself. It only passes the requested page number
 * to the listener, so the counter and the arrows change only when the owner calls show with the
 * new page and page count.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Листалка страниц: "< n/N >". Каждая стрелка активна, только если есть куда листать. */
final class AuctionPager extends Group {
    interface PageListener { void onPage(int page); }

    static final float HEIGHT = 22f;

    private static final float BUTTON_WIDTH = 28f;
    private static final float LABEL_WIDTH = 90f;
    private static final float GAP = 6f;

    private final AuctionButton left;
    private final AuctionButton right;
    private final GlowLabel counter;
    private int page = 1;
    private int maxPage = 1;

    AuctionPager(UiSkin ui, float width, PageListener listener) {
        this(ui, width, listener, AuctionSkin.DARK);
    }

    /** Цвет счётчика задаётся отдельным параметром. */
    AuctionPager(UiSkin ui, float width, PageListener listener, Color counterColor) {
        setSize(width, HEIGHT);
        // blockX centres the counter. With width 300 it is (300 - 90) / 2 = 105, which puts the
        // left arrow at 105 - 28 - 6 = 71 and the right arrow at 105 + 90 + 6 = 201.
        float blockX = (width - LABEL_WIDTH) * 0.5f;

        left = AuctionButton.drawn(ui, BUTTON_WIDTH, HEIGHT, "<", () -> {
            // The guard reads the stored page and maxPage, which are only 1 and 1 until show runs,
            // so neither arrow reports anything before the first show.
            if (page > 1) listener.onPage(page - 1);
        });
        left.setPosition(blockX - BUTTON_WIDTH - GAP, 0f);
        addActor(left);

        counter = new GlowLabel("1/1", ui.skin(), "default");
        counter.setColor(counterColor);
        counter.setAlignment(Align.center);
        counter.setBounds(blockX, 0f, LABEL_WIDTH, HEIGHT);
        counter.setTouchable(Touchable.disabled);
        addActor(counter);

        right = AuctionButton.drawn(ui, BUTTON_WIDTH, HEIGHT, ">", () -> {
            if (page < maxPage) listener.onPage(page + 1);
        });
        right.setPosition(blockX + LABEL_WIDTH + GAP, 0f);
        addActor(right);
    }

    void show(int page, int maxPage) {
        // Both inputs are clamped: show(5, 0) gives page 1 of 1, show(0, 3) gives page 1 of 3, and
        // show(9, 3) gives page 3 of 3.
        this.maxPage = Math.max(1, maxPage);
        this.page = Math.min(Math.max(1, page), this.maxPage);
        counter.setText(AuctionText.pages(this.page, this.maxPage));
        // Each arrow is disabled at its own end, matching the guards in the click handlers.
        left.setEnabled(this.page > 1);
        right.setEnabled(this.page < this.maxPage);
    }

    int page() { return page; }
}
