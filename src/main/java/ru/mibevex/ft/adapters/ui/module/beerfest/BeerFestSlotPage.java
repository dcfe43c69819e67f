/*
 * Builds the slot tab: the reel under the machine art, a won-reward frame, a ticket counter,
 * twelve reward rows and two spin buttons that run the supplied callbacks. Other classes fill rows
 * through row(i), update the tickets, show a won item or a message, and gray out the buttons. The
 * constructor ends with zero tickets and an empty won area. centerWon measures the won labels
 * before placing them so that the name and detail sit as one vertically centred block.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.BeerFestPlan;

/** Вкладка слота: барабан, выпавшая награда, счётчик билетов, таблица наград (10 обычных + 2 редких)
 *  и пара кнопок прокрутки. */
final class BeerFestSlotPage extends BeerFestPanel {

    /** 10 обычных строк таблицы + 2 редких. */
    static final int ROW_COUNT = 12;
    /** Позиции редких строк. */
    private static final float[] RARE_Y = {412, 437};
    /**
     * The first ten rows stack down from ROW_Y by the row height: y = 152 + i·26.
     */
    private static final float ROW_X = 480, ROW_Y = 152;
    /** Зона подсказки о билетах. */
    private static final float HINT_X = 43, HINT_Y = 474, HINT_W = 684, HINT_H = 31;
    /** Рамка выпавшей награды; WON_MIDDLE — вертикальный центр подписи. */
    private static final float WON_FRAME_X = 334, WON_FRAME_Y = 163, WON_MIDDLE = WON_FRAME_Y + 17;
    private static final float WON_TEXT_X = 369, WON_TEXT_Y = 158, WON_TEXT_W = 86;
    private static final float WON_SCALE = 0.65f;
    /** Заголовок «получено за фестиваль» над таблицей. */
    private static final float RECEIVED_CAPTION_X = 568, RECEIVED_CAPTION_Y = 135, RECEIVED_CAPTION_W = 140;

    private final GameDataRepository data;
    final BeerFestReel reel;
    private final BeerFestItemIcon wonCell;
    private final Label wonText;
    private final Label wonDetail;
    private final Label tickets;
    final PackButton btnOne;
    final PackButton btnTen;
    private final List<BeerFestRewardRow> rows = new ArrayList<>(ROW_COUNT);

    BeerFestSlotPage(UiSkin ui, GameDataRepository data, ShaderProgram gray,
                     Runnable onOne, Runnable onTen) {
        super(ui, 767, 546);
        this.data = data;
        image("slot", 39, 96);
        reel = put(new BeerFestReel(ui, data), 104, 243, 144, 97);
        image("machine", 54, 141);

        image("frame30", WON_FRAME_X, WON_FRAME_Y);
        wonCell = new BeerFestItemIcon(ui, data, WON_SCALE, false);
        put(wonCell, WON_FRAME_X, WON_FRAME_Y, wonCell.getWidth(), wonCell.getHeight());
        wonText = block(WON_TEXT_X, WON_TEXT_Y, WON_TEXT_W, 11, DARK);
        // Both won labels start at the same y; centerWon moves them afterwards.
        wonDetail = block(WON_TEXT_X, WON_TEXT_Y, WON_TEXT_W, 10, BROWN);

        tickets = line(399 + 12, 221, 46, 15, LIGHT, Align.left);

        line(RECEIVED_CAPTION_X, RECEIVED_CAPTION_Y, RECEIVED_CAPTION_W, 10, BROWN, Align.right)
                .setText("получено за фестиваль");

        for (int i = 0; i < ROW_COUNT; i++) {
            BeerFestRewardRow row = new BeerFestRewardRow(ui, data);
            // Rows 0–9 land at 152 through 386, row 10 at RARE_Y[0] = 412 and row 11 at 437.
            float y = i < ROW_COUNT - RARE_Y.length
                    ? ROW_Y + i * BeerFestRewardRow.HEIGHT
                    : RARE_Y[i - (ROW_COUNT - RARE_Y.length)];
            put(row, ROW_X, y, BeerFestRewardRow.WIDTH, BeerFestRewardRow.HEIGHT);
            rows.add(row);
        }

        btnOne = new PackButton(ui, "beerfest", "spin1", 3, false, onOne);
        // This shader is used when setButtonsEnabled(false) grays the button.
        btnOne.setGrayShader(gray);
        put(btnOne, 336, 296, 111, 46);
        btnTen = new PackButton(ui, "beerfest", "spin10", 3, false, onTen);
        btnTen.setGrayShader(gray);
        put(btnTen, 336, 358, 113, 46);

        // Подсказка «как получить билеты» при наведении на нижнюю полосу.
        Actor hint = new Actor();
        hint.setTouchable(Touchable.enabled);
        hint.addListener(HudTooltip.titled(ui, "Как получить билеты пивного фестиваля",
                "• 1% за каждую потраченную единицу энергии (подземелья, элита, Райская башня);\n"
                        + "• дубль карты мага: Макао — 5 билетов, Кана — 15.\n"
                        + "1 прокрутка = 1 билет. После окончания события билеты сгорают."));
        put(hint, HINT_X, HINT_Y, HINT_W, HINT_H);
        // Sets the starting state: the ticket text for zero, and no won item.
        setTickets(0);
        clearWon();
    }

    int rowCount() {
        return rows.size();
    }

    BeerFestRewardRow row(int i) {
        return rows.get(i);
    }

    void setTickets(int count) {
        tickets.setText(BeerFestPlan.ticketsText(count));
    }

    /** Выпавшая награда: иконка, имя и необязательная деталь, отцентрованные по вертикали. */
    void showWon(ItemConfig item, String name, String detail, boolean rare) {
        wonCell.show(item);
        wonText.setColor(rare ? RARE : DARK);
        wonText.setText(name == null ? "" : name);
        wonDetail.setText(detail == null ? "" : detail);
        // Detail height counts only when detail is non-empty.
        centerWon(detail != null && !detail.isEmpty());
    }

    void clearWon() {
        wonCell.show(null);
        wonText.setText("");
        wonDetail.setText("");
    }

    /** Сообщение вместо награды: без иконки и имени, только текст детали. */
    void showWonMessage(String text) {
        wonCell.show(null);
        wonText.setText("");
        wonDetail.setText(text);
        centerWon(true);
    }

    void setButtonsEnabled(boolean enabled) {
        btnOne.setGray(!enabled);
        btnTen.setGray(!enabled);
    }

    /**
     * First lays both labels out at 158 so their heights can be measured, then places them for
     * real. For example, titleH = 12 and a 10 px detail give h = 22 and centerY = 180 − 11 = 169,
     * so the name goes to 169 − 12 + drop.
     */
    private void centerWon(boolean hasDetail) {
        layoutBlock(wonText, 158);
        layoutBlock(wonDetail, 158);
        // An empty name adds no height, so a lone detail message centres on its own.
        float titleH = wonText.getText().length() == 0 ? 0 : textHeight(wonText);
        float h = titleH + (hasDetail ? textHeight(wonDetail) : 0);
        // Блок имя+деталь центрируется вокруг WON_MIDDLE; centerY — его верхний край.
        float centerY = WON_MIDDLE - h / 2f;
        layoutBlock(wonText, centerY - 11f - 1f + dropOf(wonText, 11));
        layoutBlock(wonDetail, centerY + titleH - 10f - 1f + dropOf(wonDetail, 10));
    }

    /** Сдвиг текста по метрике шрифта, масштабированной под размер {@code size} относительно 12. */
    private static float dropOf(Label l, float size) {
        // BitmapFont descent is negative, so capHeight − descent adds the two. The result is
        // scaled by size/12; for example, size 10 gives s ≈ 0.833.
        float s = size / 12f;
        return (l.getStyle().font.getCapHeight() - l.getStyle().font.getDescent()) * s;
    }
}
