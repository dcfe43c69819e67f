/*
 * Builds the ticket-sales tab: cards for tickets sold today, tickets left and revenue, a bar of
 * sold against the daily limit, three editable rules (price, member discount, sale limit) each
 * with its own save button, and five rows of recent sales. show stores the status snapshot and
 * refreshes every widget from it. saveRule later reads that stored snapshot, checks the typed
 * value and forwards it through SailWindow.Actions, or raises an alert on bad input. The
 * programmaticChange flag and the ruleEditedByPlayer marks work together so that a refresh from
 * show does not overwrite a value the player has typed but not saved.
 */
package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.SailStatus;

/** «Продажа билетов»: своя цена, скидка своим и дневной лимит продаж. */
public final class SailTicketsTab extends SailTab {

    private static final float SALES_TABLE_Y = 409f;
    private static final float SALES_CAPTION_Y = 390f;
    private static final float PRICE_CAPTION_Y = 299f;
    private static final float PRICE_EDITOR_Y = 322f;
    private static final float PRICE_EDITOR_X = 198f;
    private static final float PRICE_CAPTION_X = 196f;
    private static final float PRICE_EDITOR_W = 216f;
    private static final float PRICE_EDITOR_H = 36f;
    private static final float HINT_Y = 327f;
    private static final float SALES_CAPTION_X = 192f;
    private static final float SALES_TABLE_X = 191f;
    private static final float GUILD_LIMIT_Y = 186f;
    private static final float HINT_X = 533f;

    private final SailWindow.Actions actions;
    private final java.util.function.Consumer<String> alert;
    private SailStatus status;
    /**
     * Index 0 is the ticket price, 1 the member discount and 2 the daily sale limit; saveButtons
     * and ruleEditedByPlayer use the same indexing.
     */
    private final TextField[] ruleFields = new TextField[3];
    private final PackButton[] saveButtons = new PackButton[3];
    /**
     * Five recent-sale rows; show fills them from status.sales() and blanks any row past the end
     * of that array.
     */
    private final Label[] sales = new Label[5];
    private final Label soldValue;
    private final Label leftValue;
    private final Label revenueValue;
    private final Label guildLimitValue;
    private final Label limitValue;
    private final HudBar bar;
    private final Label rulesHint;
    /**
     * Set only while setRuleText writes a field, so the change listener can tell the code's own
     * writes from the player's typing.
     */
    private boolean programmaticChange;
    /**
     * Marks a field as holding unsaved player input; setRuleText leaves such fields alone, and
     * saveRule clears the mark after a valid save.
     */
    private final boolean[] ruleEditedByPlayer = new boolean[3];

    public SailTicketsTab(UiSkin ui, GameDataRepository gameData, SailWindow.Actions actions,
                          java.util.function.Consumer<String> alert) {
        super(ui);
        this.actions = actions;
        this.alert = alert;

        picture("panel-tickets", 176, 94);

        picture("tickets-today", 186, 107);
        // Left edges of the three stat cards; the captions and centered values are placed relative
        // to these.
        final float[] sx = {186f, 403f, 620f};
        for (float x : sx) picture("card-stat", x, 132);
        picture("cap-sold", sx[0] + 40f, 140f);
        picture("cap-left", sx[1] + 30f, 140f);
        picture("cap-revenue", sx[2] + 35f, 140f);
        float valueY = 164f;
        soldValue = centered(0xE1D194, sx[0], valueY, 184f);
        leftValue = centered(0xE1D194, sx[1], valueY, 184f);
        revenueValue = centered(0xE1D194, sx[2], valueY, 184f);

        picture("resets-at", 213, GUILD_LIMIT_Y + 1f);
        guildLimitValue = centered(0xE1D194, 403f, GUILD_LIMIT_Y, 184f);

        picture("silver-to-upgrade", 641, 182);

        picture("sold-of-limit", 197, 219);
        limitValue = glow(0xE1D194, 620f, 219f, 140f, 16);
        picture("bar-frame-tickets", 182, 234);
        picture("bar-track-tickets", 209, 244);
        bar = new HudBar(ui.region("sail", "bar-fill-tickets"));
        bar.setTouchable(Touchable.disabled);
        put(bar, 209, 244, 574, 19);

        picture("ticket-price", 196, PRICE_CAPTION_Y);
        set(glow(0xE1D194, 421, PRICE_CAPTION_Y, 180, 8), "Скидка своим, %", 0xE1D194);
        set(glow(0xE1D194, 608, PRICE_CAPTION_Y, 180, 8), "Продаж в день", 0xE1D194);
        final float[] editorX = {PRICE_CAPTION_X, 421f, 608f};
        final float[] editorW = {120f, 80f, 84f};
        final float[] buttonX = {320f, 507f, 697f};
        final String[] idPart = {"price", "discount", "sale-limit"};
        // One gray shader is shared by all three save buttons and is used when show disables them.
        final ShaderProgram gray = GrayImage.loadShader();
        for (int i = 0; i < 3; i++) {
            imageFieldBackground(editorX[i], editorW[i]);
            ruleFields[i] = buildRuleField(i, "sail-" + idPart[i] + "-field");
            put(ruleFields[i], editorX[i] + 2f, PRICE_EDITOR_Y,
                    editorW[i] - 4f, PRICE_EDITOR_H);
            // Copy of the loop index for the lambda, which can capture only effectively final
            // locals.
            final int field = i;
            saveButtons[i] = new PackButton(ui, "sail", "btn-save", 1, false,
                    () -> saveRule(field));
            saveButtons[i].setName("sail-save-" + idPart[i]);
            saveButtons[i].setGrayShader(gray);
            put(saveButtons[i], buttonX[i], 323f, 91f, 33f);
        }
        rulesHint = glow(0xB4A578, 196, 368, 594, 8);

        picture("recent-sales", SALES_CAPTION_X, SALES_CAPTION_Y);
        picture("panel-table", SALES_TABLE_X, SALES_TABLE_Y);
        for (int i = 0; i < sales.length; i++) {
            sales[i] = glow(0xE1D194, 203, 419f + i * 24f, 580, 8);
        }
    }

    private void imageFieldBackground(float x, float width) {
        picture("field-price", x, 320f).setSize(width, 40f);
    }

    private TextField buildRuleField(int field, String name) {
        // The skin's default style is copied before its background is nulled, so other fields
        // using that style keep their background; the image from imageFieldBackground shows
        // through instead.
        final TextField.TextFieldStyle style =
                new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.background = null;
        final TextField value = new TextField("", style);
        value.setName(name);
        value.setAlignment(Align.center);
        // The filter accepts digits only, so negative values cannot be typed, but an empty field
        // or a number beyond the long range still fails parsing in saveRule.
        value.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        value.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                // Change events raised while programmaticChange is set are ignored, so only other
                // edits mark the field as player-edited.
                if (!programmaticChange) ruleEditedByPlayer[field] = true;
            }
        });
        return value;
    }

    private void saveRule(int field) {
        final SailStatus current = status;
        // Nothing is saved before the first show or when the status forbids setting rules; the
        // discount and the limit also need daily rules, which matches the enabling logic in show.
        if (current == null || !current.canSetPrice()) return;
        if (field > 0 && current.dailyRules() == null) return;
        // The code passed to SailText.refusal for this field's alert, used for both unparseable
        // and out-of-range input.
        final int refusal = field == 0 ? 9 : field == 1 ? 17 : 18;
        final long value;
        try {
            value = Long.parseLong(ruleFields[field].getText().trim());
        } catch (NumberFormatException bad) {
            alert.accept(SailText.refusal(refusal));
            return;
        }
        // Ranges are price 1..3,000,000, discount 0..100 and limit 0..saleLimitMax from the
        // snapshot. For example, a discount of 101 fails the range check and raises the alert, and
        // the edited mark stays set, so the typed text remains.
        final long min = field == 0 ? 1L : 0L;
        final long max = field == 0 ? 3_000_000L
                : field == 1 ? 100L : current.saleLimitMax();
        if (value < min || value > max) {
            alert.accept(SailText.refusal(refusal));
            return;
        }
        // Cleared before the action is sent, so the next show overwrites the field with the value
        // from the new status.
        ruleEditedByPlayer[field] = false;
        if (field == 0) actions.setTicketPrice(value);
        else if (field == 1) actions.setMemberDiscount((int) value);
        else actions.setSaleLimit((int) value);
    }

    @Override
    public void show(SailStatus status) {
        // Kept for saveRule, which validates against the last shown snapshot.
        this.status = status;
        final int sold = status.ticketsSoldToday();
        final int limit = status.saleLimit();
        set(soldValue, String.valueOf(sold), 0xE1D194);
        set(leftValue, String.valueOf(Math.max(0, limit - sold)), 0xE1D194);
        set(revenueValue, SailText.revenue(status.revenueToday()), 0x74E866);
        set(guildLimitValue, "Максимум: " + status.saleLimitMax(), 0xE1D194);
        set(limitValue, SailText.soldOfLimit(sold, limit), 0xE1D194);
        // Sold 30 of a limit of 120 fills the bar to 0.25; a limit of 0 gives an empty bar instead
        // of dividing by zero.
        bar.setFraction(limit > 0 ? (float) sold / limit : 0f);
        setRuleText(0, status.ticketPrice());
        // The discount field shows 0 when the status has no daily rules.
        setRuleText(1, status.dailyRules() == null ? 0 : status.dailyRules().memberDiscountPercent);
        setRuleText(2, limit);
        for (int i = 0; i < ruleFields.length; i++) {
            // The price needs only canSetPrice, while the discount and limit also need daily
            // rules; the same checks guard saveRule.
            final boolean allowed = status.canSetPrice()
                    && (i == 0 || status.dailyRules() != null);
            saveButtons[i].setDisabled(!allowed);
            saveButtons[i].setGray(!allowed);
            ruleFields[i].setDisabled(!allowed);
        }
        set(rulesHint, "Цена: до 3 000 000; скидка: 0..100%; продажи: 0.."
                + status.saleLimitMax() + ". Настройки изменяет глава гильдии.", 0xB4A578);

        // Only as many rows as there are labels (five) are shown; any extra sales are ignored.
        final SailStatus.Sale[] rows = status.sales();
        for (int i = 0; i < sales.length; i++) {
            set(sales[i], i < rows.length ? saleLine(rows[i]) : "", 0xE1D194);
        }
    }

    private void setRuleText(int field, long value) {
        // A field with unsaved player input is skipped; try/finally makes sure the flag is reset
        // even if setText throws.
        if (ruleEditedByPlayer[field]) return;
        programmaticChange = true;
        try {
            ruleFields[field].setText(String.valueOf(value));
        } finally {
            programmaticChange = false;
        }
    }

    private static String saleLine(SailStatus.Sale s) {
        // One sale row with the buyer, the count and the silver formatted by
        // SailText.contribution.
        return s.buyer + " — " + s.count + " шт. — " + SailText.contribution(s.silver) + " серебра";
    }
}
