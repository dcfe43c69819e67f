/*
 * Opening the shop publishes an opened event and asks the server for the exchange catalog. The
 * reply arrives through onCatalog, which pairs each offer with its price row from game data,
 * replaces the cached list and publishes the new list. Buying sends one request by id and leaves
 * the cache alone. A null gateway turns requests into no-ops, and null game data prices every
 * offer as UNKNOWN.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.CrystalShopUseCase;
import ru.mibevex.ft.boundary.net.CrystalShopGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.CrystalShopOffer;
import ru.mibevex.ft.domain.entity.CrystalShopPrice;
import ru.mibevex.ft.domain.event.CrystalShopCatalogChanged;
import ru.mibevex.ft.domain.event.CrystalShopOpened;

/** Owns the crystal-shop reply cache and the single-buy request path. */
public final class CrystalShopUseCaseImpl implements CrystalShopUseCase {

    private final CrystalShopGateway gateway;

    private final GameDataRepository gameData;

    private final EventBus bus;

    /**
     * Starts empty, so offers() returns an empty list rather than null before the first catalog
     * reply.
     */
    private List<CrystalShopOffer> offers = Collections.emptyList();

    public CrystalShopUseCaseImpl(CrystalShopGateway gateway,
                                  GameDataRepository gameData,
                                  EventBus bus) {
        this.gateway = gateway;
        this.gameData = gameData;
        this.bus = bus;
    }

    @Override
    public void open() {
        bus.publish(new CrystalShopOpened());
        // Without a gateway the opened event is still published, but no catalog request goes out.
        if (gateway != null) {
            gateway.sendEnterExchangeShop();
        }
    }

    @Override
    public void buy(int id) {
        // Ids of zero or below are never sent.
        if (gateway != null && id > 0) {
            gateway.sendBuyExchangeItem(id);
        }
    }

    @Override
    public void onCatalog(List<CrystalShopOffer> wire) {
        // A null reply keeps the previous cache and publishes nothing.
        if (wire == null) {
            return;
        }
        List<CrystalShopOffer> next = new ArrayList<CrystalShopOffer>(wire.size());
        for (CrystalShopOffer offer : wire) {
            // Each offer is replaced by its withPrice copy, priced from the row looked up by its
            // id.
            next.add(offer.withPrice(price(offer.id())));
        }
        offers = next;
        bus.publish(new CrystalShopCatalogChanged(next));
    }

    @Override
    public List<CrystalShopOffer> offers() {
        return offers;
    }

    private CrystalShopPrice price(int id) {
        if (gameData == null) {
            return CrystalShopPrice.UNKNOWN;
        }
        // An id with no row in the game data gets UNKNOWN, not null.
        CrystalShopPrice row = gameData.itemChange(id);
        return row == null ? CrystalShopPrice.UNKNOWN : row;
    }
}
