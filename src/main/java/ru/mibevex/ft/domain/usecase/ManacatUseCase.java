/*
 * Coordinates client-side vehicle operations with a server gateway and publishes a ManacatChanged
 * event on the bus whenever visible state may have moved. It sends state queries and mutations and
 * matches each server reply by request id and action. Each mutation is saved to the pending store
 * under the configured scope before it is sent, and it stays pending until a matching reply
 * arrives. After a timeout, a send failure or a reconnect, the same intent with the same request
 * id is resent rather than a new one being created. A relic conversion takes two steps: a QUOTE
 * request whose token becomes a CONVERT intent, which is submitted only on confirmQuote. tick
 * drives the 8-second reply timeout and the backoff delay, and configureStore must set a non-null
 * store and scope before any mutation can be submitted.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.net.ManacatGateway;
import ru.mibevex.ft.boundary.platform.ManacatPendingStore;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ManacatIntent;
import ru.mibevex.ft.domain.entity.ManacatState;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.ManacatChanged;
import ru.mibevex.ft.domain.event.ManacatOperationFinished;
import ru.mibevex.ft.domain.event.ManacatQuoteReady;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.domain.service.ManacatRules;

public final class ManacatUseCase {
    /**
     * Action codes are shared by outgoing intents and by the action field of replies; onState
     * matches on them.
     */
    public static final int STATE = 0, BUY = 1, RIDE = 2, PART = 3, QUOTE = 4, CONVERT = 5, SPEND = 6, DISMOUNT = 7, ACTIVATE = 8;

    private final ManacatGateway gateway; private final BagUseCase bags; private final FunctionUseCase functions; private final EventBus bus; private final MapRepository maps;
    /**
     * A selected value of -1 means no car is selected; a non-empty storageFailure hides message
     * until configureStore succeeds again.
     */
    private ManacatState state; private int selected = -1; private boolean waiting, connected = true, refreshPending; private String message = "", storageFailure = "";
    private ManacatPendingStore store; private String scope; private ManacatIntent pending, quote; private Item quotedItem; private String queryId;
    private float timeout, recoveryDelay; private int recoveryAttempts;

    public ManacatUseCase(ManacatGateway gateway, BagUseCase bags, FunctionUseCase functions, EventBus bus) { this(gateway, bags, functions, bus, null); }

    public ManacatUseCase(ManacatGateway gateway, BagUseCase bags, FunctionUseCase functions, EventBus bus, MapRepository maps) {
        this.maps = maps;
        this.gateway = gateway; this.bags = bags; this.functions = functions; this.bus = bus;
        // If a state was already loaded, it is dropped and a reload is owed once the connection is
        // back.
        bus.subscribe(GameServerConnecting.class, event -> { refreshPending |= state != null; state = null; disconnected(); });
        bus.subscribe(ConnectionFailed.class, event -> disconnected());
        bus.subscribe(ConnectionRecovering.class, event -> disconnected());
        bus.subscribe(MapEntered.class, event -> {
            boolean wasDisconnected = !connected;
            connected = true;
            // On map entry a pending mutation is resent first; failing that, a state query is sent
            // only if the map was entered after a disconnect while a refresh was owed.
            if (canRetry()) retry(); else if (wasDisconnected && refreshPending) refresh(); else changed();
        });
        bus.subscribe(TopIconsChanged.class, event -> changed());
        // Only bag type 0, the bag that part() and current() read, affects what the screen shows.
        bus.subscribe(BagChanged.class, event -> { if (event.bag().type() == 0) changed(); });
    }

    public void configureStore(ManacatPendingStore value, String key) {
        // Calling again with the same store and key keeps everything; any other pair wipes all
        // in-flight and cached state before loading the saved intent.
        if (store == value && Objects.equals(scope, key)) return;
        store = value; scope = key; pending = null; quote = null; quotedItem = null; waiting = false; queryId = null; state = null; selected = -1; message = ""; storageFailure = ""; refreshPending = false; recoveryDelay = 0; recoveryAttempts = 0;
        if (store != null && scope != null) {
            try {
                String saved = store.load(scope);
                if (saved != null && !saved.isEmpty()) pending = ManacatIntent.restore(saved);
            } catch (RuntimeException ignored) {
                // Clearing scope makes ready() and submit() refuse, so no new mutation can replace
                // an intent that could not be restored.
                scope = null;
                storageFailure = "Не удалось восстановить операцию транспорта. Восстановите локальные данные.";
            }
        }
        changed();
    }

    public void disconnected() {
        // A refresh is owed if a query was in flight or a state had been loaded; an open quote is
        // discarded, so the relic must be chosen again.
        connected = false; waiting = false; refreshPending |= queryId != null || state != null; queryId = null; quote = null; quotedItem = null;
        if (pending != null) message = recovery();
        changed();
    }

    public ManacatState state() { return state; }
    public int selected() { return selected; }
    public void select(int model) { if (!waiting && pending == null && state != null && state.car(model) != null) { selected = model; changed(); } }
    public ManacatState.Car car() { return state == null ? null : state.car(selected); }
    public String message() { return storageFailure.isEmpty() ? message : storageFailure; }
    public boolean unlocked() { return functions.moduleOpen(57); }
    /**
     * Returns -1 when nothing should be drawn, for example on a map where riding is not allowed.
     */
    public int displayModel() { return rideAllowedOnMap() && unlocked() && state != null && state.car(state.activeModel) != null ? state.activeModel : -1; }
    public int displaySpeed() { int model = displayModel(); return model < 0 ? 0 : ManacatRules.speedBonus(state.car(model).level(1)); }
    private boolean ready() { return unlocked() && connected && store != null && scope != null; }
    public boolean busy() { return waiting || pending != null || quote != null; }
    public boolean canRetry() { return connected && !waiting && pending != null; }

    public void refresh() {
        // A pending mutation is resent before any query, and queries are held back while a
        // mutation or quote is open.
        if (canRetry()) { retry(); return; }
        if (!connected || waiting || pending != null || quote != null) return;
        refreshPending = false; queryId = UUID.randomUUID().toString(); send(new ManacatIntent(STATE, 0, 0, 0, 0, queryId, ""));
    }

    public void onState(ManacatState next) {
        // A reply counts as a mutation result only if both its request id and its action match the
        // pending intent.
        boolean mutation = pending != null && pending.requestId.equals(next.requestId) && pending.action == next.action;
        boolean relic = quote != null && quote.requestId.equals(next.requestId) && next.action == QUOTE;
        // A STATE reply with an empty request id is accepted as well as one answering the current
        // query id.
        boolean query = next.action == STATE && (next.requestId.isEmpty() || next.requestId.equals(queryId));
        if (!mutation && !relic && !query) return;
        // A query reply is dropped while a mutation or quote is open, so it cannot replace the
        // state that result will bring.
        if (query && (pending != null || quote != null)) return;
        if (mutation) {
            // Status 11 keeps the operation pending and schedules another attempt.
            if (next.status == 11) {
                // Clearing waiting lets tick count down the backoff delay and then resend the same
                // pending intent.
                waiting = false;
                scheduleRecovery();
                message = recovery();
                changed();
                return;
            }
            try {
                // The saved intent is cleared before pending is released. If the store throws,
                // pending stays set and the reply is asked for again after the backoff.
                if (store != null && scope != null) store.save(scope, null);
                pending = null;
            } catch (RuntimeException ignored) {
                waiting = false;
                scheduleRecovery();
                message = recovery();
                changed();
                return;
            }
        }
        // A reply that is accepted resets the backoff, so the next failure waits 2 seconds again.
        state = next; waiting = false; queryId = null; refreshPending = false; recoveryAttempts = 0; recoveryDelay = 0; message = next.message;
        // The selection is kept while that car still exists; otherwise it falls to the first
        // listed car, or to -1 if there are no cars.
        if (selected < 0 || state.car(selected) == null) selected = state.cars.isEmpty() ? -1 : state.cars.get(0).model;
        changed();
        if (mutation) bus.publish(new ManacatOperationFinished(next.action, next.status, next.message));
        if (relic) {
            // The token is used only if the quoted relic is still in the same bag slot. The quote
            // then becomes a CONVERT intent with the same position, item and request id, and it
            // waits for confirmQuote.
            if (next.status == 0 && !next.token.isEmpty() && quotedItem != null && current(quotedItem)) {
                quote = new ManacatIntent(CONVERT, 0, 0, quote.position, quote.itemId, quote.requestId, next.token);
                bus.publish(new ManacatQuoteReady(quote.requestId, quotedItem.name()));
            } else { quote = null; quotedItem = null; if (next.status == 0) message = "Реликвия перемещена. Выберите её в сумке ещё раз."; changed(); }
        }
    }

    /** Returns the reason a purchase is refused, or an empty string when it is allowed. */
    public String buyRefusal(int guildLevel, int contribution) {
        // The checks run in a fixed order, so only the first failing one is reported. For example,
        // guild level 4 with 2 000 000 contribution gets the guild message, and level 5 with 999
        // 999 gets the contribution message.
        if (!unlocked()) return "Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.";
        if (!ready()) return "Транспорт пока недоступен. Дождитесь входа в игру.";
        if (busy()) return "Дождитесь завершения текущей операции транспорта.";
        if (state == null) return "Состояние транспорта ещё не получено. Откройте гараж и дождитесь загрузки.";
        if (state.purchased) return "Манакат уже приобретён. Доступна одна покупка на персонажа.";
        if (guildLevel < 5) return "Для покупки нужна гильдия 5 уровня.";
        if (contribution < 1_000_000) return "Для покупки нужно 1 000 000 личного вклада.";
        return "";
    }

    public boolean canBuy(int guildLevel, int contribution) { return buyRefusal(guildLevel, contribution).isEmpty(); }
    public void buy(int guildLevel, int contribution) { if (canBuy(guildLevel, contribution)) mutate(BUY, 0, 0, 0, 0); }

    /** Activates the first car from item 7100 taken from the ordinary bag. */
    public boolean activate(int bottomContainer, ru.mibevex.ft.domain.entity.Item item) {
        // Activation needs bag 0, no car of model 0 yet, item id 7100, and the item still in its
        // slot.
        if (bottomContainer != 0 || !ready() || busy() || state == null || state.car(0) != null || item == null || item.itemId() != 7100 || !current(item)) return false;
        bags.stopUsingAll();
        mutate(ACTIVATE, 0, 0, item.position(), item.itemId()); return true;
    }

    /** Without a map repository riding is allowed on every map. */
    private boolean rideAllowedOnMap() { return maps == null || ManacatRules.canRideOnMap(maps.currentMapId()); }
    /**
     * Getting off the active car is allowed on any map; only getting on needs the map check.
     */
    public boolean canRide() { return ready() && !busy() && car() != null && (state.activeModel == selected || rideAllowedOnMap()); }
    /**
     * The slot must be 0 to 3, at least one point must be free, and the part level must be between
     * 1 and 99.
     */
    public boolean canSpend(int slot) { return ready() && !busy() && car() != null && slot >= 0 && slot < 4 && state.points > 0 && car().level(slot) > 0 && car().level(slot) < 100; }
    public void spend(int slot) { if (canSpend(slot)) mutate(SPEND, selected, slot, 0, 0); }
    /**
     * The same call toggles the car: on the active car it sends DISMOUNT, on any other car it
     * sends RIDE.
     */
    public void ride() { if (canRide()) mutate(state.activeModel == selected ? DISMOUNT : RIDE, selected, 0, 0, 0); }

    public Item part(int slot) {
        if (slot < 0 || slot >= ManacatRules.PARTS.length) return null;
        // Returns the first stack in bag 0 with the slot's part id and a positive count, or null
        // if there is none.
        for (Item item : bags.bag(0).items()) if (item.itemId() == ManacatRules.PARTS[slot] && item.num() > 0) return item;
        return null;
    }

    /** Returns the reason a part cannot be used, or an empty string when it can. */
    public String partRefusal(int slot) {
        if (!unlocked()) return "Магомобили откроются после победы над Рейсером и сдачи сюжетного задания.";
        if (!ready()) return "Транспорт пока недоступен. Дождитесь входа в игру.";
        if (busy()) return "Дождитесь завершения текущей операции транспорта.";
        if (state == null) return "Ожидание состояния транспорта…";
        if (car() == null) return "Сначала активируйте манакат карточкой из сумки.";
        if (slot < 0 || slot >= ManacatRules.PARTS.length) return "Выберите артефакт.";
        if (car().level(slot) >= 100) return "Достигнут максимальный уровень: 100.";
        if (part(slot) == null) return "В обычной сумке нет этого артефакта.";
        return "";
    }

    public boolean usePart(Item item) {
        int slot = item == null ? -1 : ManacatRules.slot(item.itemId());
        // partRefusal only checks that some stack of the part exists; current(item) also checks
        // that this particular stack is still in its slot.
        if (slot < 0 || !partRefusal(slot).isEmpty() || !current(item)) return false;
        mutate(PART, selected, slot, item.position(), item.itemId());
        return true;
    }

    public boolean quoteRelic(int bottomContainer, Item item) {
        if (bottomContainer != 0 || !ready() || busy() || item == null || !ManacatRules.relic(item.config()) || !current(item)) return false;
        bags.stopUsingAll();
        // The quote bypasses submit, so it is neither saved nor pending; a lost quote is dropped
        // rather than resent.
        quote = new ManacatIntent(QUOTE, 0, 0, item.position(), item.itemId(), UUID.randomUUID().toString(), ""); quotedItem = item; send(quote);
        return true;
    }

    public void cancelQuote(String requestId) {
        if (quote != null && quote.requestId.equals(requestId)) { quote = null; quotedItem = null; changed(); }
    }

    public void confirmQuote(String requestId) {
        // Only a quote already turned into CONVERT by a successful reply with a token can be
        // confirmed, and only under its own request id.
        if (quote == null || quote.action != CONVERT || !quote.requestId.equals(requestId) || quotedItem == null) return;
        if (!ready()) { message = unlocked() ? "Операция пока недоступна." : "Магомобили откроются после победы над Рейсером и сдачи сюжетного задания."; quote = null; quotedItem = null; changed(); return; }
        if (!current(quotedItem)) { message = "Реликвия перемещена. Выберите её в сумке ещё раз."; quote = null; quotedItem = null; changed(); return; }
        // The confirmed intent goes through submit, so from here on it is saved and resent like
        // any other mutation.
        ManacatIntent confirmed = quote; quote = null; quotedItem = null; submit(confirmed);
    }

    /**
     * Compares by bag 0 slot position: true only if that slot still holds the same item id with a
     * positive count.
     */
    private boolean current(Item item) { Item now = bags.bag(0).item(item.position()); return now != null && now.itemId() == item.itemId() && now.num() > 0; }
    private void mutate(int action, int model, int slot, int position, int item) { submit(new ManacatIntent(action, model, slot, position, item, UUID.randomUUID().toString(), "")); }

    private void submit(ManacatIntent intent) {
        // At most one mutation can be outstanding; any refusal only sets a message.
        if (!connected || pending != null || waiting || store == null || scope == null) { message = "Операция пока недоступна."; changed(); return; }
        // The intent is saved before it is sent. If saving throws, pending is not set and nothing
        // goes to the server.
        try { store.save(scope, intent.save()); pending = intent; queryId = null; send(intent); }
        catch (RuntimeException ignored) { message = "Не удалось сохранить операцию. Повторите попытку."; changed(); }
    }
    public void retry() { if (canRetry()) send(pending); }

    private void send(ManacatIntent intent) {
        // The 8-second reply timeout is counted down by tick.
        waiting = true; timeout = 8.0F;
        message = pending != null && recoveryAttempts > 0 ? recovery() : "Ожидание сервера…";
        try { gateway.sendManacat(intent); }
        catch (RuntimeException ignored) {
            waiting = false; if (pending == null && intent.action == QUOTE) { quote = null; quotedItem = null; }
            // The refresh flag ends up true only for a failed STATE query. A retry is scheduled
            // for that case or for a pending mutation; a failed quote is simply dropped.
            refreshPending = intent.action == STATE; if (pending != null || refreshPending) scheduleRecovery();
            message = pending != null ? recovery() : "Сервер недоступен. Ожидание соединения…";
        }
        changed();
    }

    public void tick(float seconds) {
        if (seconds <= 0) return;
        // On timeout a pending mutation keeps its recovery message and is scheduled again, and a
        // query sets the refresh flag and is scheduled again. A quote is dropped with a message
        // asking to choose the relic again.
        if (waiting && (timeout -= seconds) <= 0) { waiting = false; refreshPending = queryId != null; message = pending == null ? refreshPending ? "Ожидание сервера. Данные загрузятся автоматически." : "Сервер не ответил. Выберите реликвию в сумке ещё раз." : recovery(); if (pending == null) { quote = null; quotedItem = null; queryId = null; } if (pending != null || refreshPending) scheduleRecovery(); changed(); }
        else if (!waiting && connected && (canRetry() || refreshPending)) {
            // The backoff delay counts down only while no reply is awaited and the connection is
            // up.
            if ((recoveryDelay -= seconds) > 0) return;
            if (canRetry()) retry(); else refresh();
        }
    }

    /**
     * Delays grow by doubling with the attempt count: 2, 4, 8 and 16 seconds, then 2 << 4 = 32 is
     * capped to 30 for every later attempt.
     */
    private void scheduleRecovery() { int power = recoveryAttempts++; recoveryDelay = Math.min(30, 2 << Math.min(4, power)); }
    private static String recovery() { return "Восстанавливаем результат операции. Повторное списание исключено."; }
    private void changed() { bus.publish(new ManacatChanged()); }
}
