package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.CrystalShopOffer;

/**
 * The crystal shop. Server-held catalogue.
 */
public interface CrystalShopUseCase {

    /** The catalogue arrived. */
    void onCatalog(List<CrystalShopOffer> offers);

    /**
     * Takes no argument. The catalogue itself arrives through onCatalog.
     */
    void open();

    /** The current catalogue. */
    List<CrystalShopOffer> offers();

    /** Buys the offer with {@code offerId}. */
    void buy(int offerId);
}
