/*
 * Keeps the own actor's AFK mode in step with the server. toggle sends a request and marks it
 * pending; server actor updates set the AFK mark on any map actor and, for the own actor, clear
 * the pending flag and update the published AfkChanged state. A toggle still pending is sent again
 * on the next map info, and connection recovery resets everything to not AFK.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.AfkUseCase;
import ru.mibevex.ft.boundary.net.AfkGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AfkMapConfig;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.event.AfkChanged;
import ru.mibevex.ft.domain.event.ConnectionRecovering;

public final class AfkUseCaseImpl implements AfkUseCase {

    private final AfkGateway gateway;
    private final MapRepository maps;
    private final GameDataRepository gameData;
    private final EventBus bus;
    /**
     * Last AFK state published; apply publishes only when this changes.
     */
    private boolean active;
    /**
     * A toggle was sent and no update for the own actor has arrived yet.
     */
    private boolean pending;
    /**
     * Empty until setOwnActor; while empty, updates never change the own AFK state.
     */
    private String ownActorId = "";

    public AfkUseCaseImpl(AfkGateway gateway, MapRepository maps, GameDataRepository gameData,
            EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.gameData = gameData;
        this.bus = bus;
        // Subscribed in the constructor, so for this object's lifetime a recovering connection
        // resets the own map actor and the published state to not AFK, whatever the server last
        // said.
        bus.subscribe(ConnectionRecovering.class, event -> {
            pending = false;
            MapActor self = maps.self();
            if (self != null) {
                self.afk(false); 
            }
            apply(false);
        });
    }

    @Override
    public void setOwnActor(String actorId) {
        ownActorId = actorId == null ? "" : actorId; 
    }

    @Override
    public void toggle() {
        pending = true; 
        gateway.sendAfkToggle();
    }

    @Override
    public void onActorUpdate(String actorId, int state) {
        // Состояние 2 означает, что персонаж в AFK.
        boolean serverAfk = state == 2; 
        MapActor actor = maps.find(actorId);
        if (actor != null) {
            actor.afk(serverAfk); 
        }
        // Updates for other actors only change their map mark.
        if (ownActorId.isEmpty() || !ownActorId.equals(actorId)) {
            return; 
        }
        pending = false; 
        apply(serverAfk);
    }

    @Override
    public void onMapInfo() {
        // A toggle still pending when map info arrives is sent once more; pending is cleared first
        // so it goes only once.
        if (!pending) {
            return; 
        }
        pending = false; 
        gateway.sendAfkToggle();
    }

    private void apply(boolean serverAfk) {
        if (active == serverAfk) {
            return; 
        }
        active = serverAfk;
        // Leaving AFK publishes zero experience and zero tick.
        if (!active) { 
            bus.publish(new AfkChanged(false, 0, 0)); 
            return; 
        }
        AfkMapConfig map = gameData.afkMap(maps.currentMapId());
        // With no AFK config for the current map, AFK is still published as on, with zero
        // experience and tick.
        bus.publish(map == null
                ? new AfkChanged(true, 0, 0)
                : new AfkChanged(true, map.exp(), map.tickSeconds()));
    }
}
