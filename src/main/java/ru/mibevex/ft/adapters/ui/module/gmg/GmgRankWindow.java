/*
 * Shows one page of a ranking list inside a pack-driven window and asks the use case for
 * neighbouring pages. The two paging buttons only call gmg.rankPage with the current page number
 * minus or plus one. The window changes only when show is later called with a page: it replaces
 * the stored page, rewrites the page counter and the player-place text, and rebuilds the row
 * actors. Row size, position and background come from GmgRankGeometry, keyed by page number and
 * row index. Tapping a row asks the use case to open that row's actor.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.domain.entity.GmgRankPage;
import ru.mibevex.ft.domain.entity.GmgRankRow;

/** 竞技榜单: up to ten rows per page + paging. */
public final class GmgRankWindow extends PackWindow {

    private static final String PACK = "worldSportRank";
    private static final String MEDAL = "num";

    private final GmgUseCase gmg;
    private final Group list = new Group();
    private final GlowLabel pageText;
    private final GlowLabel myPlace;
    /**
     * Starts as an empty page so that page is never null, even before the first show.
     */
    private GmgRankPage page = new GmgRankPage();

    public GmgRankWindow(UiSkin ui, GmgUseCase gmg, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gmg = gmg;
        addClose(getWidth() - 46f, 10f);

        list.setBounds(layout.x("list"), layout.y("list"), layout.width("list"), layout.height("list"));
        list.setTouchable(Touchable.childrenOnly);
        addActor(list);

        // The target page comes from the page last shown, so two taps before a reply arrives
        // request the same page.
        addActor(new PackButton(ui, PACK, layout, "lastBtn", false, () -> gmg.rankPage(page.page() - 1)));
        addActor(new PackButton(ui, PACK, layout, "nextBtn", false, () -> gmg.rankPage(page.page() + 1)));

        pageText = new GlowLabel("", ui.skin(), "default");
        pageText.setAlignment(Align.center);
        pageText.setTouchable(Touchable.disabled);
        place(pageText, "pageTxt");

        myPlace = new GlowLabel("", ui.skin(), "default");
        myPlace.setAlignment(Align.left);
        myPlace.setTouchable(Touchable.disabled);
        place(myPlace, "myRank");
    }

    public void show(GmgRankPage value) {
        page = value == null ? new GmgRankPage() : value;
        // With a maxPage of 0, the counter still shows "/1" as its total.
        pageText.setText(page.page() + "/" + Math.max(1, page.maxPage()));
        // Picks one of two fixed texts by hasMyRank; only the first is followed by the player's
        // place.
        myPlace.setText(page.hasMyRank()
                ? "\u0412\u0430\u0448\u0435 \u043C\u0435\u0441\u0442\u043E: " + page.myPlace()
                : "\u0412\u0430\u0441 \u0435\u0449\u0451 \u043D\u0435\u0442 \u0432 \u0440\u0435\u0439\u0442\u0438\u043D\u0433\u0435");

        // Old rows are removed first, so calling show again replaces the rows instead of stacking
        // them.
        list.clearChildren();
        List<GmgRankRow> rows = page.rows();
        // No more than ten rows are drawn, even if the page carries more.
        for (int index = 0; index < rows.size() && index < 10; index++) {
            list.addActor(row(rows.get(index), index));
        }
    }

    private Group row(GmgRankRow row, int index) {
        // Both values come from GmgRankGeometry and are measured downward from the top of list.
        float height = GmgRankGeometry.rowHeight(page.page(), index);
        float top = GmgRankGeometry.rowTop(page.page(), index);
        Group group = new Group();
        // Converts the top-down offset to scene2d's bottom-up y. For example, a list 500 high with
        // top 0 and height 50 puts the row at y 450. Every row is 655 wide.
        group.setBounds(0f, list.getHeight() - top - height, 655f, height);
        group.setTouchable(Touchable.enabled);

        Image backdrop = new Image(ui.image(PACK, GmgRankGeometry.rowBackground(page.page(), index)));
        backdrop.setBounds(0f, 0f, 655f, height);
        backdrop.setTouchable(Touchable.disabled);
        group.addActor(backdrop);

        // The medal image name is "num-" plus the ranking minus one, so ranking 1 uses "num-0".
        // Its size comes from the "num" layout sprite, and it is centred on x 33, the same centre
        // as the plain rank number.
        if (GmgRankGeometry.hasMedal(row.ranking())) {
            UiLayout.Sprite medal = layout.sprite(MEDAL);
            Image medalImage = new Image(ui.image(PACK, "num-" + (row.ranking() - 1)));
            medalImage.setBounds(33f - medal.width() * 0.5f,
                    (height - medal.height()) * 0.5f,
                    medal.width(), medal.height());
            medalImage.setTouchable(Touchable.disabled);
            group.addActor(medalImage);
        } else {
            column(group, String.valueOf(row.ranking()), 33f, height);
        }
        // Every column is a 96-wide label centred on the given x.
        column(group, row.name(), 128f, height);
        column(group, String.valueOf(row.level()), 225f, height);
        column(group, String.valueOf(row.value()), 321f, height);
        column(group, row.serverName(), 414f, height);
        column(group, row.totalWins() + "/" + row.totalTimes(), 503f, height);
        column(group, row.guildName(), 604f, height);

        // The row group is touchable while all its children are disabled, so a tap anywhere on the
        // row reaches this listener. The listener captures that row's actorId.
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gmg.openOpponent(row.actorId());
            }
        });
        return group;
    }

    /**
     * The label is 96 × 18, centred horizontally on centre and vertically in the row; for example,
     * a row 40 high gives y (40 − 18) × 0.5 = 11.
     */
    private void column(Group row, String text, float centre, float height) {
        GlowLabel label = new GlowLabel(text, ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setBounds(centre - 48f, (height - 18f) * 0.5f,
                96f, 18f);
        label.setTouchable(Touchable.disabled);
        row.addActor(label);
    }
}
