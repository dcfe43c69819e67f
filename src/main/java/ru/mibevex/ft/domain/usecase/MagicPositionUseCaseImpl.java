/*
 * Keeps magic node levels from full snapshots and single-node updates and publishes
 * MagicPositionsChanged after each. Updates build a new map and swap the field, so an already
 * published map is never changed by this class. levelUp only sends the request; levels change only
 * when the server's update arrives.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.MagicPositionUseCase;
import ru.mibevex.ft.boundary.net.MagicStudyGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.MagicPositionsChanged;
import ru.mibevex.ft.domain.event.MagicStudyOpened;

/** Copy-on-write levels from a complete snapshot or a single node update. */
public final class MagicPositionUseCaseImpl implements MagicPositionUseCase {
    private final MagicStudyGateway gateway;
    private final EventBus bus;
    private Map<Integer, Integer> levels = Collections.emptyMap();

    public MagicPositionUseCaseImpl(MagicStudyGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override public void onLevels(Map<Integer, Integer> snapshot) {
        // A null snapshot clears all levels. Otherwise the input is copied, so later changes by
        // the caller do not reach this state.
        levels = snapshot == null ? Collections.emptyMap() : new LinkedHashMap<>(snapshot);
        bus.publish(new MagicPositionsChanged(levels));
    }

    @Override public void onNodeLevel(int nodeId, int level) {
        var next = new LinkedHashMap<>(levels);
        // Adds the node or overwrites its previous level.
        next.put(nodeId, level);
        levels = next;
        bus.publish(new MagicPositionsChanged(levels));
    }

    @Override public void levelUp(int nodeId) {
        gateway.sendMagicPositionLevelUp(nodeId);
    }

    @Override
    public void open() {
        bus.publish(new MagicStudyOpened());
    }

    @Override public int level(int nodeId) {
        var level = levels.get(nodeId);
        // Nodes never reported read as level 0.
        return level == null ? 0 : level;
    }

    @Override public Map<Integer, Integer> levels() {
        // Read-only view of the current map.
        return Collections.unmodifiableMap(levels);
    }
}
