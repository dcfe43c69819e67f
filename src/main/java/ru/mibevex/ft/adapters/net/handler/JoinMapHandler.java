/*
 * Reports a map join to the map use case first and then to the dark-world use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.JoinMapMessage;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;

public final class JoinMapHandler {

    /**
     * Only an isDark value equal to 1 counts as a dark map; 0, 2 or any other value is passed on
     * as false.
     */
    private static final int DARK = 1;

    private final MapUseCase useCase;
    private final DarkWorldUseCase darkWorld;

    public JoinMapHandler(MapUseCase useCase, DarkWorldUseCase darkWorld) {
        this.useCase = useCase;
        this.darkWorld = darkWorld;
    }

    public void handle(JoinMapMessage message) {
        useCase.onJoinMap(message.mapId, message.x, message.y, message.kills, message.cat);
        darkWorld.onJoinMap(message.isDark == DARK);
    }
}
