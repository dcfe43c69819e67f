/*
 * Shows a hidden-by-default popup listing reward tiers by place. The constructor builds a fixed
 * header, a vertically scrolling list around the content table and a close button that only hides
 * the panel. Each show call rebuilds the list: one row per GmgRewardRow with the place range,
 * currency amounts and up to four item icons, with the row covering the player's place
 * highlighted. A null table or an empty row list shows a single message instead.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgChestLine;
import ru.mibevex.ft.domain.entity.GmgRewardRow;
import ru.mibevex.ft.domain.entity.GmgRewardTable;

/**
 * Таблица наград: панель с заголовком, колонками «Место», «Награда», «Предметы» и прокручиваемым списком строк.
 */
final class GmgPrizeTablePanel extends Group {

    private static final float WIDTH = 520f;
    private static final float HEIGHT = 360f;
    private static final float PAD = 10f;
    private static final float LIST_H = 288f;
    /**
     * Row width 520 - 2 * 10 = 500, filling the scroll pane between the side paddings.
     */
    private static final float ROW_W = WIDTH - PAD * 2f;
    private static final float ROW_H = 54f;
    /**
     * At most four icons are drawn per row; further items are counted in a "+N" label.
     */
    private static final int MAX_ITEMS = 4;
    private static final float ITEM_STEP = 48f;
    /**
     * Header band height; together with LIST_H and PAD it fits the panel: 10 + 288 + 62 = 360.
     */
    private static final float HEAD_H = 62f;

    /** Колонки внутри строки списка. */
    private static final float COL_PLACE = 6f;
    private static final float COL_REWARD = 84f;
    private static final float COL_ITEMS = 258f;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Table content = new Table();

    GmgPrizeTablePanel(UiSkin ui, GameDataRepository gameData, float left, float top, float stageHeight) {
        this.ui = ui;
        this.gameData = gameData;

        setSize(WIDTH, HEIGHT);
        // top is measured from the stage's top edge, so y = stageHeight - top - 360.
        setPosition(left, stageHeight - top - HEIGHT);
        // With the group touchable, clicks on empty panel areas stop at the panel instead of
        // reaching actors behind it.
        setTouchable(Touchable.enabled);
        setVisible(false);

        Image background = new Image(ui.skin().getDrawable("panel"));
        background.setBounds(0f, 0f, WIDTH, HEIGHT);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        head("Таблица наград БМИ", PAD + 6f, 8f, ROW_W, "title");
        head("Начисляется по итогам среза в 20:00 по московскому времени", PAD + 6f, 26f, ROW_W - 10f, "gray");
        head("Место", PAD + 6f, HEAD_H - 18f, 78f, "yellow");
        head("Награда", PAD + 84f, HEAD_H - 18f, 174f, "yellow");
        head("Предметы", PAD + 258f, HEAD_H - 18f, 242f, "yellow");

        // Anchors rows to the top-left so a short list does not float in the middle.
        content.top().left();
        ScrollPane scroll = new ScrollPane(content, ui.skin(), "bare");
        scroll.setFadeScrollBars(false);
        scroll.setOverscroll(false, false);
        // Only vertical scrolling is allowed.
        scroll.setScrollingDisabled(true, false);
        scroll.setBounds(PAD, PAD, ROW_W, LIST_H);
        addActor(scroll);

        Button close = new Button(ui.skin(), "close");
        close.setName("close");
        close.setBounds(WIDTH - 42f, HEIGHT - 41f, 36f, 35f);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
            }
        });
        addActor(close);
    }

    void show(GmgRewardTable table, int place) {
        // Clearing first keeps repeated show calls from stacking rows.
        content.clearChildren();
        List<GmgRewardRow> rows = table == null ? null : table.rows();
        if (rows == null || rows.isEmpty()) {
            content.add(new GlowLabel("Таблица наград пока недоступна.", ui.skin(), "gray")).left().pad(10f);
            setVisible(true);
            return;
        }

        for (int i = 0; i < rows.size(); i++) {
            Group row = row(rows.get(i), place);
            // Row height varies with the wrapped text, so each cell takes the row's own height.
            content.add(row).size(ROW_W, row.getHeight()).padBottom(4f).row();
        }
        setVisible(true);
    }

    private Group row(GmgRewardRow reward, int place) {
        // Highlights the place column of the tier that covers the player's place.
        boolean own = reward.covers(place);
        Group row = new Group();
        row.setSize(ROW_W, ROW_H);
        GlowLabel places = column(row, places(reward), COL_PLACE, 72f, own ? "yellow" : "default");
        GlowLabel prizes = column(row, reward(reward), COL_REWARD, 166f, "default");
        // Height is the taller wrapped text plus 8, but never below 54; text preferring 70 gives a
        // 78-high row.
        float height = Math.max(ROW_H, Math.max(places.getPrefHeight(), prizes.getPrefHeight()) + 8f);
        row.setHeight(height);
        places.setHeight(height);
        prizes.setHeight(height);

        int index = 0;
        // The row's own item is shown first with a count of 1.
        if (reward.itemId() > 0) {
            icon(row, reward.itemId(), 1, index++);
        }
        List<GmgChestLine> chest = reward.chest();
        // total counts every item, drawn or not; a base item plus 5 chest lines gives 6, so four
        // icons and "+2" are shown.
        int total = chest.size() + index;
        for (int i = 0; i < chest.size() && index < MAX_ITEMS; i++) {
            icon(row, chest.get(i).itemId(), chest.get(i).count(), index++);
        }
        if (total > MAX_ITEMS) {
            GlowLabel more = new GlowLabel("+" + (total - MAX_ITEMS), ui.skin(), "yellow");
            more.setAlignment(Align.left);
            // Placed right after the last icon slot: 258 + 4 * 48 = 450.
            more.setBounds(COL_ITEMS + MAX_ITEMS * ITEM_STEP, (height - 18f) * 0.5f, 40f, 18f);
            more.setTouchable(Touchable.disabled);
            row.addActor(more);
        }
        return row;
    }

    private void icon(Group row, int itemId, int count, int index) {
        ItemCell cell = new ItemCell(ui, gameData);
        // Centres a 46-high cell vertically in the row.
        cell.setPosition(COL_ITEMS + index * ITEM_STEP, (row.getHeight() - 46f) * 0.5f);
        cell.show(gameData.item(itemId), count);
        row.addActor(cell);
    }

    private static String places(GmgRewardRow reward) {
        // A single place reads as one number, a range as "start-end".
        return reward.start() == reward.end()
                ? reward.start() + " место"
                : reward.start() + "-" + reward.end() + " места";
    }

    private static String reward(GmgRewardRow row) {
        StringBuilder text = new StringBuilder();
        // Only positive amounts are listed, one per line; with none the text is "-".
        if (row.silver() > 0L) {
            text.append("Серебро: ").append(row.silver());
        }
        if (row.fame() > 0) {
            append(text, "Слава: " + row.fame());
        }
        if (row.energy() > 0) {
            append(text, "Энергия стихии: " + row.energy());
        }
        if (row.credit() > 0L) {
            append(text, "Кредиты БМИ: " + row.credit());
        }
        return text.length() == 0 ? "-" : text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(part);
    }

    private GlowLabel column(Group row, String value, float x, float width, String style) {
        GlowLabel label = new GlowLabel(value, ui.skin(), style);
        label.setAlignment(Align.left);
        label.setWrap(true);
        // Starts at ROW_H; row() resets the height after measuring the wrapped text, which needs
        // this fixed width.
        label.setBounds(x, 0f, width, ROW_H);
        label.setTouchable(Touchable.disabled);
        row.addActor(label);
        return label;
    }

    /** Надпись шапки; {@code top} отсчитывается от верхнего края панели. */
    private void head(String value, float x, float top, float width, String style) {
        GlowLabel label = new GlowLabel(value, ui.skin(), style);
        label.setAlignment(Align.left);
        // Converts the top-down offset into a bottom-up y within the panel.
        label.setBounds(x, HEIGHT - top - 18f, width, 18f);
        label.setTouchable(Touchable.disabled);
        addActor(label);
    }
}
