/*
 * Runs one identity-card change at a time. change checks the card and the requested values,
 * confirms the card still sits in the same slot of bag 0, then builds a request with a fresh id
 * and sends it. The request is held until a result with a matching id reports status 1 to 6, so
 * retry always resends the identical request. tick times out the wait, and a disconnect or a
 * reconnect-required result blocks further sends until resetSession.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.IdentityCardUseCase;
import ru.mibevex.ft.boundary.net.IdentityCardGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.IdentityCardChange;
import ru.mibevex.ft.domain.entity.IdentityCardResult;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.event.IdentityCardStateChanged;
import ru.mibevex.ft.domain.service.IdentityCardPlan;

public final class IdentityCardUseCaseImpl implements IdentityCardUseCase {
    public static final float TIMEOUT = 20f;
    private final IdentityCardGateway gateway;
    private final BagUseCase bags;
    private final EventBus bus;
    private IdentityCardChange request;
    private boolean awaiting;
    /**
     * Once set, only resetSession clears it; it blocks both change and retry.
     */
    private boolean reconnect;
    /**
     * Starts true, and resetSession restores it to true.
     */
    private boolean connected = true;
    private float elapsed;
    private String message = "";

    public IdentityCardUseCaseImpl(IdentityCardGateway gateway, BagUseCase bags, EventBus bus) {
        this.gateway = gateway;
        this.bags = bags;
        this.bus = bus;
    }

    public boolean change(Item card, String nick, int gender, String roleName, int role) {
        // No new change starts while a request is held, even one whose outcome is unknown.
        if (request != null || reconnect || !connected) return false;
        // An empty refusal means the values are acceptable.
        String refusal = card == null ? "Карточка отсутствует."
            : IdentityCardPlan.refusal(card.itemId(), nick, gender, roleName, role);
        if (!refusal.isEmpty()) {
            message = refusal;
            changed();
            return false;
        }
        // The card must still be in the same slot of bag 0.
        Bag clientBag = bags.bag(0);
        Item current = clientBag == null ? null : clientBag.item(card.position());
        if (current == null || current.itemId() != card.itemId() || current.num() <= 0) {
            message = "Карточка отсутствует или перемещена. Откройте её заново из сумки.";
            changed();
            return false;
        }
        // Runs only after every check has passed, so a refused change leaves bag use untouched.
        bags.stopUsingAll();
        // For item 12100 the nick is trimmed and the gender is derived from role; any other card
        // sends an empty nick and the gender argument unchanged.
        request = new IdentityCardChange(UUID.randomUUID().toString(), card.position(), card.itemId(),
            card.itemId() == 12100 ? IdentityCardPlan.trim(nick) : "",
            card.itemId() == 12100 ? IdentityCardPlan.gender(role) : gender);
        send();
        return true;
    }

    private void send() {
        awaiting = true;
        elapsed = 0;
        message = "Ожидание ответа сервера…";
        try {
            // On failure the request stays held with awaiting false, so canRetry allows resending
            // it.
            gateway.sendIdentityCardChange(request);
        } catch (RuntimeException ignored) {
            awaiting = false;
            message = "Запрос не подтверждён. Повторите тот же запрос.";
        }
        changed();
    }

    public boolean retry() {
        if (!canRetry()) return false;
        send();
        return true;
    }

    public boolean awaiting() { return awaiting; }
    public boolean unresolved() { return request != null; }
    public boolean canRetry() { return request != null && !awaiting && !reconnect && connected; }
    public boolean reconnectRequired() { return reconnect; }
    public IdentityCardChange request() { return request; }
    public String message() { return message; }

    public void tick(float delta) {
        // Counts only while awaiting; each send resets elapsed.
        if (!awaiting) return;
        elapsed += Math.max(0, delta);
        if (elapsed >= TIMEOUT) {
            awaiting = false;
            message = "Ответ пока не получен. Повтор отправит тот же запрос без повторного списания. Не используйте другую карточку до проверки результата.";
            changed();
        }
    }

    public void onResult(IdentityCardResult result) {
        if (request == null || result == null) {
            return;
        }
        // A status -1 with an empty id applies to whatever request is held: it stops the wait and
        // shows the message but keeps the request.
        if (result.status == -1 && result.requestId.isEmpty()) {
            awaiting = false;
            message = result.message();
            changed();
            return;
        }
        if (!request.requestId.equals(result.requestId)) {
            return;
        }
        awaiting = false;
        message = result.message();
        // Reconnect takes precedence and keeps the request. Status 1 to 6 releases it, and any
        // other status keeps it retryable; for example, status 7 leaves canRetry true once
        // connected.
        if (result.reconnectRequired()) {
            reconnect = true;
        } else if (result.status >= 1 && result.status <= 6) {
            request = null;
        }
        changed();
    }

    public void disconnected() {
        connected = false;
        // The warning appears only when a request is unresolved and reconnect is not already
        // flagged.
        if (request != null && !reconnect) {
            awaiting = false;
            message = "Связь прервана. Результат изменения неизвестен. Войдите заново: обновите страницу или перезапустите клиент и проверьте имя и пол перед новой карточкой.";
            changed();
        }
    }

    /**
     * Does not clear reconnect, so a flagged session stays blocked.
     */
    public void connected() {
        connected = true;
        changed();
    }

    public void resetSession() {
        request = null;
        awaiting = false;
        reconnect = false;
        connected = true;
        elapsed = 0;
        message = "";
        changed();
    }

    private void changed() {
        bus.publish(new IdentityCardStateChanged());
    }
}
