/*
 * Event keeping the list of CrystalShopOffer it is given, neither copied nor wrapped, so edits to
 * that list stay visible and null passes through.
 */
package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.CrystalShopOffer;

public final class CrystalShopCatalogChanged implements DomainEvent {
    private final List<CrystalShopOffer> offers;

    public CrystalShopCatalogChanged(List<CrystalShopOffer> offers){
        this.offers = offers;
    }

    public List<CrystalShopOffer> offers(){return offers;}
}
