package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BagItemBean;
import ru.mibevex.ft.adapters.net.codec.PartnerBean;
import ru.mibevex.ft.adapters.net.codec.PartnerListMessage;
import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PartnerPotential;
import ru.mibevex.ft.domain.entity.PartnerTraining;

// Список напарников. Первый с roleId<8 — главный герой: его уровень/опыт
// уходят игроку. Боевая мощь напарников суммируется с мощью пета.
// Экипировка и камни каждого напарника мапятся в домен.
public final class PartnerListHandler {

    // roleId ниже этого значения — главный герой.
    private static final int NPC_ON = 8;

    private final PlayerUseCase player;
    private final PartyUseCase party;
    private final FirstCashUseCase firstCash;
    private final LevelAwardUseCase levelAward;
    private final GameDataRepository gameData;

    public PartnerListHandler(PlayerUseCase player, PartyUseCase party,
            FirstCashUseCase firstCash, LevelAwardUseCase levelAward,
            GameDataRepository gameData) {
        this.player = player;
        this.party = party;
        this.firstCash = firstCash;
        this.levelAward = levelAward;
        this.gameData = gameData;
    }

    public void handle(PartnerListMessage m) {
        // The running total starts from the pet's power and is a long. Example: petFight 100 with
        // partners at 300 and 200 gives 600, and that 600 goes to both the party and the player.
        long fight = m.petFight;
        PartnerBean hero = null;
        List<Partner> all = new ArrayList<>();
        for (PartnerBean pb : m.partners) {
            fight += pb.fight;
            // Because of the null check only the first matching bean becomes the hero. Later beans
            // with a low roleId are still mapped and summed, but they do not replace it.
            if (hero == null && pb.roleId < NPC_ON) hero = pb;
            all.add(toDomain(pb));
        }
        // The party receives the raw pet power on its own and then the total that already includes
        // it. Both calls run before the hero check, even for an empty partner list.
        party.onPetFight(m.petFight);
        party.onPartners(all, fight);
        // без главного героя уровень/опыт игрока не трогаем
        if (hero == null) return;
        player.onParty(hero.mageId, hero.level, hero.exp, hero.levelUpExp, fight);
        // уровень героя нужен и первому пополнению
        firstCash.onHeroLevel(hero.level);
        // и наградам за уровень
        levelAward.onHeroLevel(hero.level);
    }

    /**
     * Builds one domain Partner from a bean. Equipment and stones are converted entry by entry,
     * and entries for which DomainItems returns null are dropped, so the domain lists can be
     * shorter than the packet lists. The role template is looked up by mageId.
     */
    private Partner toDomain(PartnerBean pb) {
        List<Item> equips = new ArrayList<>();
        for (BagItemBean b : pb.equips) {
            Item it = DomainItems.item(b, gameData);
            if (it != null) equips.add(it);
        }
        List<MagicStone> stones = new ArrayList<>();
        for (BagItemBean b : pb.skills) {
            MagicStone st = DomainItems.stone(b, gameData);
            if (st != null) stones.add(st);
        }
        // The recast and bonus values for the three stats are grouped into one training value.
        PartnerTraining training = new PartnerTraining(
                pb.intRecast, pb.dexRecast, pb.mndRecast, pb.upContinue,
                pb.addInt, pb.addDex, pb.addMnd);
        // In the potential, baonu equal to 1 becomes true and any other value becomes false.
        return new Partner(
                pb.roleId, pb.mageId, pb.roleName, pb.level, pb.exp, pb.levelUpExp,
                pb.position, pb.job, pb.quality, pb.fight,
                pb.attributes, pb.elementLevel, pb.elementExp,
                pb.talents, pb.specials,
                equips, stones, gameData.role(pb.mageId),
                training, pb.fuseNum, pb.postLevel,
                new PartnerPotential(pb.recastNum, pb.baonu == 1, pb.countSilver, pb.baseStats));
    }
}
