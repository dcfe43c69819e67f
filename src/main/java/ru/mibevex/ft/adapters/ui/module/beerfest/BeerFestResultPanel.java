/*
 * Modal results overlay. A translucent scrim catches touches, and above it a nested panel shows a
 * fixed grid of ten item rows, in two columns of five, plus the "more" and "ok" buttons. show
 * fills every row from the given list, blanks the rows past its end, and makes the overlay
 * visible. The buttons run the callbacks passed to the constructor, and setMoreEnabled grays or
 * restores "more". The overlay starts hidden.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Окно результатов пивофеста: до десяти строк с предметами поверх затемнения и кнопки «ещё» и «ок».
 */
final class BeerFestResultPanel extends BeerFestPanel {

    static final float PANEL_W = 440f;
    static final float PANEL_H = 352f;

    /**
     * Flash coordinates of each row's top-left in the panel: the left column is at x 16 and the
     * right at 221, with rows 44 apart starting at y 49.
     */
    private static final float[][] ROWS = {
            {16f, 49f}, {16f, 93f}, {16f, 137f}, {16f, 181f}, {16f, 225f},
            {221f, 49f}, {221f, 93f}, {221f, 137f}, {221f, 181f}, {221f, 225f}
    };

    /**
     * Icon slot scale; the 46-pixel cell becomes 29.9.
     */
    private static final float SCALE = 0.65f;
    private static final float TEXT_DX = 42f;
    private static final float TEXT_W = 154f;
    private static final float TITLE_SIZE = 11f;

    private final Panel panel;

    final PackButton moreBtn;
    final PackButton closeBtn;

    BeerFestResultPanel(UiSkin ui, GameDataRepository data, ShaderProgram gray, Runnable more, Runnable close) {
        super(ui, 767f, 546f);
        Image scrim = new Image(ui.skin().newDrawable("white", new Color(0f, 0f, 0f, 0.45f)));
        // A touchable scrim blocks clicks on whatever lies beneath the overlay.
        scrim.setTouchable(Touchable.enabled);
        put(scrim, 39f, 96f, 692f, 414f);

        panel = new Panel(ui, data);
        put(panel, 165f, 127f, PANEL_W, PANEL_H);

        // Both buttons sit at panel y 294 with size 116 by 39; only x differs.
        moreBtn = panel.button("more", 96f, more, gray);
        closeBtn = panel.button("ok", 227f, close, gray);
        setVisible(false);
    }

    void show(List<Row> rows) {
        panel.fill(rows);
        setVisible(true);
    }

    void hide() {
        setVisible(false);
    }

    boolean shown() {
        return isVisible();
    }

    void setMoreEnabled(boolean enabled) {
        moreBtn.setGray(!enabled);
    }

    private static final class Panel extends BeerFestPanel {

        private final BeerFestItemIcon[] cells = new BeerFestItemIcon[ROWS.length];
        private final Label[] titles = new Label[ROWS.length];
        private final Label[] details = new Label[ROWS.length];

        Panel(UiSkin ui, GameDataRepository data) {
            super(ui, PANEL_W, PANEL_H);
            image("result", 0f, 0f);
            for (int index = 0; index < ROWS.length; index++) {
                float x = ROWS[index][0];
                float y = ROWS[index][1];
                cells[index] = new BeerFestItemIcon(ui, data, SCALE, false);
                put(cells[index], x + 6f, y + 5f, cells[index].getWidth(), cells[index].getHeight());
                titles[index] = line(x + TEXT_DX, y + 5f, TEXT_W, TITLE_SIZE, DARK, Align.left);
                UiFontScopes.mark(titles[index], UiFontScope.ITEM_NAMES);
                details[index] = line(x + TEXT_DX, y + 20f, TEXT_W, 10f, BROWN, Align.left);
            }
        }

        PackButton button(String id, float x, Runnable action, ShaderProgram gray) {
            PackButton button = new PackButton(ui, "beerfest", id, 3, false, action);
            button.setGrayShader(gray);
            return put(button, x, 294f, 116f, 39f);
        }

        void fill(List<Row> rows) {
            for (int index = 0; index < ROWS.length; index++) {
                // A null list, or a list shorter than ten, leaves the remaining rows blank: no
                // icon, no tooltip, empty text.
                Row row = rows != null && index < rows.size() ? rows.get(index) : null;
                cells[index].show(row == null ? null : row.item);

                Label title = titles[index];
                title.setColor(row != null && row.rare ? RARE : DARK);
                // The title starts at 11 points and may shrink to 9 before being cut with "…".
                fit(title, row == null ? "" : row.title, TITLE_SIZE);
                boolean detail = row != null && row.detail != null && !row.detail.isEmpty();
                details[index].setText(detail ? row.detail : "");
                // Без второй строки заголовок опускается к середине ячейки.
                float top = detail ? 5f : 12f;
                // Flash y is rowY + top + 12 - title height, so the title's bottom sits 17 below
                // the row top with a detail line, or 24 below without one; for row 0 that is 66 or
                // 73.
                moveTo(title, ROWS[index][0] + TEXT_DX + GUTTER, ROWS[index][1] + top + TITLE_SIZE + 1f - title.getHeight());
            }
        }
    }

    /**
     * One result line. A null item leaves the icon empty, rare switches the title to the RARE
     * colour, and a null or empty detail leaves the second line blank.
     */
    static final class Row {
        final ItemConfig item;
        final String title;
        final String detail;
        final boolean rare;

        Row(ItemConfig item, String title, String detail, boolean rare) {
            this.item = item;
            this.title = title;
            this.detail = detail;
            this.rare = rare;
        }
    }

}
