/*
 * Keeps the client's copy of the magic-stone bag, keyed by bag position, and passes every stone or
 * rune command to the gateway unchanged. Server updates arrive through onStones, which fills the
 * map and publishes a MagicBagChanged event holding a copy of the stones and the bag size. stones
 * and bagSize read the same state. whyCannotEquip is a purely local check that returns null when
 * the move is allowed.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.net.MagicGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.MagicBagChanged;

/**
 * Магические камни: содержимое сумки по позициям, проверка установки камня бойцу и команды серверу.
 */
public final class MagicUseCaseImpl implements MagicUseCase {

    private final MagicGateway gateway;
    private final EventBus bus;
    /**
     * LinkedHashMap keeps stones in the order their positions were first inserted; a later stone
     * at an existing position replaces the value without moving it.
     */
    private final Map<Integer, MagicStone> bag = new LinkedHashMap<>();
    private int bagSize;

    public MagicUseCaseImpl(MagicGateway gateway, EventBus bus) { this.gateway = gateway; this.bus = bus; }

    @Override public void onStones(int bagSize, boolean replace, List<MagicStone> stones) {
        this.bagSize = bagSize;
        if (replace) bag.clear();
        // Without replace this merges: stones at new positions are added, those at known positions
        // overwrite the old stone, and positions missing from the batch stay as they were.
        for (MagicStone stone : stones) bag.put(stone.position(), stone);
        bus.publish(new MagicBagChanged(new ArrayList<>(bag.values()), this.bagSize));
    }

    @Override public List<MagicStone> stones() { return new ArrayList<>(bag.values()); }
    @Override public int bagSize() { return bagSize; }

    /**
     * Returns null if the stone may go into the slot, otherwise a user-facing message for the
     * first rule that fails; valid slots are 0 to 3.
     */
    @Override public String whyCannotEquip(Partner partner, MagicStone stone, int slot) {
        if (partner == null || stone == null) return "Выберите бойца и камень";
        if (slot < 0 || slot >= 4) return "Такого слота нет";
        // В последний слот (3) ставится только высшая магия, в остальные – только обычная.
        if (stone.isUltimate() && slot != 3)
            return "Высшая магия ставится только в последний слот";
        if (!stone.isUltimate() && slot == 3)
            return "В этот слот ставится только высшая магия";
        // Одна и та же магия (по skillId) не может стоять у бойца дважды; камень в этом же слоте
        // не считается – его и так заменяем.
        for (MagicStone eq : partner.magic()) {
            // Example: the fighter has this skillId in slot 1; equipping it into slot 1 passes as
            // a replacement, while equipping it into slot 2 is rejected.
            if (eq.skillId() == stone.skillId() && eq.position() != slot)
                return "Эта магия уже стоит у бойца";
        }
        return null;
    }

    @Override public void equip(int roleId, int bagIndex, int slot) { gateway.sendMagicEquip(roleId, bagIndex, slot); }
    @Override public void unequip(int roleId, int slot) { gateway.sendMagicUnequip(roleId, slot); }
    @Override public void swap(int roleId, int fromSlot, int toSlot) { gateway.sendMagicSwap(roleId, fromSlot, toSlot); }
    @Override public void upgrade(int roleId, int slotId) { gateway.sendMagicUpgrade(roleId, slotId); }
    @Override public void destroy(int position) { gateway.sendMagicDestroy(position); }
    @Override public void inlayRune(int roleId, int slotId, int bagIndex) { gateway.sendRuneInlay(roleId, slotId, bagIndex); }
    @Override public void removeRune(int roleId, int slotId) { gateway.sendRuneRemove(roleId, slotId); }
    @Override public void upgradeRuneRing(int roleId, int slotId, int ringPosition) { gateway.sendRuneRingUpgrade(roleId, slotId, ringPosition); }
}
