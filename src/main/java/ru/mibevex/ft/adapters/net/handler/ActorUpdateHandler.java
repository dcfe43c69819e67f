/*
 * Fans one actor update message out to three use cases, all keyed by the actor id. The dark-world
 * use case gets the dark flag and the AFK use case gets the state. The map use case gets separate
 * updates for appearance, title, pet display and car speed.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ActorUpdateMessage;
import ru.mibevex.ft.boundary.domain.usecase.AfkUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;

public final class ActorUpdateHandler {
    /**
     * Wire value of isDark that counts as dark; any other value, including 0, is reported as
     * false.
     */
    private static final int DARK = 1;
    private final DarkWorldUseCase darkWorld;
    private final AfkUseCase afk;
    private final MapUseCase map;

    public ActorUpdateHandler(DarkWorldUseCase darkWorld, AfkUseCase afk, MapUseCase map) {
        this.darkWorld = darkWorld;
        this.afk = afk;
        this.map = map;
    }

    public void handle(ActorUpdateMessage message) {
        // A message with no actor is dropped, so no use case receives any of the calls below.
        if (message.actor == null) {
            return;
        }
        darkWorld.onActorUpdate(message.actor.actorId, message.actor.isDark == DARK);
        afk.onActorUpdate(message.actor.actorId, message.actor.state);
        map.onActorAppearance(message.actor.actorId, message.actor.avatarId);
        map.onActorTitle(message.actor.actorId, message.actor.cat);
        map.onActorPetDisplay(message.actor.actorId, message.actor.petShowId, message.actor.petWingLv,
                message.actor.carId);
        map.onActorCarSpeed(message.actor.actorId, message.actor.speed);
    }
}
