package ru.mibevex.ft.adapters.ui.module.elite;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.EliteEntry;
import ru.mibevex.ft.domain.entity.ElitePage;

/**
 * The elite window: the chapter title, the paging buttons and a grid of elite
 * medallions, five per row, for the current page. {@link EliteUseCase} owns the
 * paging and the selection.
 */
public final class EliteWindow extends PackWindow {

    /** The layout sprite the medallion frame is cut from. */
    static final String CELL = "cell";

    /** Stamina cost line shown in the medallion tooltip. */
    static final String STAMINA_HINT = "Расход выносливости: 5 ед.";

    /** Cut-out pack the elite window lives in. */
    private static final String PACK = "essence";

    /** Grid box (window-relative): five cells per row. */
    private static final float GRID_X = 35f;
    private static final float GRID_Y = 150f;
    /**
     * Five cells side by side: 5 * 156 = 780px.
     */
    private static final float GRID_WIDTH = EliteCell.WIDTH * 5;
    /**
     * Fits two full rows (2 * 150 = 300). A sixth entry onward lands at y = 340 - 300 - 150 =
     * -110, below the box.
     */
    private static final float GRID_HEIGHT = 340f;

    private static final float CLOSE_X = 808f;
    private static final float CLOSE_Y = 38f;

    private final UiSkin skin;
    private final GameDataRepository gameData;
    private final EliteUseCase elite;
    private final ShaderProgram gray;

    private final Actor closeButton;
    private final Label title;
    private final PackButton lastButton;
    private final PackButton nextButton;
    private final Group grid;

    public EliteWindow(UiSkin ui, GameDataRepository gameData, EliteUseCase elite, Runnable onClose) {
        super(ui, PACK, onClose);
        this.skin = ui;
        this.gameData = gameData;
        this.elite = elite;
        // One gray shader serves both paging buttons.
        gray = GrayImage.loadShader();

        closeButton = addClose(CLOSE_X, CLOSE_Y);

        // Chapter name above the grid, from the layout.
        title = new GlowLabel("", ui.skin(), "titleWhite");
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        place(title, "uintTxt");

        // Steps one page back; EliteUseCase decides the bounds and the new index.
        lastButton = new PackButton(ui, PACK, layout, "lastBtn", false, () -> elite.page(-1));
        lastButton.setGrayShader(gray);
        addActor(lastButton);
        nextButton = new PackButton(ui, PACK, layout, "nextBtn", false, () -> elite.page(1));
        nextButton.setGrayShader(gray);
        addActor(nextButton);

        grid = new Group();
        // Only the medallions take input.
        grid.setTouchable(Touchable.childrenOnly);
        put(grid, GRID_X, GRID_Y, GRID_WIDTH, GRID_HEIGHT);
    }

    /**
     * Renders the paging bar and the current page's medallions. Clicking a
     * medallion reports its instance id.
     */
    public void show(IntConsumer onChallenge) {
        // Cells are rebuilt on every show. The old ones are dropped, and the glow of the selected
        // cell fades in again from 0.
        grid.clearChildren();

        List<ElitePage> pages = elite.pages();
        int selected = elite.pageIndex();
        // An out-of-range index, including any index on an empty page list, leaves a blank title,
        // both buttons gray and an empty grid.
        if (selected < 0 || selected >= pages.size()) {
            title.setText("");
            setPageButtons(false, false);
            return;
        }

        ElitePage page = pages.get(selected);
        title.setText(page.chapterName());
        // The first page grays the back button and the last page grays the next button; a single
        // page grays both.
        setPageButtons(selected > 0, selected < pages.size() - 1);

        List<EliteEntry> entries = page.entries();
        for (int i = 0; i < entries.size(); i++) {
            EliteCell cell = new EliteCell(skin, PACK, gameData, entries.get(i), onChallenge);
            // Row-major from the top left: entry 7 is column 2, row 1, at x = 312, y = 340 - 300 =
            // 40.
            int column = i % 5;
            int row = i / 5;
            cell.setPosition(column * EliteCell.WIDTH, GRID_HEIGHT - EliteCell.HEIGHT * (row + 1));
            // Highlights the entry whose instance matches the use case's selection, whatever page
            // it is on.
            cell.setSelected(entries.get(i).instanceId() == elite.selectedInstanceId());
            grid.addActor(cell);
        }
    }

    /** First medallion actor, or null when the page is empty. */
    public Actor firstCell() {
        // Child 0 is the first entry, because the grid is cleared and filled in entry order.
        return grid.hasChildren() ? grid.getChild(0) : null;
    }

    /** The close button. */
    public Actor closeButton() {
        return closeButton;
    }

    private void setPageButtons(boolean hasLast, boolean hasNext) {
        // Gray marks a direction with no page to go to.
        lastButton.setGray(!hasLast);
        nextButton.setGray(!hasNext);
    }
}
