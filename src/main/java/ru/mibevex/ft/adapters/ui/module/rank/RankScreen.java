/*
 * Builds the rankings window: five mode tabs, a column header image, search and "my rank" buttons,
 * paging, a page-jump field and ten reusable row slots. Every button forwards to RankUseCase, and
 * refusals from search, goToPage and canInspect become alert messages. show redraws slots, page
 * text, paging buttons and tab states from a RankPage; tab clicks refresh tabs and header at once
 * through showMode.
 */
package ru.mibevex.ft.adapters.ui.module.rank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.RankUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.RankPage;
import ru.mibevex.ft.domain.entity.RankRow;
import ru.mibevex.ft.domain.service.RankPlan;

/**
 * The rankings window: mode tabs, name search, paging and the rank rows.
 */
public final class RankScreen extends PackWindow {

    private static final String PACK = "rank";
    /**
     * Fixed number of row slots; rows of a page beyond this count are never shown.
     */
    private static final int ROWS = 10;

    private static final float CLOSE_X = 723f;
    private static final float CLOSE_Y = 38f;

    private static final String SELF = "Невозможно провести собственный осмотр";
    private static final String ENTER_NAME = "Введите имя игрока";
    private static final String BAD_PAGE = "Страницы не могут быть больше общего количества страниц или меньше 1";

    private static final Color PAGE_COLOR = new Color(0.6f, 0.4f, 0.0f, 1f);

    /**
     * Four digits, matching the 9999 clamp in number().
     */
    private static final int PAGE_DIGITS = 4;
    private static final int NAME_LIMIT = 24;

    private final RankUseCase rank;
    private final Consumer<RankRow> onInspect;
    private final Consumer<String> alert;
    private final List<RankListRow> rows = new ArrayList<>();
    private final Image column = new Image();
    private final RankMode[] tabModes;
    private final RankTab[] tabs;
    private final TextField nameField;
    private final PackButton prev;
    private final PackButton next;
    private final Label page;
    private final TextField pageField;

    /**
     * Up, over and down frame suffixes of a plain tab, with no image shift.
     */
    private static final String[] FRAMES = {"", "-over", "-down"};
    private static final float[] NO_SHIFT = {0f, 0f, 0f};

    /**
     * Flowers tab: its frames are used in reverse order, and its image
     * shifts horizontally per state.
     */
    private static final String[] FLOWERS_FRAMES = {"-down", "-over", ""};
    /**
     * Ordered up, over, checked as RankTab reads them: the idle image sits 13 to the right, the
     * checked one 13 to the left.
     */
    private static final float[] FLOWERS_SHIFTS = {13f, 0f, -13f};

    public RankScreen(UiSkin ui, RankUseCase rank, GameDataRepository gameData,
            Consumer<RankRow> onInspect, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.rank = rank;
        this.onInspect = onInspect;
        this.alert = alert;

        addClose(CLOSE_X, CLOSE_Y);

        // Plate behind the page number.
        Image rankShadow = new Image(ui.image(PACK, "pageBg"));
        rankShadow.setTouchable(Touchable.disabled);
        // Added before tabs and labels, so it draws beneath them.
        place(rankShadow, "pageBg");

        // The fifth tab has no mode and stays disabled.
        tabModes = new RankMode[]{RankMode.POWER, RankMode.FORTUNE, RankMode.LEVEL,
                RankMode.FLOWERS, null};
        tabs = new RankTab[tabModes.length];
        // The loop index links a tab to its layout element, btn1 to btn5, and to its entry in
        // tabModes.
        for (int i = 0; i < tabModes.length; i++) {
            RankMode mode = tabModes[i];
            tabs[i] = tab(ui, mode, i);
            addActor(tabs[i]);
        }

        column.setTouchable(Touchable.disabled);
        place(column, "icomc");

        nameField = input(ui, "nameTxt", NAME_LIMIT, false);
        addActor(new PackButton(ui, PACK, layout, "searchBtn", false, this::search));
        addActor(new PackButton(ui, PACK, layout, "myBtn", false, rank::showMyRank));

        prev = new PackButton(ui, PACK, layout, "leftBtn", false, rank::prevPage);
        next = new PackButton(ui, PACK, layout, "rightBtn", false, rank::nextPage);
        addActor(prev);
        addActor(next);

        page = new Label("", ui.skin(), "titleWhite");
        page.setAlignment(Align.center);
        page.setColor(PAGE_COLOR);
        page.setTouchable(Touchable.disabled);
        place(page, "pageTxt");

        pageField = input(ui, "goPageTxt", PAGE_DIGITS, true);
        addActor(new PackButton(ui, PACK, layout, "goBtn", false, this::jump));

        // Rows are positioned inside this group, from its top down.
        Group area = new Group();
        // Slots position themselves in this group's coordinates, so y 0 is the bottom of the rows
        // area.
        area.setBounds(layout.x("rows"), layout.y("rows"), layout.width("rows"), layout.height("rows"));
        addActor(area);

        for (int i = 0; i < ROWS; i++) {
            RankListRow row = new RankListRow(ui, layout, gameData, this::inspect);
            // Slots stay hidden until show fills them.
            row.setVisible(false);
            rows.add(row);
            area.addActor(row);
        }
    }

    /** Fills the row slots from a page. */
    public void show(RankPage snapshot, String ownActorId) {
        List<RankRow> data = snapshot.rows();
        boolean[] visible = RankPlan.visibleRows(data);
        // Slots stack downward from the area's top; an area 400 high with rows 50 and 40 high puts
        // them at y 350 and 310.
        float top = layout.height("rows");

        for (int i = 0; i < rows.size(); i++) {
            RankListRow slot = rows.get(i);
            if (i >= data.size()) {
                slot.hideRow();
                continue;
            }
            slot.show(data.get(i), ownActorId);
            // Height is read after slot.show has resized the slot for its index; a slot hidden by
            // visibleRows still takes its space.
            top -= slot.getHeight();
            slot.setPosition(0, top);
            slot.setVisible(visible[i]);
        }

        page.setText(snapshot.page() + "/" + snapshot.maxPage());
        // With no pages the jump field stays blank instead of showing a page number.
        pageField.setText(snapshot.maxPage() <= 0 ? "" : String.valueOf(snapshot.page()));
        prev.setVisible(snapshot.hasPrev());
        next.setVisible(snapshot.hasNext());
        showMode();
    }

    /**
     * Checks only the tab whose mode equals the current mode and unchecks the rest; the header
     * frame also follows the mode.
     */
    private void showMode() {
        RankMode mode = rank.mode();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setChecked(tabModes[i] == mode);
        }
        column.setDrawable(ui.image(PACK, "icomc-" + mode.columnFrame()));
    }

    /**
     * Clears only the two text fields; rows, page label and tabs keep their state.
     */
    public void reset() {
        nameField.setText("");
        pageField.setText("");
    }

    private void search() {
        // Only the empty-name refusal is reported; other results are left to the use case.
        if (rank.search(nameField.getText()) == RankPlan.Refusal.EMPTY_NAME) {
            alert.accept(ENTER_NAME);
        }
    }

    private void jump() {
        // Empty or non-numeric input becomes 0, which goToPage judges like any other number.
        int wanted = number(pageField.getText());
        if (rank.goToPage(wanted) == RankPlan.Refusal.BAD_PAGE) {
            alert.accept(BAD_PAGE);
        }
    }

    private void inspect(RankRow row) {
        // Inspecting the player's own row is refused with an alert; any other row goes to the
        // inspect callback.
        if (rank.canInspect(row.actorId()) == RankPlan.Refusal.SELF) {
            alert.accept(SELF);
            return;
        }
        onInspect.accept(row);
    }

    private RankTab tab(UiSkin ui, RankMode mode, int index) {
        String element = "btn" + (index + 1);
        // A tab without a mode gets no action, so RankTab disables it. A click toggles the
        // button's own checked state, so showMode runs afterwards to leave only the current mode's
        // tab checked, even when a checked tab is clicked again.
        Runnable action = mode == null ? null : () -> {
            rank.selectMode(mode);
            showMode();
        };
        if (mode == RankMode.FLOWERS) {
            return new RankTab(ui, PACK, layout, element, FLOWERS_FRAMES, FLOWERS_SHIFTS, action);
        }
        return new RankTab(ui, PACK, layout, element, FRAMES, NO_SHIFT, action);
    }

    private TextField input(UiSkin ui, String element, int maxLength, boolean digitsOnly) {
        // The skin's style is copied so clearing the background affects only these fields, not the
        // shared style.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.background = null;
        TextField field = new TextField("", style);
        field.setAlignment(Align.center);
        field.setMaxLength(maxLength);
        if (digitsOnly) {
            // Only digits can be typed into the page field.
            field.setTextFieldFilter(new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    return c >= '0' && c <= '9';
                }
            });
        }
        place(field, element);
        return field;
    }

    private static int number(String text) {
        // Any non-digit makes the result 0, as does an empty string; "12a" gives 0, "0042" gives
        // 42, and "12345" stops at 9999 on its fifth digit.
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return 0;
            }
            // Clamped while accumulating so long input cannot overflow.
            result = result * 10 + (c - '0');
            if (result > 9999) {
                return 9999;
            }
        }
        return result;
    }
}
