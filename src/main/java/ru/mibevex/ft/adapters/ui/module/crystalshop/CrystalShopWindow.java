/*
 * Shows the crystal shop catalogue one page of nine cells at a time. The constructor builds nine
 * CrystalShopCells in a shared grid group at positions from CrystalShopPages, adds two arrow
 * buttons and a page label, then calls refresh() for the first page. The paging state is the
 * offers list and the current page, starting at 1. showCatalog() and turn() change that state
 * through CrystalShopPages.clampPage and then call refresh(), which reassigns every cell, gates
 * the arrows and rewrites the counter. A buy click in any cell reaches purchase(), which passes
 * the offer id to the use case.
 */
package ru.mibevex.ft.adapters.ui.module.crystalshop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.CrystalShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.CrystalShopOffer;
import ru.mibevex.ft.domain.service.CrystalShopPages;

/**
 * The crystal shop: a grid of nine offer cells, page arrows with a page counter and a close button.
 */
public final class CrystalShopWindow extends PackWindow {
    static final String PACK = "crystalShop";
    private static final String LEFT = "leftBtn";
    private static final String RIGHT = "rightBtn";
    private static final String PAGE = "pageTxt";
    private static final float CLOSE_X = 528f;
    private static final float CLOSE_Y = 38f;

    private final List<CrystalShopCell> cells = new ArrayList<>();
    private final CrystalShopUseCase crystalShop;
    private final PackButton left;
    private final PackButton right;
    private final Label page;

    private List<CrystalShopOffer> offers;
    private int current = 1;

    public CrystalShopWindow(UiSkin ui, CrystalShopUseCase crystalShop,
                             GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        this.crystalShop = crystalShop;
        // With no use case the window still builds over an empty list, and purchase() later does
        // nothing.
        this.offers = crystalShop == null ? Collections.emptyList() : crystalShop.offers();
        addClose(CLOSE_X, CLOSE_Y);

        // Cells share one group that passes touches to its children only.
        Group grid = new Group();
        // The grid covers the whole window, so cell positions use window coordinates.
        grid.setSize(getWidth(), getHeight());
        grid.setTouchable(Touchable.childrenOnly);
        addActor(grid);
        // The nine cells are created once and reused for every page; refresh() only changes which
        // offer each one shows.
        for (int index = 0; index < 9; index++) {
            CrystalShopCell cell = new CrystalShopCell(ui, PACK, layout, gameData,
                    new CrystalShopCell.Buy() {
                        @Override
                        public void buy(CrystalShopOffer offer) {
                            purchase(offer);
                        }
                    });
            // CrystalShopPages gives top-down cell coordinates; these are shifted by fixed offsets
            // of 24 and 66 and flipped into bottom-up y using the cell's height.
            cell.setPosition(CrystalShopPages.cellX(index) + 24,
                    getHeight() - 66f - CrystalShopPages.cellTopY(index) - cell.getHeight());
            grid.addActor(cell);
            cells.add(cell);
        }

        left = new PackButton(ui, PACK, layout, LEFT, false, new Runnable() {
            @Override
            public void run() {
                turn(-1);
            }
        });
        addActor(left);
        right = new PackButton(ui, PACK, layout, RIGHT, false, new Runnable() {
            @Override
            public void run() {
                turn(1);
            }
        });
        addActor(right);

        page = new GlowLabel("", ui.skin(), "default");
        page.setAlignment(Align.center);
        page.setTouchable(Touchable.disabled);
        addActor(page);
        // The counter uses the same baseline lift as the cell labels so its text lines up with
        // them.
        page.setBounds(Math.round(layout.x(PAGE)),
                Math.round(layout.y(PAGE) + CrystalShopCell.baselineLift(layout.height(PAGE))),
                layout.width(PAGE), layout.height(PAGE));
        // Fills the cells right away, so the first page is visible before any catalogue update
        // arrives.
        refresh();
    }

    /** Replaces the catalogue and keeps the current page in range. */
    public void showCatalog(List<CrystalShopOffer> catalog) {
        // A null catalogue becomes an empty list, so later size() and get() calls never see null.
        offers = catalog == null ? Collections.<CrystalShopOffer>emptyList() : catalog;
        // The current page is re-clamped against the new size, so a shrunk catalogue pulls the
        // page back into range.
        current = CrystalShopPages.clampPage(current, offers.size());
        refresh();
    }

    private void turn(int delta) {
        int next = CrystalShopPages.clampPage(current + delta, offers.size());
        // At either end, clamping returns the same page, so the click changes nothing and no
        // refresh runs.
        if (next == current) {
            return;
        }
        current = next;
        refresh();
    }

    private void refresh() {
        int count = offers.size();
        int visible = CrystalShopPages.visibleCells(current, count);
        for (int index = 0; index < cells.size(); index++) {
            // The offer index is computed for every cell but only used when the cell is within the
            // visible count; cells past it get null and hide.
            int sibling = CrystalShopPages.offerIndex(current, index);
            cells.get(index).show(index < visible ? offers.get(sibling) : null);
        }
        gate(left, CrystalShopPages.leftEnabled(current));
        gate(right, CrystalShopPages.rightEnabled(current, count));
        page.setText(CrystalShopPages.label(current, count));
    }

    /** A disabled arrow stays visible at half opacity. */
    private static void gate(PackButton button, boolean enabled) {
        button.setDisabled(!enabled);
        // The disabled state is also shown by halving the button's own alpha, since the arrow is
        // not hidden.
        button.getColor().a = enabled ? 1f : 0.5f;
    }

    private void purchase(CrystalShopOffer offer) {
        // Ignores clicks with no offer or no use case; otherwise only the offer id is sent.
        if (offer == null || crystalShop == null) {
            return;
        }
        crystalShop.buy(offer.id());
    }
}
