/*
 * Shows one page of the arena ranking as a window of ten reusable rows plus a page counter and
 * previous and next buttons. The constructor builds every actor once. show fills the rows from a
 * page, stacks them top-down and sets the counter and button visibility. The buttons ask the arena
 * use case for the neighbouring page, and clicking a filled row passes that row's data to the
 * inspect callback. Each row picks its background, medal or place number and job picture from the
 * rivalList pack.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.ArenaRankRow;

/** Окно рейтинга арены: десять строк страницы и листание страниц. */
public final class ArenaRankScreen extends PackWindow {

    private static final String PACK = "rivalList";
    private static final String ROW_EVEN = "bg0";
    private static final String ROW_ODD = "bg1";
    /**
     * Count of row actors built once and reused for every page.
     */
    private static final int ROWS = 10;
    /**
     * Places below this value show a medal picture instead of a printed number.
     */
    private static final int MEDALS = 10;
    /**
     * Backgrounds for places 0 to 2; later places alternate between ROW_EVEN and ROW_ODD by
     * parity.
     */
    private static final String[] TOP_BACKGROUNDS = {"di1", "di2", "di3"};

    private final ArenaUseCase arena;
    private final GlowLabel page;
    private final PackButton prev;
    private final PackButton next;
    private final List<Row> rows = new ArrayList<>();

    public ArenaRankScreen(UiSkin ui, ArenaUseCase arena, Consumer<ArenaRankRow> onInspect, Runnable onClose) {
        super(ui, PACK, onClose);
        this.arena = arena;
        addClose(getWidth() - 44f, 38f);
        page = new GlowLabel("", ui.skin(), "default");
        page.setAlignment(Align.center);
        page.setTouchable(Touchable.disabled);
        place(page, "pageTxt");
        prev = new PackButton(ui, PACK, layout, "lastBtn", false, this::prevPage);
        next = new PackButton(ui, PACK, layout, "nextBtn", false, this::nextPage);
        addActor(prev);
        addActor(next);
        Group content = new Group();
        // Rows live in a group that covers the layout's rows area, so their positions are relative
        // to that area.
        content.setBounds(layout.x("rows"), layout.y("rows"), layout.width("rows"), layout.height("rows"));
        addActor(content);
        for (int row = 0; row < ROWS; row++) {
            Row rowActor = new Row(ui, layout, row, onInspect);
            rows.add(rowActor);
            content.addActor(rowActor);
        }
    }

    /** Заполнить строки страницы сверху вниз; строки без данных скрыты. */
    public void show(ArenaRankPage rankPage) {
        List<ArenaRankRow> data = rankPage.rows();
        // Stacking starts at the top of the rows area and goes down.
        float y = layout.height("rows");
        for (int index = 0; index < rows.size(); index++) {
            Row row = rows.get(index);
            // Rows past the end of the data are hidden and take no space; they keep their old
            // content until shown again.
            if (index >= data.size()) {
                row.setVisible(false);
                continue;
            }
            ArenaRankRow value = data.get(index);
            row.show(value);
            // Each row moves down by its own height, which can vary by background; for row heights
            // 32, 32 and 28 under a 300-high area, the rows land at y 268, 236 and 208.
            y -= row.getHeight();
            row.setPosition(0f, y);
        }
        // Prints the counter as page over max page, for example 2/5.
        page.setText(rankPage.page() + "/" + rankPage.maxPage());
        // A button is hidden when there is no page on that side.
        prev.setVisible(rankPage.hasPrev());
        next.setVisible(rankPage.hasNext());
    }

    private void prevPage() {
        // Requests the page one before the one the use case reports as current; this method does
        // not redraw anything itself.
        arena.rankPage(arena.rankPage().page() - 1);
    }

    private void nextPage() {
        // Requests the page one after the one the use case currently reports.
        arena.rankPage(arena.rankPage().page() + 1);
    }

    /** Строка таблицы: фон, медаль либо номер места, семь колонок. */
    private static final class Row extends Group {

        private final UiSkin ui;
        private final UiLayout layout;
        private final Image background = new Image();
        private final Image medal = new Image();
        private final Image job = new Image();
        private final GlowLabel place;
        private final GlowLabel name;
        private final GlowLabel level;
        private final GlowLabel power;
        private final GlowLabel post;
        private final GlowLabel score;
        private final GlowLabel guild;
        private ArenaRankRow data;

        Row(UiSkin ui, UiLayout layout, int index, Consumer<ArenaRankRow> onInspect) {
            this.ui = ui;
            this.layout = layout;
            // The starting height comes from the row index because the place is not known until
            // show, which resizes the row to its real background.
            setSize(layout.width("rows"), rowHeight(ui, index));
            setTouchable(Touchable.enabled);
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks before the first show carry no data and are ignored.
                    if (data != null) {
                        onInspect.accept(data);
                    }
                }
            });
            background.setTouchable(Touchable.disabled);
            addActor(background);
            medal.setTouchable(Touchable.disabled);
            addActor(medal);
            job.setTouchable(Touchable.disabled);
            addActor(job);
            place = column(ui, "numTxt", Align.center);
            name = column(ui, "nameTxt", Align.center);
            level = column(ui, "levelTxt", Align.center);
            power = column(ui, "fightTxt", Align.center);
            post = column(ui, "jobRankTxt", Align.center);
            score = column(ui, "winFailTxt", Align.center);
            guild = column(ui, "groupTxt", Align.center);
        }

        /** Высота строки = высота спрайта фона. */
        private static float rowHeight(UiSkin ui, int index) {
            String background = index < TOP_BACKGROUNDS.length ? TOP_BACKGROUNDS[index]
                    : index % 2 == 0 ? ROW_EVEN : ROW_ODD;
            return ui.layout(PACK).sprite(background).height();
        }

        private GlowLabel column(UiSkin ui, String slot, int align) {
            GlowLabel label = new GlowLabel("", ui.skin(), "default");
            label.setAlignment(align);
            label.setTouchable(Touchable.disabled);
            // Labels span the full row height so centered text sits mid-row; this uses the height
            // set in the constructor.
            label.setBounds(layout.x(slot), 0f, layout.width(slot), getHeight());
            addActor(label);
            return label;
        }

        /**
         * Re-fits every label after show changes the row size, so text stays centered in the new
         * height.
         */
        private void layoutColumns() {
            column(place, "numTxt");
            column(name, "nameTxt");
            column(level, "levelTxt");
            column(power, "fightTxt");
            column(post, "jobRankTxt");
            column(score, "winFailTxt");
            column(guild, "groupTxt");
        }

        private void column(GlowLabel label, String slot) {
            label.setBounds(layout.x(slot), 0f, layout.width(slot), getHeight());
        }

        void show(ArenaRankRow row) {
            data = row;
            setVisible(true);
            String backgroundName =
                    row.place() < TOP_BACKGROUNDS.length ? TOP_BACKGROUNDS[row.place()]
                            : row.place() % 2 == 0 ? ROW_EVEN : ROW_ODD;
            background.setDrawable(ui.image(PACK, backgroundName));
            UiLayout.Sprite backgroundSprite = ui.layout(PACK).sprite(backgroundName);
            // Row size follows its background sprite, so the top-three rows can differ in size
            // from the others.
            setSize(backgroundSprite.width(), backgroundSprite.height());
            background.setBounds(0f, 0f, backgroundSprite.width(), backgroundSprite.height());
            layoutColumns();
            boolean medalled = row.place() < MEDALS;
            medal.setVisible(medalled);
            place.setVisible(!medalled);
            if (medalled) {
                String frame = "num-" + row.place();
                UiLayout.Sprite numSprite = ui.layout(PACK).sprite("num");
                medal.setDrawable(ui.image(PACK, frame));
                // The medal is centered horizontally in the place column and vertically in the
                // row, using the size of the "num" sprite.
                medal.setBounds(layout.x("numTxt") + (layout.width("numTxt") - numSprite.width()) * 0.5f,
                        (getHeight() - numSprite.height()) * 0.5f, numSprite.width(), numSprite.height());
            } else {
                // Places are zero-based, so place 12 prints as 13.
                place.setText(String.valueOf(row.place() + 1));
            }
            name.setText(row.name());
            level.setText(String.valueOf(row.level()));
            power.setText(String.valueOf(row.power()));
            post.setText(String.valueOf(row.postLevel()));
            score.setText(row.wins() + "/" + row.losses());
            guild.setText(row.guildName());
            UiLayout.Sprite jobSprite = ui.layout(PACK).sprite("job");
            // The job index is clamped to the sprite's frame range; with 4 frames, job 7 gives
            // "job-3" and job -1 gives "job-0".
            job.setDrawable(ui.image(PACK, "job-" + Math.max(0, Math.min(jobSprite.frames() - 1, row.job()))));
            job.setBounds(layout.x("jobMc"), (getHeight() - jobSprite.height()) * 0.5f,
                    jobSprite.width(), jobSprite.height());
        }
    }
}
