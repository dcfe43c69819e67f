/*
 * Drives the dialog with one mine drill on the current map: open picks the drill and asks the
 * server for its state, ship and guard start a caravan or guard action, and onState applies the
 * server replies. An action first walks the player into range when needed, and tick finishes the
 * approach, expires waits and re-polls the state while the dialog stays open. The fields target,
 * state, action and the wait counters are shared by all these paths, and each change to the dialog
 * is published as MineMachineChanged. Separately, the set of role ids already on guard is polled
 * and published as MineGuardRosterChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.net.MineMachineGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MineMachineState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.MineGuardRosterChanged;
import ru.mibevex.ft.domain.event.MineMachineChanged;
import ru.mibevex.ft.domain.service.WesternSpruceMine;

public final class MineMachineUseCase {
    public static final int MAX_GUARDS = 5;
    private static final String OUTPOST_REQUIRED = "Для отправки нужен форпост.";
    /**
     * All periods and timeouts are in seconds, the same unit tick receives as delta and adds to
     * elapsed.
     */
    private static final float INFO_PERIOD = 4f, REPLY_TIMEOUT = 7f, APPROACH_TIMEOUT = 18f, ROSTER_PERIOD = 8f;
    private static final int APPROACH_RADIUS = 175;
    private static final int[] NO_PARTNERS = new int[0];
    private final MineMachineGateway gateway;
    private final MapRepository maps;
    private final MoveUseCase moves;
    private final PartyUseCase party;
    private final EventBus bus;
    private LocationCombatant target;
    private MineMachineState state;
    /**
     * The set is replaced, never changed in place, so the shared empty set can serve as the start
     * value.
     */
    private Set<Integer> guards = Collections.emptySet();
    // Режимы: 0 — запрос состояния, 1 — отправка каравана, 2 — охрана; -1 — нет действия.
    private int mapId, side, action = -1;
    private int[] actionPartners = NO_PARTNERS;
    /**
     * requestId tags a caravan request so its reply can be matched; it survives retries and is
     * cleared only by close.
     */
    private String requestId = "", message = "";
    /**
     * elapsed counts seconds since the last accepted state snapshot; the three waits count down to
     * a timeout or to the next poll.
     */
    private float elapsed, infoWait, actionWait, rosterWait;
    /**
     * rosterRequested makes enteredMap request the roster only once until reset clears it.
     */
    private boolean rosterRequested, approaching, guardPlaced;
    private boolean waitingInfo;

    public MineMachineUseCase(MineMachineGateway gateway, MapRepository maps, MoveUseCase moves,
                              PartyUseCase party, EventBus bus) {
        this.gateway = gateway;
        this.maps = maps;
        this.moves = moves;
        this.party = party;
        this.bus = bus;
    }

    /**
     * Returns false and leaves any open drill untouched when the combatant is null, has no drill
     * side on this map or is not in a drill state.
     */
    public boolean open(LocationCombatant machine) {
        int map = maps.currentMapId();
        int machineSide = machine == null ? -1 : WesternSpruceMine.machineSide(map, machine.key());
        if (machineSide < 0 || !WesternSpruceMine.machine(machine.state())) return false;
        // Closing first drops the previous drill's action, walk and message before the new target
        // is set.
        close();
        target = machine; mapId = map; side = machineSide;
        message = "Получаем состояние бура…"; refreshInfo(); changed(); return true;
    }

    public void close() {
        if (target == null) return;
        target = null; state = null; waitingInfo = false; infoWait = 0;
        // The walk is stopped only when an approach started it, so a walk the player began is left
        // alone.
        if (approaching) moves.stopWalk(); stopAction(); message = ""; requestId = ""; guardPlaced = false;
    }

    public boolean opened() { return target != null; }
    public MineMachineState state() { return state; }
    public boolean busy() { return action != -1; }
    public String message() { return message; }
    public boolean guarded(int roleId) { return guards.contains(roleId); }
    public boolean eligible(Partner partner) { return partner != null && !partner.self() && !partner.inFormation() && !guarded(partner.roleId()); }
    public long secondsUntil(long serverTime) {
        if (state == null || serverTime <= 0) return 0;
        // Rounds up to whole seconds after subtracting the time since the snapshot: a deadline
        // 5000 ms after the snapshot with elapsed 1.2 gives (5000 - 1200 + 999) / 1000 = 4, and a
        // past deadline gives 0.
        return Math.max(0, serverTime - state.serverTime - (long) (elapsed * 1000) + 999) / 1000;
    }

    public void enteredMap() { close(); if (!rosterRequested) refreshRoster(); }
    /**
     * An empty set publishes the roster event only if guards were not already empty.
     */
    public void reset() { close(); rosterRequested = false; onGuardRoster(Collections.emptySet()); }
    public void refreshRoster() { rosterRequested = true; rosterWait = ROSTER_PERIOD; gateway.requestMineGuardRoster(); }
    public void onGuardRoster(Set<Integer> next) {
        rosterWait = ROSTER_PERIOD;
        // An unchanged roster still resets the poll timer but publishes nothing.
        if (guards.equals(next)) return;
        guards = new HashSet<>(next); bus.publish(MineGuardRosterChanged.INSTANCE);
    }

    /**
     * Shipping needs a known own-guild state, the right to ship, no outpost requirement, cargo
     * above zero and no action in progress.
     */
    public boolean canShip() { return state != null && state.ownGuild() && state.canShip() && !state.needsOutpost() && state.cargo > 0 && !busy(); }
    public String shipRefusal() {
        // An empty string means there is nothing to explain, including when the drill belongs to
        // another guild.
        if (state == null || !state.ownGuild()) return "";
        if (!state.canShip()) return "Отправить караван может глава или офицер гильдии.";
        return state.needsOutpost() ? OUTPOST_REQUIRED : "";
    }
    /**
     * guardPlaced blocks a second guard action until a ship action or close resets it.
     */
    public boolean canGuard() { return state != null && state.ownGuild() && !busy() && !guardPlaced; }

    public void ship() {
        if (!canShip()) return;
        // The id is kept across retries, so repeating a timed-out shipment sends the same id.
        if (requestId.isEmpty()) requestId = UUID.randomUUID().toString();
        begin(1, NO_PARTNERS);
    }

    public void guard(int[] roleIds) {
        // Only one to MAX_GUARDS ids are accepted; anything else is ignored without a message.
        if (!canGuard() || roleIds.length == 0 || roleIds.length > MAX_GUARDS) return;
        Set<Integer> unique = new HashSet<>();
        // A repeated id, or a partner who is missing, is the player, is in formation or already
        // guards, stops the whole request with a message.
        for (int roleId : roleIds) if (!unique.add(roleId) || !eligible(party.partner(roleId))) {
            message = "Состав изменился. Выберите свободных партнёров."; changed(); return;
        }
        // The array is copied so later changes by the caller cannot alter what is sent.
        begin(2, roleIds.clone());
    }

    private void begin(int mode, int[] partners) {
        // Does nothing if the player is gone, the map changed since open, or no state has arrived
        // yet.
        if (maps.self() == null || maps.currentMapId() != mapId || state == null) return;
        guardPlaced = false; action = mode; actionPartners = partners;
        // Within range the request goes out at once; otherwise the player walks to the drill and
        // tick sends it on arrival or gives up after APPROACH_TIMEOUT.
        if (nearMachine()) { moves.stopWalk(); sendAction(); return; }
        approaching = true; actionWait = APPROACH_TIMEOUT; message = "Подходим к буру…";
        moves.onMapClick(target.x(), target.y()); changed();
    }

    private boolean nearMachine() {
        MapActor self = maps.self();
        if (self == null || target == null) return false;
        int dx = self.x() - target.x(), dy = self.y() - target.y();
        // Squared distances avoid a root: dx 100 and dy 140 give 29600, within 175 squared, 30625.
        return dx * dx + dy * dy <= APPROACH_RADIUS * APPROACH_RADIUS;
    }

    private void sendAction() {
        approaching = false; actionWait = REPLY_TIMEOUT;
        message = action == 1 ? "Отправляем караван…" : "Назначаем охрану…";
        gateway.mineMachine(action, mapId, side, state.installId,
                action == 1 ? requestId : "", actionPartners);
        changed();
    }

    private void refreshInfo() {
        waitingInfo = true; infoWait = REPLY_TIMEOUT;
        // Before any state arrives, the install id is sent empty.
        gateway.mineMachine(0, mapId, side, state == null ? "" : state.installId, "", NO_PARTNERS);
    }

    public void onState(MineMachineState incoming) {
        // Replies for a closed dialog, another map or another drill side are dropped.
        if (target == null || maps.currentMapId() != mapId || incoming.mapId != mapId || incoming.side != side) return;
        if (incoming.mode == 0) {
            // A state reply counts only while one is awaited, so a late reply after a timeout is
            // ignored.
            if (!waitingInfo) return;
            waitingInfo = false; infoWait = INFO_PERIOD;
            if (incoming.result != 0 || !incoming.ownGuild() || incoming.installId.isEmpty()) {
                // A successful reply that is not for the own guild or lacks an install id is shown
                // with code 5, the other-guild message.
                message = refusal(incoming.result == 0 ? 5 : incoming.result);
                // During an action the old state is kept because sending the action and matching
                // its reply use it.
                if (!busy()) state = null;
            } else if (state == null || state.installId.equals(incoming.installId)) {
                if (state == null) message = "";
                // elapsed restarts so secondsUntil measures from this snapshot.
                state = incoming; elapsed = 0;
            } else return;
        } else {
            // An action reply must match the running action, arrive after the approach ended, and
            // match the install and, for a caravan, the request id.
            if (incoming.mode != action || approaching || state == null
                    || (!incoming.installId.isEmpty() && !state.installId.equals(incoming.installId))
                    || (action == 1 && !requestId.equals(incoming.requestId))) return;
            int completed = action; stopAction();
            if (incoming.result == 0 && completed == 1) {
                // After a shipment the state is dropped, which also stops the periodic state polls
                // in tick.
                state = null; message = "Караван отправлен.";
            } else if (incoming.result == 0) {
                guardPlaced = true; message = "Охрана поставлена."; refreshRoster();
            } else if (incoming.result == 11 && completed == 1) {
                // Code 11 on a shipment marks the state as needing an outpost, so canShip turns
                // false and shipRefusal supplies the text instead of message.
                state = state.withOutpostRequired(); message = "";
            } else message = refusal(incoming.result);
            // Once the action ends, a fresh state is requested unless one is already pending.
            if (state != null && !waitingInfo) refreshInfo();
        }
        changed();
    }

    public void tick(float delta) {
        if (delta <= 0f || Float.isInfinite(delta)) return;
        // The roster is re-polled every ROSTER_PERIOD seconds only while someone is on guard.
        if (!guards.isEmpty() && (rosterWait -= delta) <= 0) refreshRoster();
        if (target == null) return;
        elapsed += delta;
        if (busy()) {
            actionWait -= delta;
            MapActor self = maps.self();
            // The approach completes only once the player has stopped moving inside the radius.
            if (approaching && self != null && !self.running() && nearMachine()) { sendAction(); return; }
            if (actionWait <= 0) {
                // The timeout message tells whether the walk or the server reply ran out.
                message = approaching ? "Подойдите ближе к буру." : "Ответ не получен. Повторите действие.";
                stopAction(); changed();
            }
        }
        infoWait -= delta;
        // An unanswered state request gives up with a message, and if a state is held, the next
        // branch polls again after INFO_PERIOD; an idle dialog with a state polls each time
        // infoWait runs out.
        if (waitingInfo && infoWait <= 0 && !busy()) {
            message = "Ответ о состоянии бура не получен."; waitingInfo = false; infoWait = INFO_PERIOD; changed();
        } else if (!waitingInfo && infoWait <= 0 && !busy() && state != null) refreshInfo();
    }

    private void stopAction() { action = -1; actionPartners = NO_PARTNERS; approaching = false; actionWait = 0; }
    private void changed() { bus.publish(MineMachineChanged.INSTANCE); }

    /**
     * Maps server result codes to messages; 0 and unknown codes fall to the generic state error.
     */
    private static String refusal(int result) {
        switch (result) {
            case 1: return "Добыча сейчас недоступна.";
            case 2: return "Проверьте параметры действия.";
            case 3: return "Подойдите ближе к буру.";
            case 4: return "Этот бур уже снят.";
            case 5: return "Бур принадлежит другой гильдии.";
            case 6: return "Отправить караван может глава или офицер гильдии.";
            case 7: return "В буре пока нет кристаллов.";
            case 8: return "Выбранные партнёры недоступны для охраны.";
            case 9: return "Действие не подтверждено. Повторите попытку.";
            case 10: return "Действие пока недоступно.";
            case 11: return OUTPOST_REQUIRED;
            default: return "Не удалось получить состояние бура.";
        }
    }
}
