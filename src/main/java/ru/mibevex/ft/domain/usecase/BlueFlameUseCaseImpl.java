/*
 * Runs the blue-flame exchange keyed by a request id that is saved per scope before sending, so a
 * retry after a lost answer reuses the same id. Bus connection events set the connected flag.
 * refusal blocks an exchange on a storage failure, no connection, a missing store or scope, a map
 * other than 32105, or a request already in flight. onResult accepts only the matching id and map,
 * clears the saved id on a definite status and otherwise marks the result uncertain. tick ends a
 * pending request after 8 seconds, and configureStore must run first, because without a store and
 * scope refusal blocks every exchange.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.BlueFlameUseCase;
import ru.mibevex.ft.boundary.net.BlueFlameGateway;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.BlueFlameNotice;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;

public final class BlueFlameUseCaseImpl implements BlueFlameUseCase {
    private final BlueFlameGateway gateway;
    private final MapRepository map;
    private final EventBus bus;
    private BlueFlamePendingStore store;
    private String scope;
    private String requestId;
    private boolean pending;
    private float wait;
    private boolean uncertain;
    private boolean connected;
    private String storageFailure = "";

    public BlueFlameUseCaseImpl(BlueFlameGateway gateway, MapRepository map, EventBus bus) {
        this.gateway = gateway;
        this.map = map;
        this.bus = bus;
        bus.subscribe(GameServerConnecting.class, event -> disconnected());
        bus.subscribe(ConnectionFailed.class, event -> disconnected());
        bus.subscribe(MapEntered.class, event -> connected());
    }

    @Override public void configureStore(BlueFlamePendingStore value, String newScope) {
        // The same store and scope is a no-op, so the id and flags in flight survive a repeated
        // call.
        if (store == value && Objects.equals(scope, newScope)) return;
        store = value;
        scope = newScope;
        requestId = null;
        pending = false;
        uncertain = false;
        connected = false;
        storageFailure = "";
        if (store != null && scope != null && !scope.isEmpty()) {
            try {
                requestId = store.load(scope);
                // A saved id means an earlier exchange was never confirmed, so its next answer is
                // treated with suspicion.
                uncertain = requestId != null;
            } catch (RuntimeException e) {
                // Clearing scope also makes exchange refuse, and storageFailure is returned ahead
                // of every other reason.
                scope = null;
                storageFailure = "Не удалось прочитать сохранённый обмен. Обмен заблокирован до восстановления данных.";
            }
        }
    }

    @Override public boolean pending() { return pending; }
    @Override public boolean unresolved() { return requestId != null; }

    @Override public String refusal() {
        if (!storageFailure.isEmpty()) return storageFailure;
        if (!connected || store == null || scope == null) {
            return "Дождитесь подключения к игре.";
        }
        if (map.currentMapId() != 32105) {
            return "Подойдите к синему пламени у Малой пирамиды.";
        }
        if (pending) return "Обмен уже выполняется. Дождитесь ответа.";
        return "";
    }

    @Override public boolean exchange() {
        String denial = refusal();
        if (!denial.isEmpty()) { notice(denial); return false; }
        // An existing id is reused, so a retry repeats the earlier request instead of starting a
        // new one.
        if (requestId == null) { requestId = UUID.randomUUID().toString(); uncertain = false; }
        // Saving before sending keeps the id on disk even if the answer is lost.
        try { store.save(scope, requestId); }
        catch (RuntimeException e) {
            notice("Не удалось сохранить номер обмена. Нажмите на пламя, чтобы повторить прежний запрос.");
            return false;
        }
        pending = true; wait = 8f;
        try { gateway.exchangeBlueFlame(32105, requestId); }
        catch (RuntimeException ignored) { pending = false; uncertain = true; notice(recoveryText()); }
        return true;
    }

    @Override public void onResult(int status, String responseRequestId, int mapId) {
        if (requestId == null || !requestId.equals(responseRequestId) || mapId != 32105) return;
        pending = false;
        // Status 8, out-of-range codes, and codes 1, 2, 3 or 9 after an uncertain retry keep the
        // id; for example, an uncertain retry answered with 1 leaves requestId set.
        if (status == 8 || status < 0 || status > 9 || (uncertain && (status == 1 || status == 2 || status == 3 || status == 9))) {
            uncertain = true; notice(recoveryText()); return;
        }
        // The saved id is cleared before the in-memory one, so if clearing fails, both copies are
        // kept.
        try { store.save(scope, null); }
        catch (RuntimeException e) { uncertain = true; notice(recoveryText()); return; }
        requestId = null; uncertain = false; notice(statusText(status));
    }
    @Override public void connected() { connected = true; }
    /**
     * A disconnect drops the in-flight wait, and any id still held becomes uncertain.
     */
    @Override public void disconnected() { connected = false; pending = false; if (requestId != null) uncertain = true; }
    @Override public void tick(float delta) {
        // Skips non-positive, NaN and infinite deltas.
        if (!(delta > 0f) || Float.isInfinite(delta)) return;
        // With wait at 8 and deltas of 0.5, the sixteenth tick reaches zero and turns the request
        // unconfirmed.
        if (pending && (wait -= delta) <= 0f) { pending = false; uncertain = true; notice(recoveryText()); }
    }
    private void notice(String value) { bus.publish(new BlueFlameNotice(value)); }
    private static String recoveryText() {
        return "Результат обмена не подтверждён. Нажмите на пламя ещё раз: прежний номер операции сохранён, повторной оплаты не будет.";
    }

    /**
     * Code 8 and unknown codes fall to the default branch and return the recovery text.
     */
    public static String statusText(int status) {
        return switch (status) {
            case 0 -> "Обмен выполнен. Получена сущность магии.";
            case 1 -> "Обмен у синего пламени временно недоступен.";
            case 2 -> "Подойдите ближе к синему пламени у Малой пирамиды.";
            case 3 -> "Некорректный запрос обмена.";
            case 4 -> "Недостаточно серебра. Требуется 1 000 000.";
            case 5 -> "Недостаточно магических кристаллов. Требуется 1000.";
            case 6 -> "Недостаточно энергии стихий. Требуется 250 000.";
            case 7 -> "Недостаточно места в сумке.";
            case 9 -> "Во время боя обмен недоступен.";
            default -> recoveryText();
        };
    }
}
