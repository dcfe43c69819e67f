/*
 * Forwards a promotion request to the gateway only for role ids of 8 or more; smaller ids are
 * dropped silently, with no event or result.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.PromotionUseCase;
import ru.mibevex.ft.boundary.net.PromotionGateway;

/** Promotion request guard. */
public final class PromotionUseCaseImpl implements PromotionUseCase {

    private final PromotionGateway gateway;

    public PromotionUseCaseImpl(PromotionGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void promote(int roleId) {
        if (roleId < 8) {
            return;
        }
        gateway.sendPromotion(roleId);
    }
}
