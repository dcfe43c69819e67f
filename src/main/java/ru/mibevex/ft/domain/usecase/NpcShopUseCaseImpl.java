/*
 * Publishes the event that opens an NPC shop for a region and builds region and guild shelves from
 * the game data offers through the shelf services. It also routes purchases.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.boundary.net.NpcShopGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.event.NpcShopOpened;
import ru.mibevex.ft.domain.service.GuildShopShelf;
import ru.mibevex.ft.domain.service.NpcShopShelf;

public final class NpcShopUseCaseImpl implements NpcShopUseCase {
    private final NpcShopGateway gateway;
    private final GameDataRepository gameData;
    private final EventBus bus;
    /**
     * Set from outside through onManacatPurchase; offer 1010 runs this callback instead of
     * reaching the gateway.
     */
    private Runnable manacatPurchase;
    @Override public void onManacatPurchase(Runnable purchase) { this.manacatPurchase = purchase; }
    public NpcShopUseCaseImpl(NpcShopGateway gateway, GameDataRepository gameData, EventBus bus) { this.gateway = gateway; this.gameData = gameData; this.bus = bus; }
    @Override public void open(int region) { bus.publish(new NpcShopOpened(region)); }
    @Override public List<NpcShopOffer> shelf(int region) { return NpcShopShelf.shelf(gameData.npcShopOffers(), region); }
    @Override public List<NpcShopOffer> guildShelf() { return GuildShopShelf.shelf(gameData.npcShopOffers()); }
    @Override public void buy(int id) {
        // If no callback is registered, buying offer 1010 does nothing.
        if (id == 1010) { if (manacatPurchase != null) manacatPurchase.run(); return; }
        // Ids that match no offer in the game data are dropped without a network call.
        if (gameData.npcShopOffers().stream().anyMatch(offer -> offer.id() == id)) gateway.sendBuyNpcItem(id); }
}
