/*
 * Builds a window with a header image, a title, a total count and a vertically scrolling table of
 * flower records. Each call to show rebuilds the table from a FlowerState: it sets the total, puts
 * a "Today" header before the first record, adds one "Yesterday or earlier" header before the
 * first record dated before local midnight, and then adds a row for each record. Row actors are
 * kept in a pool and reused by index across calls, while day headers are created anew each time.
 * Fixed offsets are measured from the window's top and handed to put.
 */
package ru.mibevex.ft.adapters.ui.module.flower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FlowerRecord;
import ru.mibevex.ft.domain.entity.FlowerState;

/**
 * Окно «Записи о цветах» — список полученных цветов, построенный из страницы {@code flowerrecord}; размещение
 * координатами относительно верха. Прокручиваемый список с разделителями «Сегодня» / «Вчера или ранее».
 */
public final class FlowerRecordWindow extends PackWindow {

    private static final int BASELINE_LIFT = 3;
    private static final String CAPTION = "Всего цветов:";
    private static final float CAPTION_HEIGHT = 19f;
    private static final float CAPTION_WIDTH = 110f;
    private static final float CAPTION_X = 100f;
    private static final float CAPTION_Y = 110.1f;
    private static final float CLOSE_X = 361f;
    private static final float CLOSE_Y = 38f;
    private static final float DAY_HEIGHT = 16f;
    private static final float DAY_TEXT_X = 3f;
    private static final float DAY_TEXT_Y = 1.85f;
    private static final float DAY_WIDTH = 279f;
    private static final String EARLIER = "Вчера или ранее";
    private static final float GAP = 2f;
    private static final float LIST_HEIGHT = 325f;
    private static final float LIST_WIDTH = 304f;
    private static final float LIST_X = 53f;
    private static final float LIST_Y = 148f;
    /**
     * Public because FlowerRecordRow reads its row background from this same pack.
     */
    public static final String PACK = "flowerrecord";
    private static final String TITLE = "Записи о цветах";
    private static final float TITLE_HEIGHT = 28f;
    private static final float TITLE_WIDTH = 205f;
    private static final float TITLE_X = 100f;
    private static final float TITLE_Y = 33f;
    private static final String TODAY = "Сегодня";
    private static final float TOTAL_X = 212f;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Table list = new Table();
    private final List<FlowerRecordRow> rows = new ArrayList<>();
    private final Label total;

    public FlowerRecordWindow(UiSkin ui, GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.gameData = gameData;
        usePack("common");

        Image rose = new Image(ui.image(PACK, "headerRose"));
        rose.setTouchable(Touchable.disabled);
        place(rose, "headerRose");

        Label title = new CaptionLabel(TITLE, ui.skin(), false);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        Label totalCaption = new Label(CAPTION, ui.skin(), "titleWhite");
        totalCaption.setAlignment(Align.topLeft);
        totalCaption.setTouchable(Touchable.disabled);
        put(totalCaption, CAPTION_X, CAPTION_Y, CAPTION_WIDTH, CAPTION_HEIGHT);
        // The caption and total labels are raised 3 pixels after placement, the same lift used by
        // the rows and cells.
        totalCaption.setY(totalCaption.getY() + BASELINE_LIFT);
        total = new Label("0", ui.skin(), "titleWhite");
        total.setAlignment(Align.topLeft);
        total.setTouchable(Touchable.disabled);
        put(total, TOTAL_X, CAPTION_Y, CAPTION_WIDTH, CAPTION_HEIGHT);
        total.setY(total.getY() + BASELINE_LIFT);

        ScrollPane pane = new ScrollPane(list, ui.skin(), "bare");
        // Only vertical scrolling is enabled; the scroll bars stay visible and edge overscroll is
        // disabled.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        // Keeps a short list at the top of the pane instead of centered in it.
        list.top();
        put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        addClose(CLOSE_X, CLOSE_Y);
    }

    public void show(FlowerState state) {
        total.setText(String.valueOf(state.total()));
        // Removes the previous rows and headers from the table; the row actors stay in the pool
        // for reuse.
        list.clear();
        long today = midnight();
        boolean separated = false;
        List<FlowerRecord> records = state.records();
        // With no records the table stays empty, with no headers. The earlier header is added at
        // most once, so the grouping matches the dates only when records come newest first.
        for (int i = 0; i < records.size(); i++) {
            FlowerRecord record = records.get(i);
            // The "Today" header is added before the first record whatever its date; if that
            // record is already older than midnight, the earlier header follows right after it.
            if (i == 0) {
                list.add(day(TODAY)).size(DAY_WIDTH, DAY_HEIGHT).padBottom(GAP).row();
            }
            if (!separated && record.date() < today) {
                separated = true;
                list.add(day(EARLIER)).size(DAY_WIDTH, DAY_HEIGHT).padBottom(GAP).row();
            }
            FlowerRecordRow row = row(i);
            row.show(record);
            list.add(row).size(FlowerRecordRow.WIDTH, FlowerRecordRow.HEIGHT).padBottom(GAP).row();
        }
    }

    private FlowerRecordRow row(int index) {
        // The pool grows on demand and never shrinks: asking for index 2 with one pooled row
        // creates two more.
        while (rows.size() <= index) {
            rows.add(new FlowerRecordRow(ui, gameData));
        }
        return rows.get(index);
    }

    private Group day(String text) {
        Group group = new Group();
        group.setSize(DAY_WIDTH, DAY_HEIGHT);
        Image back = new Image(ui.image(PACK, "dayBg"));
        back.setBounds(0, 0, DAY_WIDTH, DAY_HEIGHT);
        back.setTouchable(Touchable.disabled);
        group.addActor(back);
        Label label = new Label(text, ui.skin(), "default");
        label.setAlignment(Align.center | Align.top);
        label.setColor(Color.WHITE);
        label.setTouchable(Touchable.disabled);
        // y is round(16 - 1.85 - 16) = round(-1.85) = -2, plus 3 = 1; the width leaves 3 pixels on
        // each side, 279 - 6 = 273.
        label.setBounds(Math.round(DAY_TEXT_X), Math.round(DAY_HEIGHT - DAY_TEXT_Y - DAY_HEIGHT) + BASELINE_LIFT,
                DAY_WIDTH - DAY_TEXT_X * 2f, DAY_HEIGHT);
        group.addActor(label);
        return group;
    }

    /** Начало сегодняшних суток — граница между «Сегодня» и «Вчера или ранее». */
    private static long midnight() {
        // Uses the default time zone and locale and clears the time fields to 00:00:00.000, so
        // record dates are compared as epoch milliseconds against local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
