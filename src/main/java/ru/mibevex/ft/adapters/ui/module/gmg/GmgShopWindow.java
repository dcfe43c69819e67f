/*
 * Builds the shop window from the "worldSportShop" layout pack: a close button, labels for credits
 * and page number, previous/next page buttons and nine offer cells in a 3x3 grid. The page buttons
 * only ask GmgUseCase for a neighbouring page number, and show is what then refreshes the labels
 * and fills the cells from the page it is given. The page field links the two, since the buttons
 * read its page number.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgShopOffer;
import ru.mibevex.ft.domain.entity.GmgShopPage;

/** GMG credit shop: a 3x3 grid of offers with page buttons. */
public final class GmgShopWindow extends PackWindow {
    private static final String PACK = "worldSportShop";
    private static final int COLUMNS = 3, ROWS = 3;
    /** Distance between neighbouring cells. */
    private static final float STEP_X = 190, STEP_Y = 105;

    private final List<GmgShopCell> cells = new ArrayList<>();
    private final GlowLabel money;
    private final GlowLabel pageText;
    /**
     * Starts as an empty page, so the page buttons have a number to step from before the first
     * show call.
     */
    private GmgShopPage page = new GmgShopPage();

    public GmgShopWindow(UiSkin ui, GmgUseCase gmg, GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        addClose(getWidth() - 44, 10);

        money = new GlowLabel("", ui.skin(), "default");
        money.setAlignment(Align.center);
        money.setTouchable(Touchable.disabled);
        place(money, "moneyTxt");

        pageText = new GlowLabel("", ui.skin(), "default");
        pageText.setAlignment(Align.center);
        pageText.setTouchable(Touchable.disabled);
        place(pageText, "pageTxt");

        // Steps from the last page passed to show; the button itself changes nothing on screen.
        addActor(new PackButton(ui, PACK, layout, "leftBtn", false, () -> gmg.shopPage(page.page() - 1)));
        addActor(new PackButton(ui, PACK, layout, "rightBtn", false, () -> gmg.shopPage(page.page() + 1)));

        float left = layout.x("cell0");
        // Gap from the window's top edge to the top of cell0, so rows can be laid out downward
        // from there.
        float top = getHeight() - layout.y("cell0") - layout.height("cell0");
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                GmgShopCell cell = new GmgShopCell(ui, PACK, layout, gameData, gmg);
                cell.setPosition(left + column * STEP_X,
                                 getHeight() - (top + row * STEP_Y) - cell.getHeight());
                cells.add(cell);
                addActor(cell);
            }
        }
    }

    public void show(GmgShopPage data) {
        // A null page is treated as an empty page, so the code below never meets null.
        page = data == null ? new GmgShopPage() : data;
        money.setText(String.valueOf(page.credits()));
        // A maxPage below 1 still shows as "/1", so page 1 with maxPage 0 reads "1/1".
        pageText.setText(page.page() + "/" + Math.max(1, page.maxPage()));
        List<GmgShopOffer> offers = page.offers();
        for (int index = 0; index < cells.size(); index++) {
            // Cell i gets offer i, and cells past the end of the offers get null; offers past the
            // ninth are not shown.
            cells.get(index).show(index < offers.size() ? offers.get(index) : null, page.credits());
        }
    }
}
