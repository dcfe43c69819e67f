/*
 * Drives the caravan dialog: it requests the route catalog for the departure map, lets the player
 * pick a listed destination, and launches under a request id that is saved to CaravanPendingStore
 * before sending, so an unconfirmed launch can be resent with the same id. Server replies enter
 * through onState and are kept only when their requestId matches the outstanding catalog or launch
 * id and they are not older than the current state. EventBus connection and map events clear state
 * or mark the link down, tick drives the 8-second reply timeout and the cooldown and countdown
 * clocks, and changes are announced as CaravanChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;

import ru.mibevex.ft.boundary.net.CaravanGateway;
import ru.mibevex.ft.boundary.platform.CaravanPendingStore;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.CaravanState;
import ru.mibevex.ft.domain.event.CaravanChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.service.NamaiElder;

public final class CaravanUseCase {
    private final CaravanGateway gateway;
    private final MapRepository maps;
    private final EventBus bus;
    private CaravanState state;
    private CaravanPendingStore store;
    private String scope;
    private String pendingId;
    private int pendingFrom;
    private int pendingTo;
    private int departure;
    private int selected;
    private String catalogId;
    private boolean waiting;
    private float wait;
    private float elapsed;
    private boolean connected;
    private String message = "";
    private String storageFailure = "";

    public CaravanUseCase(CaravanGateway gateway, MapRepository maps, EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.bus = bus;
        // A new server connection also drops the cached state; ConnectionFailed and
        // ConnectionRecovering only mark the link down and keep any pending launch id.
        bus.subscribe(GameServerConnecting.class, e -> {
            disconnected();
            state = null;
        });
        bus.subscribe(ConnectionFailed.class, e -> disconnected());
        bus.subscribe(ConnectionRecovering.class, e -> disconnected());
        bus.subscribe(MapLoadRequested.class, e -> {
            state = null;
            waiting = false;
            catalogId = null;
            changed();
        });
        // Entering a map counts as connected; the cached state survives only when the entered map
        // is the departure map.
        bus.subscribe(MapEntered.class, e -> {
            connected = true;
            if (departure != maps.currentMapId()) {
                state = null;
                changed();
            }
        });
    }

    public void configureStore(CaravanPendingStore value, String key) {
        // Reconfiguring with the same store and key does nothing; otherwise all per-scope state is
        // cleared and any saved pending launch is reloaded.
        if (store == value && Objects.equals(scope, key)) {
            return;
        }
        store = value;
        scope = key;
        pendingId = null;
        catalogId = null;
        waiting = false;
        state = null;
        selected = 0;
        message = "";
        storageFailure = "";
        if (store != null && scope != null) {
            try {
                String saved = store.load(scope);
                if (saved != null) {
                    // The saved value must be id|from|to, for example a UUID string, 12 and 15;
                    // any other field count is rejected.
                    String[] p = saved.split("\\|");
                    if (p.length != 3) {
                        throw new IllegalArgumentException();
                    }
                    // Round-tripping through UUID and comparing with p[0] also rejects ids that
                    // parse but are not in lowercase canonical form.
                    pendingId = UUID.fromString(p[0]).toString();
                    pendingFrom = Integer.parseInt(p[1]);
                    pendingTo = Integer.parseInt(p[2]);
                    if (!pendingId.equals(p[0])
                            || !NamaiElder.hasElder(pendingFrom)
                            || !NamaiElder.hasElder(pendingTo)
                            || pendingFrom == pendingTo) {
                        throw new IllegalArgumentException();
                    }
                }
            } catch (RuntimeException storageUnavailable) {
                scope = null;
                pendingId = null;
                storageFailure =
                        "Не удалось прочитать сохранённый запуск. Восстановите"
                                + " локальные данные.";
            }
        }
        changed();
    }

    public void open(int from) {
        departure = from;
        // A saved launch from this departure pre-selects its destination so a retry targets the
        // same route.
        selected = pendingId != null && pendingFrom == from ? pendingTo : 0;
        state = null;
        waiting = false;
        catalogId = null;
        // Without an elder at the departure the catalog is never requested and only the hint
        // message is shown.
        if (!NamaiElder.hasElder(from)) {
            message = "Подойдите к старейшине поселения.";
            changed();
            return;
        }
        refresh();
    }

    public void refresh() {
        // Only one request may be outstanding; each call makes a new catalogId, so onState ignores
        // replies to earlier catalog requests.
        if (!connected || waiting) {
            return;
        }
        waiting = true;
        // wait is a countdown in seconds consumed by tick; reaching zero ends waiting with a
        // timeout message.
        wait = 8;
        catalogId = UUID.randomUUID().toString();
        message = "Загрузка маршрутов…";
        try {
            gateway.sendCaravan(0, catalogId, departure, 0);
        } catch (RuntimeException transportUnavailable) {
            waiting = false;
            message =
                    "Не удалось получить маршруты. Откройте окно ещё раз.";
        }
        changed();
    }

    public CaravanState state() {
        return state;
    }

    public boolean pending() {
        return waiting;
    }

    public boolean retryable() {
        return pendingId != null && !waiting;
    }

    /**
     * Retry needs a usable store and the player on the original departure map, both in the dialog
     * and in the world.
     */
    public boolean canRetry() {
        return retryable()
                && connected
                && scope != null
                && departure == pendingFrom
                && maps.currentMapId() == pendingFrom;
    }

    public String message() {
        return storageFailure.isEmpty() ? message : storageFailure;
    }

    public int selected() {
        return selected;
    }

    public void select(int destination) {
        // Selection is frozen while a request is outstanding, a launch is unconfirmed or a caravan
        // is active, and only destinations found in the current routes are accepted.
        if (waiting || pendingId != null || state == null || !state.activeId.isEmpty()) {
            return;
        }
        for (CaravanState.Route route : state.routes) {
            if (route.destination == destination) {
                selected = destination;
                changed();
                return;
            }
        }
    }

    public CaravanState.Route route() {
        if (state != null) {
            for (CaravanState.Route r : state.routes) {
                if (r.destination == selected) {
                    return r;
                }
            }
        }
        return null;
    }

    public boolean canLaunch() {
        return connected
                && !waiting
                && scope != null
                && pendingId == null
                && state != null
                && state.canLaunch
                && state.remaining > 0
                && state.activeId.isEmpty()
                && cooldown() == 0
                && route() != null
                && maps.currentMapId() == departure;
    }

    public void launch() {
        if (!canLaunch()) {
            return;
        }
        pendingId = UUID.randomUUID().toString();
        pendingFrom = departure;
        pendingTo = selected;
        // The id and route are stored before anything is sent; if saving fails the pending id is
        // dropped and no request goes out.
        try {
            store.save(scope, pendingId + "|" + pendingFrom + "|" + pendingTo);
        } catch (RuntimeException cannotPersist) {
            pendingId = null;
            message = "Не удалось сохранить номер запуска. Повторите попытку.";
            changed();
            return;
        }
        sendPending();
    }

    public void retry() {
        if (canRetry()) {
            sendPending();
        }
    }

    /**
     * Shared by launch and retry; clearing catalogId means a late catalog reply can no longer be
     * taken as current.
     */
    private void sendPending() {
        catalogId = null;
        waiting = true;
        wait = 8;
        message = "Ожидание подтверждения запуска…";
        try {
            gateway.sendCaravan(1, pendingId, pendingFrom, pendingTo);
        } catch (RuntimeException e) {
            waiting = false;
            message = recovery();
        }
        changed();
    }

    public void onState(CaravanState next) {
        // Replies for another departure, or arriving after the player left that map, are dropped.
        if (next.departure != departure || maps.currentMapId() != departure) {
            return;
        }
        boolean launchReply = pendingId != null && pendingId.equals(next.requestId);
        if (!launchReply && (catalogId == null || !catalogId.equals(next.requestId))) {
            return;
        }
        // Out-of-order replies are recognised by an older serverTime and discarded.
        if (state != null && next.serverTime < state.serverTime) {
            return;
        }
        // Result codes 8 and 1 keep the pending id stored for retry; any other result clears the
        // store first, and if clearing fails the reply is not applied.
        if (launchReply && next.result != 8 && next.result != 1) {
            try {
                store.save(scope, null);
                pendingId = null;
            } catch (RuntimeException cannotClear) {
                message = recovery();
                waiting = false;
                changed();
                return;
            }
        }
        waiting = false;
        state = next;
        elapsed = 0;
        // Selection priority: the pending launch's destination, then the active caravan's
        // destination, otherwise the current choice unless it no longer matches any route.
        if (pendingId != null && pendingFrom == departure) {
            selected = pendingTo;
        } else if (!next.activeId.isEmpty() && next.activeDestination != 0) {
            selected = next.activeDestination;
        } else if (route() == null) {
            selected = 0;
        }
        message = next.result == 0 ? "" : statusText(next.result);
        // While a launch stays unconfirmed, the retry hint replaces any status text.
        if (pendingId != null) {
            message = recovery();
        }
        changed();
    }

    public int cooldown() {
        // Seconds left, rounded up: the gap reported at reply time minus local time since;
        // cooldownUntil 10000 ms after serverTime with 3.2 s elapsed gives ceil(6.8) = 7.
        return state == null
                ? 0
                : (int)
                        Math.max(
                                0,
                                Math.ceil(
                                        (state.cooldownUntil - state.serverTime) / 1000d
                                                - elapsed));
    }

    public int countdown() {
        return state == null
                ? 0
                : (int)
                        Math.max(
                                0,
                                Math.ceil(
                                        (state.startsAt - state.serverTime) / 1000d
                                                - elapsed));
    }

    public void tick(float seconds) {
        // Rejects zero, negative, NaN and infinite steps; the negated comparison is what catches
        // NaN.
        if (!(seconds > 0) || Float.isInfinite(seconds)) {
            return;
        }
        int before = cooldown();
        elapsed += seconds;
        if (waiting) {
            wait -= seconds;
            if (wait <= 0) {
                waiting = false;
                message =
                        pendingId == null
                                ? "Сервер не ответил. Откройте окно ещё раз."
                                : recovery();
                changed();
            }
        }
        // When the cooldown drops from positive to zero on this step, the catalog reloads
        // automatically if nothing is outstanding and the player is still on the departure map.
        if (before > 0
                && cooldown() == 0
                && !waiting
                && connected
                && maps.currentMapId() == departure) {
            refresh();
        }
    }

    public void disconnected() {
        connected = false;
        waiting = false;
        // Clearing catalogId makes late catalog replies unmatchable, while pendingId is kept so
        // the launch can be retried after reconnecting.
        catalogId = null;
        if (pendingId != null) {
            message = recovery();
        }
        changed();
    }

    public void connected() {
        connected = true;
        changed();
    }

    private void changed() {
        bus.publish(new CaravanChanged());
    }

    private static String recovery() {
        return "Запуск не подтверждён. Повторите прежний запрос у старейшины "
                + "точки отправления: вторая попытка не спишется.";
    }

    /**
     * Turns a server result code into player text; codes without a case, including 8, fall to the
     * generic retry text.
     */
    public static String statusText(int result) {
        switch (result) {
            case 1:
                return "Караваны временно недоступны.";
            case 2:
                return "Некорректный маршрут.";
            case 3:
                return "Для сопровождения нужна гильдия.";
            case 4:
                return "Запустить караван может глава или офицер гильдии.";
            case 5:
                return "Подойдите к старейшине точки отправления.";
            case 6:
                return "Сегодня гильдия уже отправила два каравана.";
            case 7:
                return "Караван гильдии уже готовится или находится в пути.";
            case 9:
                return "Номер запуска уже использован для другого маршрута.";
            case 10:
                return "После завершения сопровождения гильдия отдыхает один час.";
            default:
                return "Не удалось сохранить запуск. Повторите прежний запрос.";
        }
    }
}
