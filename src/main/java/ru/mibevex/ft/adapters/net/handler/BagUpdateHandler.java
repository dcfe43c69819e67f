/*
 * Routes a bag update by container type. Type 2 goes to the magic use case as a list of
 * MagicStones; every other type goes to the bag use case as Items. Both paths convert beans
 * through DomainItems using game data and drop beans whose conversion returns null. Size and the
 * clear flag pass through unchanged.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.adapters.net.codec.BagUpdateMessage;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MagicStone;

public final class BagUpdateHandler {
    private final BagUseCase bags;
    private final MagicUseCase magic;
    private final GameDataRepository gameData;

    public BagUpdateHandler(BagUseCase bags, MagicUseCase magic, GameDataRepository gameData) {
        this.bags = bags;
        this.magic = magic;
        this.gameData = gameData;
    }

    public void handle(BagUpdateMessage message) {
        if (message.type == 2) { // 2 — magic-stone container
            List<MagicStone> stones = new ArrayList<>();
            for (BagItemBean item : message.items) {
                MagicStone stone = DomainItems.stone(item, gameData);
                if (stone != null) {
                    stones.add(stone);
                }
            }
            magic.onStones(message.size, message.clear, stones);
            // This return keeps magic-stone updates away from the bag use case; without it, the
            // same beans would also be converted as items and sent to the bag use case.
            return;
        }
        List<Item> items = new ArrayList<>();
        for (BagItemBean item : message.items) {
            Item converted = DomainItems.item(item, gameData);
            if (converted != null) {
                items.add(converted);
            }
        }
        // The original type is passed along, so the bag use case receives which container the
        // items belong to.
        bags.onContainer(message.type, message.size, message.clear, items);
    }
}
