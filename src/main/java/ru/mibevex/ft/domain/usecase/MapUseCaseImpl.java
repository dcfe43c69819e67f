/*
 * Coordinates map changes for the player: loading a map, joining it, and keeping both the roster
 * of other actors and the player's own map actor current in MapRepository, announcing changes on
 * the event bus. onMapInvite publishes MapLoadRequested. onMapLoaded clears the old map and either
 * finishes world entry or sends a join request. onJoinMap then builds the player's MapActor, and
 * onMapInfo fills the roster. The player's pet display is derived from PetUseCase by
 * restorePetDisplay and reapplied when pets, wings or the map change; without a PetUseCase that
 * logic is skipped.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.net.MoveGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetWing;
import ru.mibevex.ft.domain.entity.RoadSignRules;
import ru.mibevex.ft.domain.entity.WalkArea;
import ru.mibevex.ft.domain.event.ActorAppearanceChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.MapRosterChanged;
import ru.mibevex.ft.domain.event.PetWingsChanged;
import ru.mibevex.ft.domain.event.PetsChanged;

public final class MapUseCaseImpl implements MapUseCase {

    private final MapGateway gateway;
    private final MoveGateway moves;
    private final ActorUseCase world;
    private final MapRepository maps;
    private final GameDataRepository gameData;
    private final EventBus bus;
    private final PetUseCase pets;
    /**
     * Set by the first PetsChanged event; until then, the server's pet display for the player is
     * applied without the hidden-pet override.
     */
    private boolean petSnapshotReceived;
    /**
     * Becomes true when the server sends showId -1 for the player; it is cleared on each join and
     * roster refresh.
     */
    private boolean petHiddenOnCurrentMap;

    public MapUseCaseImpl(MapGateway gateway, MoveGateway moves, ActorUseCase world, MapRepository maps, GameDataRepository gameData, EventBus bus) {
        this(gateway, moves, world, maps, gameData, bus, null);
    }

    public MapUseCaseImpl(MapGateway gateway, MoveGateway moves, ActorUseCase world, MapRepository maps, GameDataRepository gameData, EventBus bus, PetUseCase pets) {
        this.gateway = gateway; this.moves = moves; this.world = world; this.maps = maps; this.gameData = gameData; this.bus = bus; this.pets = pets;
        // The subscriptions exist only when a PetUseCase is given, since both handlers read from
        // it.
        if (pets != null) {
            bus.subscribe(PetsChanged.class, event -> {
                petSnapshotReceived = true;
                restorePetDisplay(maps.self());
            });
            bus.subscribe(PetWingsChanged.class, event -> restorePetDisplay(maps.self()));
        }
    }

    @Override public void onMapInvite(int mapId, int first) {
        bus.publish(new MapLoadRequested(mapId, first == 1));
    }

    @Override public void onMapLoaded(int mapId) {
        // Останавливаем всех актёров старой карты и очищаем её список.
        if (maps.self() != null) maps.self().running(false);
        // Stopping happens before clearActors because afterwards the old actors can no longer be
        // reached through the repository.
        for (MapActor member : maps.actorsOnMap()) member.running(false);
        maps.clearActors();
        maps.currentMapId(mapId);
        // Первый вход в мир идёт через onWorldReady, последующие – запросом входа на карту.
        if (!world.worldEntered()) {
            world.onWorldReady();
        } else {
            gateway.sendMapJoin(mapId);
        }
    }

    @Override public void onJoinMap(int mapId, int serverX, int serverY, int kills) {
        onJoinMap(mapId, serverX, serverY, kills, 0);
    }

    @Override public void onJoinMap(int mapId, int serverX, int serverY, int kills, int title) {
        maps.currentMapId(mapId);
        // Without a selected character, the map id is still recorded, but no self actor is built
        // and no MapEntered is published.
        ActorInfo me = world.selected(); if (me == null) return;
        MapConfig config = gameData.map(mapId);
        // Если точка входа неуместна, переносим на ближайшую проходимую точку или на точку рождения.
        if (RoadSignRules.misplaced(config, serverX, serverY)) {
            if (config.walkArea() != null) {
                WalkArea.Point spot = config.walkArea().nearest(serverX, serverY);
                serverX = spot.pixelX(); serverY = spot.pixelY();
            } else {
                serverX = config.bornX(); serverY = config.bornY();
            }
            // The corrected spot is reported to the server before the local actor is created at
            // it.
            moves.sendActorMove(serverX, serverY);
        }
        MapActor self = new MapActor(me.id(), me.name(), me.guildName(), me.roleId(), gameData.avatarIdOfRole(me.roleId()), serverX, serverY, me.level(), true);
        self.guildId(me.guildId());
        self.cat(title);
        MapActor old = maps.self();
        // Carry-over happens only when the previous self has the same actor id; a different
        // character does not inherit the old pet, wings or car.
        if (old != null && old.actorId().equals(self.actorId())) {
            // Переносим питомца, крылья, машину и её скорость с прежнего снимка себя.
            self.petDisplay(old.petShowId(), old.petWingLevel(), old.carId());
            self.carSpeed(old.carSpeed());
        }
        // The hidden flag is cleared first so a new map shows the fighting pet again; when a
        // PetUseCase exists, restorePetDisplay then recomputes pet and wings from it while keeping
        // the copied car.
        petHiddenOnCurrentMap = false;
        restorePetDisplay(self);
        maps.self(self);
        bus.publish(new MapEntered(mapId, self));
    }

    @Override public void onMapInfo(int mapId, List<MapActor> others) {
        maps.currentMapId(mapId);
        maps.replaceActorsOnMap(others);
        petHiddenOnCurrentMap = false;
        restorePetDisplay(maps.self());
        bus.publish(new MapRosterChanged(maps.actorsOnMap()));
    }

    @Override public void onActorJoin(MapActor newcomer) {
        maps.addOrUpdate(newcomer);
        bus.publish(new MapRosterChanged(maps.actorsOnMap()));
    }

    @Override public void onActorLeave(String actorId) {
        maps.removeActor(actorId);
        bus.publish(new MapRosterChanged(maps.actorsOnMap()));
    }

    @Override public void onActorAppearance(String actorId, int roleId) {
        MapActor actor = maps.find(actorId);
        if (actor == null || gameData.role(roleId) == null) return;
        int avatarId = gameData.avatarIdOfRole(roleId);
        if (avatarId == actor.avatarId()) return;       // аватар не изменился
        actor.wear(avatarId);
        bus.publish(new ActorAppearanceChanged(actor));
    }

    @Override public void onActorPetDisplay(String actorId, int showId, int wingLevel, int carId) {
        MapActor actor = maps.find(actorId);
        if (actor == null) return;
        if (actor.self()) {
            // Records the server's hide so later restorePetDisplay calls keep the pet hidden until
            // the next join or roster refresh.
            petHiddenOnCurrentMap = showId == -1;
            // Не показываем на карте питомца, которого игрок скрыл, если он не летает.
            if (showId >= 0 && petSnapshotReceived && pets != null && !pets.shownOnMap()) {
                Pet fightPet = pets.fightPet();
                // A flying fighting pet stays visible even when the player has hidden the pet.
                if (fightPet == null || !fightPet.flying()) showId = -1;
            }
            // Крылья рисуем только у питомца с открытыми крыльями.
            Pet fightPet = pets == null ? null : pets.fightPet();
            if (fightPet != null && !fightPet.wingsUnlocked()) wingLevel = 0;
        }
        boolean carChanged = actor.carId() != carId;
        actor.petDisplay(showId, wingLevel, carId);
        // Only a car change publishes ActorAppearanceChanged; pet and wing changes update the
        // actor without an event.
        if (carChanged)
            bus.publish(new ActorAppearanceChanged(actor));
    }

    @Override public void onActorCarSpeed(String actorId, int speed) {
        MapActor actor = maps.find(actorId);
        if (actor != null) actor.carSpeed(speed);
    }

    @Override public void onActorTitle(String actorId, int title) {
        MapActor actor = maps.find(actorId);
        if (actor != null) actor.cat(title);
    }

    /**
     * Recomputes the player's pet display from PetUseCase and writes it back, keeping the actor's
     * current car.
     */
    private void restorePetDisplay(MapActor self) {
        if (self == null || pets == null) return;
        Pet flying = pets.fightPet();
        int showId = -1, wingLevel = 0;
        if (flying != null && !petHiddenOnCurrentMap) {
            // A flying pet is written as -(id + 2), e.g. id 5 gives -7; a grounded pet shows its
            // id only when shownOnMap is true, otherwise -1.
            showId = flying.flying() ? -(flying.id() + 2) : pets.shownOnMap() ? flying.id() : -1;
            PetWing wing = pets.wing(flying.id());
            // Wing level is 0 when there is no wing record or the pet's wings are locked.
            wingLevel = wing == null || !flying.wingsUnlocked() ? 0 : wing.level();
        }
        self.petDisplay(showId, wingLevel, self.carId()
        );
    }

    @Override public void onOpenMaps(int[] enabledMapIds) { maps.openMaps(enabledMapIds); }
}
