/*
 * Passes gem inlay, remove and combine calls straight to the gateway, keeping no state and
 * checking nothing.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.GemUseCase;
import ru.mibevex.ft.boundary.net.GemGateway;

/** Drives gem inlay/remove/combine requests. See {@link GemUseCase}. */
public final class GemUseCaseImpl implements GemUseCase {

    private final GemGateway gateway;

    public GemUseCaseImpl(GemGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void inlay(int roleId, int subType, int bagIndex) {
        gateway.sendInlayStone(roleId, subType, bagIndex);
    }

    @Override
    public void remove(int roleId, int subType, int stoneId) {
        gateway.sendRemoveStone(roleId, subType, stoneId);
    }

    @Override
    public void combine(int gemId, boolean all) {
        // The all flag is forwarded as given, and no local check is made on gemId.
        gateway.sendCombineGem(gemId, all);
    }
}
