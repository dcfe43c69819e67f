/*
 * Hosts a beer-fest window with two tab pages (slot machine and mage review), tab buttons, a
 * result panel and a close button, all on one page-sized area. The frame drives it through opened,
 * closed, onState and onSpun. Spin clicks call the use case. A successful response animates the
 * reel, and its completion callback spinDone tells the use case the reel stopped, then shows the
 * won item, tickets and slot rows. For a multi-outcome spin it also shows a result panel, or keeps
 * that panel pending while the review tab is visible. Button enablement is recomputed from
 * beerFest.canSpin() after each state change or spin step.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BeerFestUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BeerFestOutcome;
import ru.mibevex.ft.domain.entity.BeerFestSlot;
import ru.mibevex.ft.domain.entity.BeerFestSpin;
import ru.mibevex.ft.domain.entity.BeerFestState;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.BeerFestPlan;

/**
 * Beer fest: slot machine + mage cards review, in pack art, with a result panel for
 * multi-spins.
 */
public final class BeerFestWindow extends PackWindow {

    /** Resource pack holding the beer-fest windows and icons. */
    public static final String PACK = "beerfest";

    /** Page size. */
    static final float VIEW_W = 767f;
    static final float VIEW_H = 546f;

    /** Inner inset of the slot machine art. */
    static final float INNER_X = 39f;
    static final float INNER_Y = 96f;
    static final float INNER_W = 692f;
    static final float INNER_H = 414f;

    static final int TAB_SLOT = 0;
    static final int TAB_REVIEW = 1;
    /**
     * X positions indexed by TAB_SLOT and TAB_REVIEW; the active-tab image sits 3px higher than
     * the clickable inactive button.
     */
    private static final float[] TAB_X = {52f, 208f};
    private static final float TAB_ON_Y = 72f;
    private static final float TAB_OFF_Y = 75f;

    private final GameDataRepository data;
    private final BeerFestUseCase beerFest;

    private final BeerFestSlotPage slotPage;
    private final BeerFestReviewPage reviewPage;
    private final Image tabSlotOn;
    private final Image tabReviewOn;
    private final BeerFestTintButton tabSlotBtn;
    private final BeerFestTintButton tabReviewBtn;
    private final BeerFestResultPanel resultPanel;

    /**
     * Holds -1 until the constructor's showTab call.
     */
    private int tab = -1;
    /**
     * Rows from a multi-spin that finished while the review tab was visible; they are shown once
     * the slot tab is selected again.
     */
    private List<BeerFestResultPanel.Row> pendingResult;
    /**
     * The current mage page is not reset by opened, so it persists across tab switches and
     * reopening.
     */
    private int mageIndex;

    public BeerFestWindow(UiSkin ui, GameDataRepository data, AssetSource assets,
            BeerFestUseCase beerFest, Runnable onClose) {
        super(ui, PACK, onClose);
        this.data = data;
        this.beerFest = beerFest;

        // The shared pack art is used as well.
        usePack("common");

        // One grayscale shader is shared by the slot page and the result panel.
        ShaderProgram gray = GrayImage.loadShader();

        slotPage = new BeerFestSlotPage(ui, data, gray, () -> spin(0), () -> spin(1));
        put(slotPage, 0f, 0f, VIEW_W, VIEW_H);

        reviewPage = new BeerFestReviewPage(ui, data, assets, () -> turnMage(-1), () -> turnMage(1));
        put(reviewPage, 0f, 0f, VIEW_W, VIEW_H);

        tabSlotOn = tabImage("tabSlotOn", TAB_X[TAB_SLOT], TAB_ON_Y);
        tabReviewOn = tabImage("tabReviewOn", TAB_X[TAB_REVIEW], TAB_ON_Y);
        tabSlotBtn = put(new BeerFestTintButton(ui.image(PACK, "tabSlot"), this::toSlot), TAB_X[TAB_SLOT], TAB_OFF_Y,
                136f, 28f);
        tabReviewBtn = put(new BeerFestTintButton(ui.image(PACK, "tabReview"), this::toReview),
                TAB_X[TAB_REVIEW], TAB_OFF_Y, 136f, 28f);

        resultPanel = new BeerFestResultPanel(ui, data, gray, () -> spin(1), this::closeResult);
        put(resultPanel, 0f, 0f, VIEW_W, VIEW_H);

        // Title-bar close X (pack art).
        put(new BeerFestTintButton(ui.image(PACK, "close"), this::close), 733f, 38f, 26f, 25f).setName("close");

        // The window starts on the slot tab with an empty state until opened supplies the real
        // one.
        showTab(TAB_SLOT);
        applyState(BeerFestState.NONE);
    }

    // ---- frame callbacks ----

    public void opened() {
        // Reopening discards any pending result and returns to the slot tab.
        pendingResult = null;
        resultPanel.hide();
        showTab(TAB_SLOT);
        applyState(beerFest.state());
    }

    public void closed() {
        // The reel is halted and the avatar cleared so nothing keeps animating or holding the
        // avatar while the window is closed.
        slotPage.reel.halt();
        reviewPage.clearAvatar();
        resultPanel.hide();
    }

    /** Applies a fresh beer-fest state to the window. */
    public void onState(BeerFestState state) {
        applyState(state);
    }

    /** Spin response: stop the reel on the won item and show the result. */
    public void onSpun(BeerFestSpin spin, BeerFestState state) {
        // The spin resolved after the window left the stage (switched away or closed): just free
        // the slot for the next spin instead of running a reel nothing renders.
        if (getStage() == null) {
            beerFest.reelStopped();
            return;
        }
        // A spin that did not succeed only refreshes tickets and buttons; the reel is left as it
        // is.
        if (!spin.ok()) {
            slotPage.setTickets(state.tickets());
            refreshButtons();
            return;
        }
        BeerFestOutcome last = spin.last();
        // The reel stops on the last outcome's item, with the flag true when the spin produced
        // more than one outcome. The callback captures this spin and state.
        slotPage.reel.spin(pool(state), last.itemId(), spin.outcomes().size() > 1,
                () -> spinDone(spin, state));
    }

    private void spinDone(BeerFestSpin spin, BeerFestState state) {
        // reelStopped runs before refreshButtons at the end, so the enablement check happens after
        // the use case knows the reel stopped.
        beerFest.reelStopped();
        BeerFestOutcome last = spin.last();
        ItemConfig item = data.item(last.itemId());
        boolean mage = BeerFestPlan.isMageCard(item, data);
        slotPage.showWon(item, BeerFestPlan.itemTitle(item, last.itemId(), data),
                BeerFestPlan.outcomeDetail(last, mage), mage);
        // Tickets are taken from the spin response here, not from the state.
        slotPage.setTickets(spin.tickets());

        applyRows(state);

        // A single-outcome spin only updates the page; a multi-outcome spin builds one row per
        // outcome, in outcome order.
        if (spin.outcomes().size() > 1) {
            List<BeerFestResultPanel.Row> rows = new ArrayList<>();
            for (BeerFestOutcome o : spin.outcomes()) {
                ItemConfig it = data.item(o.itemId());
                boolean m = BeerFestPlan.isMageCard(it, data);
                rows.add(new BeerFestResultPanel.Row(it, BeerFestPlan.itemTitle(it, o.itemId(), data),
                        BeerFestPlan.outcomeDetail(o, m), m));
            }
            // If the user switched to the review tab during the animation, the rows are kept for
            // toSlot.
            if (tab == TAB_SLOT) {
                resultPanel.show(rows);
            } else {
                pendingResult = rows;
            }
        }
        refreshButtons();
    }

    // ---- state projection ----

    private void applyState(BeerFestState state) {
        List<BeerFestSlot> slots = state.slots();
        applyRows(state);
        slotPage.setTickets(state.tickets());

        // The idle reel is seeded only once, with the last slot, the second-to-last slot and the
        // first slot. With 5 slots this gives items of slots 4, 3, 0; with 1 slot it gives slot 0
        // three times.
        if (!slotPage.reel.hasSymbols() && !slots.isEmpty()) {
            slotPage.reel.showIdle(slots.get(slots.size() - 1).itemId(),
                    slots.get(Math.max(0, slots.size() - 2)).itemId(), slots.get(0).itemId());
        }

        // The second argument is true while a spin is awaited or one has already happened; a null
        // result means no message is shown.
        String won = BeerFestPlan.wonMessage(state, beerFest.awaiting() || beerFest.lastSpin() != null);
        if (won != null) {
            slotPage.showWonMessage(won);
        }
        refreshButtons();
    }

    private void applyRows(BeerFestState state) {
        List<BeerFestSlot> slots = state.slots();
        // Rows beyond the slot count are cleared with a null item and empty texts.
        for (int i = 0; i < slotPage.rowCount(); i++) {
            BeerFestSlot slot = i < slots.size() ? slots.get(i) : null;
            if (slot == null) {
                slotPage.row(i).update(null, "", "", false);
                continue;
            }
            ItemConfig item = data.item(slot.itemId());
            slotPage.row(i).update(item, BeerFestPlan.itemTitle(item, slot.itemId(), data),
                    BeerFestPlan.receivedText(state, slot.slot()), BeerFestPlan.isMageCard(item, data));
        }
    }

    private void refreshButtons() {
        boolean on = beerFest.canSpin();
        slotPage.setButtonsEnabled(on);
        resultPanel.setMoreEnabled(on);
    }

    // ---- spin / navigation ----

    private void spin(int mode) {
        // A false return means no spin started, so the panel and buttons stay as they were.
        if (!beerFest.spin(mode)) {
            return;
        }
        // Hides the previous results so they do not cover the new spin.
        resultPanel.hide();
        refreshButtons();
    }

    private void closeResult() {
        resultPanel.hide();
    }

    /**
     * Item ids in slot order. An empty state yields {-1} so the reel never receives an empty
     * array.
     */
    private static int[] pool(BeerFestState state) {
        List<BeerFestSlot> slots = state.slots();
        int[] ids = new int[slots.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = slots.get(i).itemId();
        }
        return ids.length == 0 ? new int[]{-1} : ids;
    }

    private void toSlot() {
        showTab(TAB_SLOT);
        if (pendingResult != null) {
            // A pending result is shown once and then cleared.
            resultPanel.show(pendingResult);
            pendingResult = null;
        }
    }

    private void toReview() {
        showTab(TAB_REVIEW);
        reviewPage.showMage(mageIndex);
    }

    private void turnMage(int dir) {
        int n = BeerFestPlan.MAGE_ROLES.length;
        // Floor-style wrap: with four roles, index 0 and dir -1 give (-1 % 4 + 4) % 4 = 3, and
        // index 3 and dir +1 give 0.
        mageIndex = ((mageIndex + dir) % n + n) % n;
        reviewPage.showMage(mageIndex);
    }

    // ---- tabs ----

    /** @return the visible tab index. */
    public int tab() {
        return tab;
    }

    void showTab(int t) {
        tab = t;
        slotPage.setVisible(t == TAB_SLOT);
        reviewPage.setVisible(t == TAB_REVIEW);
        tabSlotOn.setVisible(t == TAB_SLOT);
        tabSlotBtn.setVisible(t != TAB_SLOT);
        tabReviewOn.setVisible(t == TAB_REVIEW);
        tabReviewBtn.setVisible(t != TAB_REVIEW);
        // The result panel is hidden whenever the slot tab is not the visible one.
        if (t != TAB_SLOT) {
            resultPanel.hide();
        }
    }

    private Image tabImage(String region, float x, float y) {
        Image image = new Image(ui.image(PACK, region));
        // The active-tab image ignores touches, so clicks on the current tab do nothing.
        image.setTouchable(Touchable.disabled);
        return put(image, x, y, image.getPrefWidth(), image.getPrefHeight());
    }
}
