/*
 * Builds the magic shop shelf on each request from game data and the current fame, and sends
 * purchases. shelf() asks MagicShopShelf for the tier allowed by the fame steps, then filters the
 * offers by it. buy() accepts only ids found on that freshly built shelf.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicShopUseCase;
import ru.mibevex.ft.boundary.net.MagicShopGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MagicShopOffer;
import ru.mibevex.ft.domain.event.MagicShopOpened;
import ru.mibevex.ft.domain.service.MagicShopShelf;

/** Opens the magic shop, builds the shelf allowed by the current fame and sends buy requests. */
public final class MagicShopUseCaseImpl implements MagicShopUseCase {
    private final MagicShopGateway gateway;
    private final GameDataRepository gameData;
    private final FameUseCase fame;
    private final EventBus bus;

    public MagicShopUseCaseImpl(MagicShopGateway gateway, GameDataRepository gameData,
            FameUseCase fame, EventBus bus) {
        this.gateway = gateway;
        this.gameData = gameData;
        this.fame = fame;
        this.bus = bus;
    }

    @Override public void open() {
        bus.publish(new MagicShopOpened());
    }

    @Override public List<MagicShopOffer> shelf() {
        // Without a fame use case the fame id counts as 0.
        var current = fame == null ? 0 : fame.state().fameId();
        var tier = MagicShopShelf.allowedTier(gameData.fameSteps(), current);
        return MagicShopShelf.shelf(gameData.magicShopOffers(), tier);
    }

    @Override public void buy(int shopItemId) {
        // The shelf is rebuilt per call, so an item outside the current fame tier is silently not
        // bought. The first match sends once.
        for (var offer : shelf()) if (offer.id() == shopItemId) {
            gateway.sendBuyMagic(shopItemId);
            return;
        }
    }
}
