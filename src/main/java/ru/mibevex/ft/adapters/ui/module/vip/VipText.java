package ru.mibevex.ft.adapters.ui.module.vip;

/**
 * User text for the VIP window: the buy button hint and the gift-claim message.
 */
public final class VipText {

    public static final String BUY_HINT = "Пополнение открывается в браузере";

    private VipText() { }

    /**
     * Inserts level verbatim into the message; no range check is done here.
     */
    public static String claimed(int level) {
        return "Вы получили подарочный пакет VIP " + level + ", он отправлен в "
                + "Ваш почтовый ящик!";
    }
}
