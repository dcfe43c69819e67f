/*
 * Tracks which global maps and west-country flags the server has granted, and uses them to gate
 * road-sign travel and departure from the global map. Server replies arrive through onAccess and
 * onTravelResult, and each change is announced on the event bus. Map entry and reconnection reach
 * the class through bus subscriptions made in the constructor. The gateway sends access and travel
 * requests; departure is handed to a pluggable sink only between beginDeparture and the next
 * cancel, map entry or reset.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.net.GlobalMapGateway;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.ZoneLocation;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GlobalMapAccessChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.RoadSignChoiceAsked;
import ru.mibevex.ft.domain.event.RoadSignTravelRefused;

/**
 * Владеет доступом к глобальной карте: открытые карты, флаги западной страны, места
 * отплытия, переходы по дорожным знакам ({@code travel}) и отплытие через {@link DepartureSink}.
 *
 * <p><b>Дорожный знак.</b> Недоступные destinations отфильтровываются; если осталась ровно
 * одна &mdash; переход запрашивается сразу, если несколько &mdash; публикуется
 * {@link RoadSignChoiceAsked} с отфильтрованным {@link RoadSign}.
 *
 * <p><b>Гавань Намаи.</b> Пока игрок в гавани ({@code 32129}), доступ запрашивается повторно
 * каждые {@link #HARBOR_ACCESS_INTERVAL} единиц времени {@link #tick}.
 */
public final class GlobalMapUseCaseImpl implements GlobalMapUseCase {

    /**
     * Sentinel for pendingTarget meaning no travel request is awaiting a result.
     */
    private static final int NO_TARGET = -1;
    private static final float HARBOR_ACCESS_INTERVAL = 30f;
    /**
     * Flag bit that canoeNpcVisible needs; it is cleared locally whenever map 32129 is entered.
     */
    private static final int WEST_CANOE = 0x20;

    private final GlobalMapGateway gateway;
    private final GlobalMapRepository table;
    private final EventBus bus;

    /**
     * Global map ids from the last onAccess; isOpen scans this array linearly.
     */
    private int[] named = new int[0];
    private int westCountry;
    private int[] departureLocations = new int[0];
    private boolean accessRequested;
    private boolean inNamaiHarbor;
    /**
     * Countdown in tick units until the next harbor access request; only meaningful while
     * inNamaiHarbor is true.
     */
    private float harborAccessRemaining;
    /**
     * The one travel target whose server result is still accepted; a newer travel call overwrites
     * it.
     */
    private int pendingTarget = NO_TARGET;
    private boolean departing;
    /**
     * No-op default so departAt never needs a null check before setDepartureSink is called.
     */
    private DepartureSink sink = targetMapId -> { /* заглушка до установки носителя */ };

    /**
     * @param gateway отправка запросов доступа и перехода по глобальной карте
     * @param table   данные клиента: глобальные карты и их регионы
     * @param bus     публикует смену доступа и события перехода
     */
    public GlobalMapUseCaseImpl(GlobalMapGateway gateway, GlobalMapRepository table, EventBus bus) {
        this.gateway = gateway;
        this.table = table;
        this.bus = bus;
        // A new server connection wipes all granted state and publishes the change, so stale
        // access is not reused.
        bus.subscribe(GameServerConnecting.class, event -> reset());
        bus.subscribe(MapEntered.class, event -> {
            departing = false;
            // Must be set before requestAccess below, because requestAccess restarts the harbor
            // countdown only when this flag is already true.
            inNamaiHarbor = event.mapId() == 32129;
            if (inNamaiHarbor) {
                westCountry &= ~WEST_CANOE;
            }
            // Outside the harbor, access is requested only once per connection; inside it, every
            // entry requests again and restarts the timer.
            if (accessRequested && !inNamaiHarbor) {
                return;
            }
            requestAccess();
        });
    }

    /** Устанавливает носитель отплытия; до вызова отплытие &mdash; no-op. */
    public void setDepartureSink(DepartureSink departureSink) {
        sink = departureSink;
    }

    /** {@inheritDoc} */
    @Override
    public void beginDeparture() {
        departing = true;
    }

    /** {@inheritDoc} */
    @Override
    public void cancelDeparture() {
        departing = false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean departing() {
        return departing;
    }

    /** {@inheritDoc} */
    @Override
    public void departAt(int targetMapId) {
        // Departure needs both an explicit beginDeparture and a target that passes canDepartTo;
        // otherwise the call is silently dropped.
        if (!departing || !canDepartTo(targetMapId)) {
            return;
        }
        sink.depart(targetMapId);
    }

    /** {@inheritDoc} */
    @Override
    public void requestAccess() {
        accessRequested = true;
        if (inNamaiHarbor) {
            harborAccessRemaining = HARBOR_ACCESS_INTERVAL;
        }
        gateway.sendGlobalMapAccess();
    }

    /** {@inheritDoc} */
    @Override
    public void tick(float delta) {
        if (!inNamaiHarbor) {
            return;
        }
        // With delta 1 per tick, the countdown set to 30 reaches 0 on the 30th tick, which sends a
        // request and resets it to 30.
        harborAccessRemaining -= delta;
        if (harborAccessRemaining <= 0f) {
            requestAccess();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAccess(int[] mapIds) {
        // Passing 0 clears every west-country flag, so this overload also closes the western
        // country.
        onAccess(mapIds, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void onAccess(int[] mapIds, int westDevelopment) {
        // Also empties the departure locations, which makes canDepartTo false for every target.
        onAccess(mapIds, westDevelopment, new int[0]);
    }

    /** {@inheritDoc} */
    @Override
    public void onAccess(int[] mapIds, int westDevelopment, int[] locations) {
        // Arrays are copied so that later changes by the caller do not alter granted access; null
        // is treated as empty.
        named = mapIds == null ? new int[0] : mapIds.clone();
        westCountry = westDevelopment;
        departureLocations = locations == null ? new int[0] : locations.clone();
        bus.publish(new GlobalMapAccessChanged());
    }

    /** {@inheritDoc} */
    @Override
    public boolean sailNpcVisible() {
        return (westCountry & 2) != 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWesternCountryOpen() {
        return (westCountry & 1) != 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canoeNpcVisible() {
        return isWesternCountryOpen() && (westCountry & WEST_CANOE) != 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canDepartTo(int targetMapId) {
        // нужны открытая западная страна и бит 8 флагов
        if (!isWesternCountryOpen() || (westCountry & 8) == 0) {
            return false;
        }
        // The target must be among the departure locations sent by the server, in addition to the
        // flag checks above.
        if (!isServerDeparture(targetMapId)) {
            return false;
        }
        for (GlobalMap globalMap : table.globalMaps()) {
            if (!isOpen(globalMap.id())) {
                continue;
            }
            for (GlobalZone zone : globalMap.zones()) {
                for (ZoneLocation location : zone.locations()) {
                    if (location.mapId() == targetMapId) {
                        // The first matching location in an open map decides the result; zones
                        // with no requirement pass without checking zone.open().
                        return zone.requiredWestCountry() == 0 || canOpenZone(zone);
                    }
                }
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isOpen(int globalMapId) {
        // A granted id counts only if the repository also knows that map.
        if (table.globalMap(globalMapId) == null) {
            return false;
        }
        for (int id : named) {
            if (id == globalMapId) {
                return true;
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canOpenZone(GlobalZone zone) {
        int required = zone.requiredWestCountry();
        // Every bit of the required mask must be present; for example, required 0x9 needs both bit
        // 1 and bit 8.
        return zone.open() && (westCountry & required) == required;
    }

    /**
     * Only zones with a west-country requirement can block a location; the first such zone that
     * contains the target decides.
     */
    private boolean canVisitLocation(int targetMapId) {
        for (GlobalMap globalMap : table.globalMaps()) {
            for (GlobalZone zone : globalMap.zones()) {
                if (zone.requiredWestCountry() == 0) {
                    continue;
                }
                for (ZoneLocation location : zone.locations()) {
                    if (location.mapId() == targetMapId) {
                        return isOpen(globalMap.id()) && canOpenZone(zone);
                    }
                }
            }
        }
        // Locations that appear in no restricted zone, including unknown ids, are treated as
        // reachable.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public RoadSign availableSign(RoadSign sign) {
        List<Integer> destinations = new ArrayList<>();
        for (int destination : sign.destinations()) {
            if (canVisitLocation(destination)) {
                destinations.add(destination);
            }
        }
        // The original sign is returned unchanged when nothing was filtered out, so callers may
        // see the same instance.
        return destinations.size() == sign.destinations().size() ? sign : sign.withDestinations(destinations);
    }

    /** {@inheritDoc} */
    @Override
    public void travelFromSign(RoadSign sign) {
        if (sign == null) {
            return;
        }
        RoadSign filtered = availableSign(sign);
        List<Integer> destinations = filtered.destinations();
        // If every destination was filtered out, nothing is sent or published.
        if (destinations.size() == 1) {
            travel(destinations.get(0));
        } else if (destinations.size() > 1) {
            bus.publish(new RoadSignChoiceAsked(filtered));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void travel(int targetMapId) {
        if (!canVisitLocation(targetMapId)) {
            return;
        }
        // Remembered so onTravelResult can ignore results for other or older targets.
        pendingTarget = targetMapId;
        gateway.sendGlobalMapTravel(targetMapId);
    }

    /** {@inheritDoc} */
    @Override
    public void onTravelResult(int status, int targetMapId) {
        // Results that do not match the pending target are dropped and leave it pending.
        if (targetMapId != pendingTarget) {
            return;
        }
        pendingTarget = NO_TARGET;
        // Status 0 only clears the pending target; any other status is reported as a refusal with
        // its code.
        if (status != 0) {
            bus.publish(new RoadSignTravelRefused(status, targetMapId));
        }
    }

    private void reset() {
        named = new int[0];
        westCountry = 0;
        departureLocations = new int[0];
        accessRequested = false;
        inNamaiHarbor = false;
        departing = false;
        pendingTarget = NO_TARGET;
        // Listeners are told even though no server reply arrived, so views can drop any access
        // they showed.
        bus.publish(new GlobalMapAccessChanged());
    }

    private boolean isServerDeparture(int targetMapId) {
        for (int location : departureLocations) {
            if (location == targetMapId) {
                return true;
            }
        }
        return false;
    }

    /** Носитель отплытия с глобальной карты. */
    public interface DepartureSink {

        /** Выполняет отплытие на карту {@code targetMapId}. */
        void depart(int targetMapId);
    }
}
