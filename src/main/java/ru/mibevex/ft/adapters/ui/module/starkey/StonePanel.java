/*
 * Builds a fixed-size stone purchase form: a background, an optional stone icon with a tooltip, a
 * price label, a digit-only count field, Max and Buy buttons and a close button, all placed
 * through put from top-left coordinates. open must come first, since it stores the silver rate per
 * stone; until then the rate is 0 and every price shows 0. The count field's text is the only
 * store of the count. Each edit of the field, each showLimit and each Max or open call caps it to
 * the limit and recomputes the price. Buy hands the parsed count to the callback, and close only
 * runs the close callback.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/** Stone purchase panel: a count field with [Max] and [Buy] buttons and the resulting price.
 *  The count is capped by the limit set through {@link #showLimit}; Max sets it to the limit;
 *  Buy passes the count to the buy callback. */
final class StonePanel extends Group {

    static final float WIDTH = 266f;

    /**
     * HEIGHT is also the base that put uses to flip top-down y values into scene2d's bottom-up
     * coordinates.
     */
    static final float HEIGHT = 279f;

    /** Maximum number of digits in the count field. */
    private static final int MAX_CHARS = 2;

    /** Silver per displayed price unit. */
    private static final int PRICE_UNIT = 10000;

    /**
     * These layout values are measured from the panel's top-left corner; put rounds the x and the
     * flipped y, but not the sizes.
     */
    private static final float ICON_X = 111f, ICON_Y = 60f, ICON_SIZE = 40f;
    private static final float PRICE_X = 42.95f, PRICE_WIDTH = 50f, FIELD_Y = 179f, FIELD_HEIGHT = 16f;
    private static final float NUM_X = 145.95f, NUM_WIDTH = 33f;
    private static final float MAX_X = 195.95f, MAX_Y = 173.95f, MAX_WIDTH = 46f, MAX_HEIGHT = 22f;
    private static final float BUY_X = 101.45f, BUY_Y = 236.3f, BUY_WIDTH = 63f, BUY_HEIGHT = 26f;
    private static final float CLOSE_X = 222f, CLOSE_Y = 19.45f, CLOSE_WIDTH = 36f, CLOSE_HEIGHT = 35f;

    private final UiSkin ui;
    private final Consumer<Integer> onBuy;
    private final Label price;
    private final TextField num;
    /**
     * Stays 0 until open is called, so the price shows 0 before then.
     */
    private int silverPerStone;
    private int limit;

    StonePanel(UiSkin ui, String pack, Drawable stoneIcon, String iconTip,
               Consumer<Integer> onBuy, Runnable onClose) {
        this.ui = ui;
        this.onBuy = onBuy;
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);

        Image bg = new Image(ui.image(pack, "stoneBg"));
        bg.setBounds(0, 0, WIDTH, HEIGHT);
        // The background ignores input, so hits on it fall through to the panel itself instead of
        // stopping at the image.
        bg.setTouchable(Touchable.disabled);
        addActor(bg);

        if (stoneIcon != null) {
            Image icon = new Image(stoneIcon);
            put(icon, ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE);
            // A null tip becomes an empty tooltip, so the icon still gets a listener.
            icon.addListener(HudTooltip.text(ui, iconTip == null ? "" : iconTip));
        }

        price = new GlowLabel("0", ui.skin(), "default");
        price.setAlignment(Align.center);
        price.setTouchable(Touchable.disabled);
        put(price, PRICE_X, FIELD_Y, PRICE_WIDTH, FIELD_HEIGHT);

        // Copies the skin's style so that clearing the backgrounds below leaves the shared skin
        // style unchanged.
        TextField.TextFieldStyle fieldStyle =
                new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        fieldStyle.background = null;
        fieldStyle.focusedBackground = null;
        fieldStyle.disabledBackground = null;
        num = new TextField("1", fieldStyle);
        num.setAlignment(Align.center);
        num.setMaxLength(MAX_CHARS);
        // Only digits get in, and with MAX_CHARS the text holds at most two of them, so the count
        // never goes negative; the field can still be emptied, which count reads as 0.
        num.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField field, char c) {
                return c >= '0' && c <= '9';
            }
        });
        // Each change re-caps the typed count and refreshes the price.
        num.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clampToLimit();
            }
        });
        put(num, NUM_X, FIELD_Y, NUM_WIDTH, FIELD_HEIGHT);

        PackButton max = new PackButton(ui, pack, "maxBtn", 3, false, new Runnable() {
            @Override
            public void run() {
                // With no cap set (limit 0) this sets the count to 0.
                setCount(limit);
            }
        });
        put(max, MAX_X, MAX_Y, MAX_WIDTH, MAX_HEIGHT);

        PackButton buy = new PackButton(ui, pack, "changeBtn", 3, false, new Runnable() {
            @Override
            public void run() {
                buy();
            }
        });
        put(buy, BUY_X, BUY_Y, BUY_WIDTH, BUY_HEIGHT);

        Button close = new Button(ui.skin(), "close");
        close.setName("close");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClose.run();
            }
        });
        put(close, CLOSE_X, CLOSE_Y, CLOSE_WIDTH, CLOSE_HEIGHT);
    }

    /**
     * Stores the rate, then resets the count to 1, which also redraws the price.
     */
    void open(int silverPerStone) {
        this.silverPerStone = silverPerStone;
        setCount(1);
    }

    /** Caps the buyable count; negative values become 0, and 0 means no cap. */
    void showLimit(int limit) {
        // For example, showLimit(-5) stores 0, which turns the cap off.
        this.limit = Math.max(0, limit);
        clampToLimit();
    }

    int count() {
        try {
            // Surrounding spaces are trimmed; empty or unparsable text yields 0.
            return Integer.parseInt(num.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void buy() {
        // An empty field sends 0; the limit is not checked again here.
        onBuy.accept(count());
    }

    private void setCount(int value) {
        // Negative values are written as 0.
        num.setText(String.valueOf(Math.max(0, value)));
        showPrice();
    }

    private void clampToLimit() {
        int count = count();
        // For example, with limit 5, a typed "12" becomes "5"; with limit 0 the text is left
        // alone.
        if (limit > 0 && count > limit) {
            num.setText(String.valueOf(limit));
        }
        showPrice();
    }

    private void showPrice() {
        // The long multiply keeps large rates times the count from overflowing int. For example,
        // 25000 × 3 = 75000 silver, which shows as 7 because integer division truncates, while the
        // tooltip gives the full 75000.
        long silver = (long) silverPerStone * count();
        CurrencyLabels.set(price, silver / PRICE_UNIT);
        HudTooltip.number(ui, price, "Стоимость: " + silver + " серебра");
    }

    /** Places an actor using a top-left origin within the panel. */
    private <T extends Actor> T put(T actor, float x, float topY, float width, float height) {
        // For example, the price at topY 179 with height 16 lands at y = 279 − 179 − 16 = 84, and
        // x 42.95 rounds to 43.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - topY - height), width, height);
        addActor(actor);
        return actor;
    }
}
