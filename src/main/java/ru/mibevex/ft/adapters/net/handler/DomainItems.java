/*
 * Static helpers that turn a bag slot bean into a domain Item or MagicStone, attaching the
 * game-data definition looked up by item id or by skill id. Both return null when the bean's
 * present() check fails, so callers must expect null for empty slots.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MagicStone;

/** Wire-to-domain item conversion shared by handlers. */
final class DomainItems {
    private DomainItems() {}

    static Item item(BagItemBean b, GameDataRepository gameData) {
        if (!b.present())
            return null;
        return new Item(b.position, b.itemId, b.num, b.quality, b.level,
                b.effects, b.gems, b.slotNum, gameData.item(b.itemId));
    }

    static MagicStone stone(BagItemBean b, GameDataRepository gameData) {
        if (!b.present())
            return null; // an empty stone slot
        return new MagicStone(b.position, b.itemId, b.skillId, b.energy,
                b.quality, b.level, b.runeItemId, b.runeRings, gameData.skill(b.skillId));
    }
}
