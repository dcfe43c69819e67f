/*
 * Forwards an element upgrade for a role straight to the gateway; it keeps no state, checks
 * neither id and publishes no event.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.ElementUseCase;
import ru.mibevex.ft.boundary.net.ElementGateway;

/**
 * Домен прокачки элементов: передаёт намерение в гейтвей.
 */
public final class ElementUseCaseImpl implements ElementUseCase {

    private final ElementGateway gateway;

    public ElementUseCaseImpl(ElementGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void upgrade(int roleId, int elementId) {
        gateway.sendUpgradeElement(roleId, elementId);
    }
}
