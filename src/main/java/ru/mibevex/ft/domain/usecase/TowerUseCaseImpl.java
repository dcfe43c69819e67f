/*
 * Mirrors the tower state pushed by the server and picks which tower screen to publish: the floor
 * grid, the current room, or leaving a cleared floor. Bus subscriptions on BattleStarted and
 * BattleClosed let a screen requested during a battle be remembered and opened when the battle
 * closes, but only while the tower is still shown. The shown flag is set by open and
 * onFloorEntered and cleared by close, and it gates both that deferred open and the reopen on
 * state pushes.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.boundary.net.TowerGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TowerState;
import ru.mibevex.ft.domain.event.BattleClosed;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.TowerFloorsOpened;
import ru.mibevex.ft.domain.event.TowerRoomOpened;
import ru.mibevex.ft.domain.event.TowerStateChanged;

/**
 * Keeps the tower state from server pushes and opens the matching tower screen,
 * deferring it while a battle is shown.
 */
public final class TowerUseCaseImpl implements TowerUseCase {
    private final EventBus bus;
    private final TowerGateway gateway;
    private final GameDataRepository gameData;
    /**
     * battleShown follows the bus events; openAfterBattle records a screen request made while it
     * was true.
     */
    private boolean battleShown;
    private boolean openAfterBattle;
    private boolean shown;
    private TowerState state = new TowerState();

    public TowerUseCaseImpl(TowerGateway gateway, GameDataRepository gameData, EventBus bus) {
        this.gateway = gateway;
        this.gameData = gameData;
        this.bus = bus;
        // The instance registers itself on the bus during construction, so battle tracking starts
        // before any other call.
        bus.subscribe(BattleStarted.class, event -> battleShown = true);
        bus.subscribe(BattleClosed.class, event -> {
            battleShown = false;
            // The flag is read and cleared before opening, so one battle close opens at most once,
            // and not at all if close ran meanwhile.
            var pending = openAfterBattle;
            openAfterBattle = false;
            if (shown && pending) {
                open();
            }
        });
    }

    @Override
    public TowerState state() {
        return state;
    }

    @Override
    public void onState(int recordFloor, int recordFightCount, long recordFightTime, String recordName, int myMaxFloor, int myFightCount, int myFloor) {
        // TowerState takes myFloor before myFightCount, the reverse of this method's parameter
        // order.
        state = new TowerState(recordFloor, recordFightCount, recordFightTime, recordName, myMaxFloor, myFloor, myFightCount);
        bus.publish(new TowerStateChanged(state));
        // While the tower is hidden, a push only updates the state and publishes
        // TowerStateChanged.
        if (!shown) {
            return;
        }
        // While the tower is shown, a state outside a run reopens the matching screen.
        if (!state.inRun()) {
            // An in-run push does not republish the room screen; that comes from onFloorEntered.
            open();
        }
    }

    @Override
    public void onFloorEntered() {
        shown = true;
        // A shown battle defers the room screen until it closes.
        if (battleShown) {
            openAfterBattle = true;
            return;
        }
        bus.publish(new TowerRoomOpened());
    }

    @Override
    public void open() {
        shown = true;
        if (battleShown) {
            openAfterBattle = true;
            return;
        }
        openAfterBattle = false;
        // A cleared floor takes priority and is left at once; otherwise an active run shows the
        // room, and anything else shows the floor grid.
        if (state.floorCleared()) {
            leaveFloor();
            return;
        }
        if (state.inRun()) {
            bus.publish(new TowerRoomOpened());
            return;
        }
        bus.publish(new TowerFloorsOpened());
    }

    @Override
    public void enterFloor(int floor) {
        // Locked floors send no request.
        if (!state.floorUnlocked(floor)) {
            return;
        }
        gateway.sendEnterTowerFloor(floor);
    }

    @Override
    public void leaveFloor() {
        // Drop any deferred reopen before returning to the floor grid.
        openAfterBattle = false;
        gateway.sendLeaveTowerFloor();
        bus.publish(new TowerFloorsOpened());
    }

    @Override
    public void close() {
        shown = false;
        openAfterBattle = false;
    }

    @Override
    public TowerRoom currentRoom() {
        var roomId = state.currentRoomId();
        // A negative room id means no current room; null also comes back when the floor data holds
        // no room with that id.
        if (roomId < 0) {
            return null;
        }
        var floor = gameData.towerFloor(state.currentFloor());
        for (var i = 0; i < floor.size(); i++) {
            var room = floor.get(i);
            if (room.id() == roomId) {
                return room;
            }
        }
        return null;
    }
}
