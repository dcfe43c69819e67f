package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.net.ForgeGateway;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.NamaiEquipment;

/**
 * Реализация {@link ForgeUseCase}: передаёт команды в {@link ForgeGateway},
 * пропуская улучшение и перековку надетых предметов «Намай».
 */
public final class ForgeUseCaseImpl implements ForgeUseCase {

    private final ForgeGateway gateway;
    // nullable: без него проверка «Намай» не выполняется.
    private PartyUseCase party;

    /**
     * Без PartyUseCase: upgrade/forgeWorn не проверяют «Намай».
     */
    public ForgeUseCaseImpl(ForgeGateway gateway) {
        this.gateway = gateway;
    }

    /** С PartyUseCase: upgrade/forgeWorn ничего не шлют, если в слоте надет предмет «Намай». */
    public ForgeUseCaseImpl(ForgeGateway gateway, PartyUseCase party) {
        this.gateway = gateway;
        this.party = party;
    }

    /** true, если у героя roleId в слоте subType надет предмет «Намай». */
    private boolean namai(int roleId, int subType) {
        // With no party, or no partner or item in the slot, this is false and the command is sent.
        Partner wearer = party == null ? null : party.partner(roleId);
        Item item = wearer == null ? null : wearer.equipAt(subType);
        return item != null && NamaiEquipment.isNamai(item.itemId());
    }

    @Override
    public void upgrade(int roleId, int subType) {
        if (namai(roleId, subType)) return;
        gateway.sendUpgradeEquip(roleId, subType);
    }

    @Override
    public void clearCooldown() {
        gateway.sendClearUpgradeTime();
    }

    @Override
    public void recast(int roleId, int subType, int mode, boolean[] locks) {
        // recast is sent without the «Намай» check that upgrade and forgeWorn apply.
        gateway.sendRecastEquip(roleId, subType, mode, locks);
    }

    @Override
    public void forgeWorn(int roleId, int subType, int blueprintPos, boolean protect) {
        if (namai(roleId, subType)) return;
        // The gateway takes subType before blueprintPos and roleId, unlike this method's
        // parameters. true marks a worn item.
        gateway.sendForgeEquip(true, subType, blueprintPos, roleId, protect);
    }

    @Override
    public void forgeInBag(int blueprintPos, boolean protect) {
        // A bag item has no wearer, so slot and roleId go as 0 and no «Намай» check applies.
        gateway.sendForgeEquip(false, 0, blueprintPos, 0, protect);
    }
}
