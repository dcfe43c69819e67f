/*
 * Orders Halloween shop offers for display, most expensive first.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HalloweenShopOrder {
    private HalloweenShopOrder() {
    }

    public static List<HalloweenState.Offer> byPrice(List<HalloweenState.Offer> offers) {
        List<HalloweenState.Offer> sorted = new ArrayList<>(offers);
        // Sorts descending by candy, then by apples, gold and silver to break ties; two offers at
        // 50 candy with 30 and 10 apples come out 30 first. List.sort is stable, so full ties keep
        // their input order.
        sorted.sort((left, right) -> {
            int order = Long.compare(right.candy, left.candy);
            if (order == 0) {
                order = Long.compare(right.apples, left.apples);
            }
            if (order == 0) {
                order = Long.compare(right.gold, left.gold);
            }
            if (order == 0) {
                order = Long.compare(right.silver, left.silver);
            }
            return order;
        });
        return Collections.unmodifiableList(sorted);
    }
}
