/*
 * Builds the opponent team for the player menu and passes the whole list to the player-menu use
 * case in one call. Each partner bean becomes a Partner with its equipment, magic stones, training
 * data and role data from game data. Converting items and stones is left to DomainItems.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.adapters.net.codec.OpponentListMessage;
import ru.mibevex.ft.adapters.net.codec.PartnerBean;
import ru.mibevex.ft.boundary.domain.usecase.PlayerMenuUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PartnerTraining;

public final class OpponentListHandler {

    private final PlayerMenuUseCase menu;
    private final GameDataRepository gameData;

    public OpponentListHandler(PlayerMenuUseCase menu, GameDataRepository gameData) {
        this.menu = menu;
        this.gameData = gameData;
    }

    public void handle(OpponentListMessage message) {
        List<Partner> partners = new java.util.ArrayList<>();
        for (PartnerBean bean : message.partners) {
            partners.add(toDomain(bean));
        }
        menu.onOpponentTeam(partners);
    }

    private Partner toDomain(PartnerBean bean) {
        List<Item> equips = new java.util.ArrayList<>();
        for (BagItemBean item : bean.equips) {
            Item converted = DomainItems.item(item, gameData);
            // Equipment that DomainItems cannot convert comes back as null and is skipped; the
            // skill stones below follow the same rule.
            if (converted != null) equips.add(converted);
        }
        List<MagicStone> magic = new java.util.ArrayList<>();
        for (BagItemBean stone : bean.skills) {
            MagicStone converted = DomainItems.stone(stone, gameData);
            if (converted != null) magic.add(converted);
        }
        // Groups the three recast values, upContinue and the added int, dex and mnd values into
        // one training record.
        PartnerTraining training = new PartnerTraining(
                bean.intRecast, bean.dexRecast, bean.mndRecast,
                bean.upContinue, bean.addInt, bean.addDex, bean.addMnd);
        // The role entry is looked up in game data by mageId, not roleId; the other Partner fields
        // are copied from the bean as they are.
        return new Partner(
                bean.roleId, bean.mageId, bean.roleName, bean.level,
                bean.exp, bean.levelUpExp, bean.position, bean.job, bean.quality,
                bean.fight, bean.attributes, bean.elementLevel, bean.elementExp,
                bean.talents, bean.specials, equips, magic,
                gameData.role(bean.mageId), training,
                bean.fuseNum, bean.postLevel);
    }
}
