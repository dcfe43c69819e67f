/*
 * Builds the travel tab: up to five guild rows, each with an emblem, name, level, tickets left,
 * price and buy button, plus a summary of the player's tickets and free trips and a depart button.
 * show stores the status snapshot, hides unused rows and fills the rest. The buy callbacks read
 * the stored status and guildIds when clicked, so they act on the last shown snapshot. Price
 * tooltips are attached only to the player's own guild row, and they are detached and rebuilt on
 * every show.
 */
package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.SailStatus;

/** «Путешествие»: список гильдий и покупка билета. */
public final class SailTravelTab extends SailTab {

    private static final float MY_TICKET_Y = 411f;
    private static final float SLOT_X = 193f;
    private static final float SLOT_DY = 5f;

    private final GameDataRepository gameData;
    /**
     * Last snapshot passed to show; the buy callbacks do nothing while it is null.
     */
    private SailStatus status;
    private final Image[] squares = new Image[5];
    private final Image[] emblems = new Image[5];
    private final Label[] names = new Label[5];
    private final Label[] levels = new Label[5];
    private final Label[] lefts = new Label[5];
    private final Label[] prices = new Label[5];
    private final PackButton[] buys = new PackButton[5];
    /**
     * Guild id for each row, read by the buy callbacks when clicked; show resets the id of a
     * hidden row to 0.
     */
    private final int[] guildIds = new int[5];
    private final Label ticketCount;
    private final Label freeCount;
    private final Label expiry;
    private final Label purchasesHint;
    private final Label departureHint;
    /**
     * Tooltip currently attached to each price label, kept so it can be detached before it is
     * replaced.
     */
    private final com.badlogic.gdx.scenes.scene2d.ui.TextTooltip[] priceTips =
            new com.badlogic.gdx.scenes.scene2d.ui.TextTooltip[5];

    public SailTravelTab(UiSkin ui, GameDataRepository gameData, SailWindow.Actions actions) {
        super(ui);
        this.gameData = gameData;

        picture("panel-travel", 176, 94);
        picture("desc-travel", 186, 109);

        picture("col-guild", 194, 141);
        picture("col-level", 360, 141);
        picture("col-left", 492, 141);
        picture("col-price", 624, 140);
        final ShaderProgram gray = GrayImage.loadShader();
        for (int i = 0; i < 5; i++) {
            // Rows are 42 px apart starting at y 157, so row 4 starts at 325.
            final float row = 157f + i * 42f;
            picture("row-bg", 186, row);
            // The square is kept so show can hide it when the slot is empty.
            squares[i] = picture("slot-square", SLOT_X, row + SLOT_DY);
            emblems[i] = new Image();
            emblems[i].setScaling(Scaling.fit);
            emblems[i].setTouchable(Touchable.disabled);
            emblems[i].setName("sail-guild-emblem-" + i);
            put(emblems[i], SLOT_X + 1f, row + SLOT_DY + 1f, 24f, 25f);
            names[i] = glow(0xE1D194, 230, row + 11, 120, 8);
            levels[i] = glow(0xE1D194, 360, row + 11, 50, 8);
            lefts[i] = glow(0xE1D194, 492, row + 11, 50, 8);
            prices[i] = glow(0xE1D194, 624, row + 11, 80, 8);
            prices[i].setName("sail-travel-price-" + i);
            final int slot = i;
            buys[i] = new PackButton(ui, "sail", "btn-buy", 1, false, () -> {
                // Permission is checked again at click time against the latest stored status, not
                // the state the button was enabled for.
                if (status != null && status.canBuyTicket(guildIds[slot])) {
                    actions.buyTicket(guildIds[slot]);
                }
            });
            buys[i].setName("sail-buy-" + i);
            buys[i].setGrayShader(gray);
            put(buys[i], 710f, row + 5f, 73f, 27f);
        }

        // ТВОИ БИЛЕТЫ
        picture("your-tickets", 187, 387);
        picture("card-ticket", 185, MY_TICKET_Y).setName("sail-ticket-summary");
        picture("cap-guild-ticket", 197, 425);
        ticketCount = glow(0xB4A578, 197, 441, 163, 8);
        ticketCount.setName("sail-ticket-count");
        freeCount = glow(0xE1D194, 392, 418, 398, 8);
        freeCount.setName("sail-free-trips");
        expiry = glow(0xB4A578, 392, 444, 398, 8);
        expiry.setName("sail-ticket-expiry");
        purchasesHint = glow(0xDF7637, 186, 476, 604, 8);
        purchasesHint.setName("sail-purchases-hint");

        picture("hint-map", 57, 505);
        departureHint = glow(0xB4A578, 56, 521, 574, 8);
        departureHint.setWrap(true);
        departureHint.setHeight(42f);
        // The y value is set directly after glow, replacing the position glow gave the label.
        departureHint.setY(43f);

        // Departure goes straight to actions.depart with no check in this tab.
        PackButton depart = new PackButton(ui, "sail", "btn-depart", 1, false, actions::depart);
        put(depart, 655, 495, 137, 50);
    }

    @Override
    public void show(SailStatus status) {
        this.status = status;
        final SailStatus.GuildRow[] guilds = status.guilds();
        final List<String> items = gameData.guildIcons();
        // A fixed five slots are used; guilds past the fifth are not shown.
        for (int i = 0; i < 5; i++) {
            final boolean present = i < guilds.length;
            squares[i].setVisible(present);
            emblems[i].setVisible(present);
            names[i].setVisible(present);
            levels[i].setVisible(present);
            lefts[i].setVisible(present);
            prices[i].setVisible(present);
            buys[i].setVisible(present);
            if (!present) {
                // An empty slot's id is cleared, and any tooltip left from an earlier show is
                // detached.
                guildIds[i] = 0;
                if (priceTips[i] != null) {
                    HudTooltip.detach(prices[i], priceTips[i]);
                    priceTips[i] = null;
                }
                continue;
            }
            final SailStatus.GuildRow g = guilds[i];
            guildIds[i] = g.guildId;
            // The emblem is looked up by iconIndex in gameData.guildIcons(); an out-of-range index
            // such as -1 clears the drawable.
            emblems[i].setDrawable(
                    g.iconIndex >= 0 && g.iconIndex < items.size()
                            ? ui.icon("item", items.get(g.iconIndex)) : null);
            set(names[i], g.name, 0xE1D194);
            set(levels[i], String.valueOf(g.level), 0xE1D194);
            set(lefts[i], String.valueOf(g.ticketsLeft), 0xE1D194);
            set(prices[i], SailText.contribution(g.price), 0xE1D194);
            // The previous tooltip is removed on every refresh so listeners do not pile up over
            // repeated show calls.
            if (priceTips[i] != null) {
                HudTooltip.detach(prices[i], priceTips[i]);
                priceTips[i] = null;
            }
            // The discount tooltip is shown only on the player's own guild row, and only when
            // daily rules exist. The label is made touchable there so hovering can reach the
            // tooltip; on other rows it is untouchable.
            if (status.dailyRules() != null
                    && g.guildId == status.myGuildId() && status.hasGuild()) {
                priceTips[i] = HudTooltip.text(ui, "Цена для своей гильдии. Скидка: "
                        + status.dailyRules().memberDiscountPercent + "%.");
                prices[i].setTouchable(Touchable.enabled);
                prices[i].addListener(priceTips[i]);
            } else {
                prices[i].setTouchable(Touchable.disabled);
            }
            // A row the player cannot buy from is both disabled and drawn gray.
            final boolean buyable = status.canBuyTicket(g.guildId);
            buys[i].setDisabled(!buyable);
            buys[i].setGray(!buyable);
        }

        // ТВОИ БИЛЕТЫ
        set(ticketCount, SailText.ticketCount(status.myTickets()), 0xB4A578);
        final SailStatus.DailyRules daily = status.dailyRules();
        // Without daily rules, the free-trip and expiry lines are blanked and a message about
        // waiting for a server update is shown.
        if (daily == null) {
            set(freeCount, "", 0xE1D194);
            set(expiry, "", 0xB4A578);
            set(purchasesHint, "Ежедневные правила: ожидается обновление сервера.", 0xB4A578);
            set(departureHint, "Уход с материка сжигает билет. Члены гильдии с кораблём отплывают бесплатно.", 0xB4A578);
        } else {
            set(freeCount, "Бесплатных отплытий: " + daily.freeTripsLeft
                    + " из " + daily.freeTripLimit, 0xE1D194);
            set(expiry, "Купленные билеты исчезают в 00:00 МСК.", 0xB4A578);
            set(purchasesHint, daily.phase(daily.serverNow) == 2
                    ? "Новый день: обновляем бесплатные поездки и продажи."
                    : "Покупка недоступна с 23:00 до 00:00 МСК."
                            + (daily.purchasesOpen ? "" : " Сейчас продажи закрыты."),
                    0xDF7637);
            set(departureHint, "Сначала расходуются бесплатные отплытия (10 в день с кораблём своей гильдии), затем купленные билеты. Переезды внутри Намай бесплатны.", 0xB4A578);
        }
    }
}
