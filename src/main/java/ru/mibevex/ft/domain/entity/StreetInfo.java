package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Улица целиком: её лавки с владельцами. */
public final class StreetInfo {

    private final int streetId;
    private final List<StreetShop> shops;

    public StreetInfo(int streetId, List<StreetShop> shops) {
        this.streetId = streetId;
        // The copy means later changes to the source list do not show here. A null list throws.
        this.shops = Collections.unmodifiableList(new ArrayList<>(shops));
    }

    public int streetId() {
        return streetId;
    }

    public List<StreetShop> shops() {
        return shops;
    }

    /** Лавка с номером {@code shopId}, или {@code null}, если такой на улице нет. */
    public StreetShop shop(int shopId) {
        // Linear scan. If two shops share a shopId, the first in list order wins.
        for (StreetShop shop : this.shops) {
            if (shop.shopId() == shopId) {
                return shop;
            }
        }
        return null;
    }
}
