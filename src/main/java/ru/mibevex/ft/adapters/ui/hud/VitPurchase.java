package ru.mibevex.ft.adapters.ui.hud;

import java.util.List;

import ru.mibevex.ft.domain.entity.VitOffer;

/**
 * The vitality purchase rules read from the VIP table: a VIP level's row gives how many purchases
 * a day it allows and how much vitality each brings, and the n-th purchase of the day costs the
 * price of the table's n-th row, whatever the VIP level.
 */
public final class VitPurchase {

    private VitPurchase() {
    }

    /** Whether the table has a row for this VIP level. */
    public static boolean known(List<VitOffer> offers, int vip) {
        return offer(offers, vip) != null;
    }

    /** Whether one more purchase fits into the VIP level's daily count. */
    public static boolean canBuy(List<VitOffer> offers, int vip, int boughtToday) {
        return left(offers, vip, boughtToday) > 0;
    }

    /** Purchases left today; 0 for an unknown VIP level. */
    public static int left(List<VitOffer> offers, int vip, int boughtToday) {
        VitOffer offer = offer(offers, vip);
        return offer == null ? 0 : Math.max(0, offer.times() - Math.max(0, boughtToday));
    }

    /** Vitality one purchase brings at this VIP level; 0 for an unknown level. */
    public static int vitPerBuy(List<VitOffer> offers, int vip) {
        VitOffer offer = offer(offers, vip);
        return offer == null ? 0 : offer.vit();
    }

    /**
     * Gold the next purchase costs: the price of the row numbered by today's purchases, the last
     * row's once the table runs out; 0 for an empty table. Two purchases made means the third row.
     */
    public static int nextCost(List<VitOffer> offers, int boughtToday) {
        if (offers == null || offers.isEmpty()) {
            return 0;
        }
        int row = Math.min(Math.max(0, boughtToday), offers.size() - 1);
        return offers.get(row).cost();
    }

    private static VitOffer offer(List<VitOffer> offers, int vip) {
        if (offers == null) {
            return null;
        }
        for (VitOffer offer : offers) {
            if (offer.vip() == vip) {
                return offer;
            }
        }
        return null;
    }
}
