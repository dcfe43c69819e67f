/*
 * Card for a special shop item whose layout depends on the shop type. Type 7 is a sale: it shows
 * the new price, with the old price in the back slot, and the sale label. Type 6 shows the VIP
 * mark, and type 5 shows the countdown. For other types, the return label and refund appear when a
 * return type is set. The countdown advances only through tick, which is given the elapsed
 * milliseconds; it stops at zero and then blanks the text.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.ShopSpecial;

/**
 * One shop special card: item, type mark, return/sale label, VIP
 * mark, price/back and a countdown timer.
 */
final class ShopSpecialCard extends ShopCardBase {

    /**
     * Time units in milliseconds, used by format to split the remaining time into hours, minutes
     * and seconds.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60L * SECOND;
    private static final long HOUR = 60L * MINUTE;

    private static final float TYPE_MARK_X = 3f;
    private static final float TYPE_MARK_Y = 24.85f;
    private static final float VIP_MARK_Y = 70.35f;
    private static final float SALE_LABEL_Y = 35f;

    private final Image typeMark;
    private final Image returnLabel;
    private final Image saleLabel;
    private final Image vipMark;
    private final GlowLabel time;
    private ShopSpecial special;
    /**
     * Countdown in milliseconds. A value of 0 means no timer is running, and the text stays empty.
     */
    private long remaining;

    ShopSpecialCard(UiSkin ui, GameDataRepository tables, Runnable onBuy) {
        super(ui, tables, "item2", onBuy);

        typeMark = new Image();
        typeMark.setTouchable(Touchable.disabled);
        // The slot is sized from the markLimit sprite, whichever mark is later drawn in it.
        put(typeMark, TYPE_MARK_X, TYPE_MARK_Y, ui.image("shop", "markLimit").getMinWidth(),
                ui.image("shop", "markLimit").getMinHeight());

        returnLabel = new Image(ui.image("shop", "returnLabel"));
        returnLabel.setTouchable(Touchable.disabled);
        put(returnLabel, 53f, 46.25f, returnLabel.getPrefWidth(), returnLabel.getPrefHeight());

        saleLabel = new Image(ui.image("shop", "saleLabel"));
        saleLabel.setTouchable(Touchable.disabled);
        put(saleLabel, 53f, SALE_LABEL_Y, saleLabel.getPrefWidth(), saleLabel.getPrefHeight());

        vipMark = addVipMark(VIP_MARK_Y);

        UiLayout.Label timeStyle = sprite.label("timeTxt");
        time = new GlowLabel("", ui.skin(), "default");
        time.setAlignment(Align.center);
        // The countdown's bounds come from the timeTxt entry of the card's layout instead of fixed
        // constants.
        fromLayout(time, timeStyle.x(), timeStyle.y(), timeStyle.width(), timeStyle.height());
    }

    ShopSpecial special() {
        return special;
    }

    void show(ShopSpecial shown, ItemConfig item) {
        special = shown;
        showItem(item);

        // Type 6 maps to markTop, 7 to markSale and any other type to markLimit.
        typeMark.setDrawable(ui.image("shop", markOf(shown.shopType())));

        boolean sale = shown.shopType() == 7;
        returnLabel.setVisible(!sale);
        saleLabel.setVisible(sale);
        vipMark.setVisible(shown.shopType() == 6);

        if (sale) {
            price.set(shown.moneyType(), shown.newPrice());
            back.set(shown.moneyType(), shown.price());
        } else {
            price.set(shown.moneyType(), shown.price());
            // For specials, a return type of -1 means no refund. The offer card instead tests the
            // return value.
            boolean refund = shown.returnType() != -1;
            returnLabel.setVisible(refund);
            if (refund) {
                back.set(shown.returnType(), shown.returnValue());
            } else {
                back.hide();
            }
        }

        // Only type 5 shows the timer. Yet remaining is loaded for any special with a deadline, so
        // tick keeps counting while the timer is hidden.
        time.setVisible(shown.shopType() == 5);
        remaining = shown.hasDeadline() ? shown.timeLeft() : 0L;
        showTime();
    }

    void tick(long elapsed) {
        // Once the countdown reaches 0, further ticks leave the text alone.
        if (remaining <= 0L) {
            return;
        }
        remaining -= elapsed;
        // Clamps overshoot: 500 ms left with 800 elapsed gives 0 rather than -300, and the text
        // then goes blank.
        if (remaining < 0L) {
            remaining = 0L;
        }
        showTime();
    }

    private void showTime() {
        time.setText(remaining > 0L ? format(remaining) : "");
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 125,000 % 60,000 leaves 2 minutes, and 3,725,000 %
     * 60,000 = 5,000 gives 5 seconds, so "01:02:05". Hours are not capped, so 100 hours prints as
     * "100".
     */
    private static String format(long milliseconds) {
        long hours = milliseconds / HOUR;
        long minutes = (milliseconds % HOUR) / MINUTE;
        long seconds = (milliseconds % MINUTE) / SECOND;
        return two(hours) + ":" + two(minutes) + ":" + two(seconds);
    }

    private static String two(long value) {
        // Pads 0 to 9 with a leading zero; larger values print unchanged.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static String markOf(int shopType) {
        return switch (shopType) {
            case 6 -> "markTop";
            case 7 -> "markSale";
            default -> "markLimit";
        };
    }
}
