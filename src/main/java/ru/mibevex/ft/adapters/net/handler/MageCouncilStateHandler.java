/*
 * Forwards the enabled flag of a mage-council state message to the dark-world use case, the same
 * use case that JoinMapHandler informs of dark maps.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MageCouncilStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;

public final class MageCouncilStateHandler {

    private final DarkWorldUseCase darkWorld;

    public MageCouncilStateHandler(DarkWorldUseCase darkWorld) {
        this.darkWorld = darkWorld;
    }

    public void handle(MageCouncilStateMessage message) {
        darkWorld.onCouncilState(message.enabled);
    }
}
