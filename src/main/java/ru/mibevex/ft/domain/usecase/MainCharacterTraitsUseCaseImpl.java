/*
 * Tracks the main character's trait catalog and selection as a request/response exchange with the
 * server, publishing MainCharacterTraitsChanged after each state change. refresh and select start
 * a request through begin, which sets awaiting and an eight-second countdown. onState clears it
 * with the server's state and error text, and tick ends it with a timeout message if no reply
 * comes. While awaiting, refresh returns early and select returns false.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.MainCharacterTraitsUseCase;
import ru.mibevex.ft.boundary.net.MainCharacterTraitsGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MainCharacterTrait;
import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;
import ru.mibevex.ft.domain.event.MainCharacterTraitsChanged;

/** Сервер решает открытость и огрызается причиной, клиент просто честно об этом рассказывает. */
public final class MainCharacterTraitsUseCaseImpl implements MainCharacterTraitsUseCase {

    /**
     * Seconds of accumulated tick time before an unanswered request is given up.
     */
    private static final float TIMEOUT = 8f;

    private final MainCharacterTraitsGateway gateway;
    private final EventBus bus;
    private MainCharacterTraitsState state;
    private boolean awaiting;
    private boolean clientCombat;
    private float remaining;
    private String message = "";

    public MainCharacterTraitsUseCaseImpl(MainCharacterTraitsGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override public MainCharacterTraitsState state() { return state; }
    @Override public boolean awaiting() { return awaiting; }

    @Override public String message() { return message; }

    /**
     * Combat reported either by the client flag or by the last server state blocks selection.
     */
    @Override public boolean inCombat() { return clientCombat || state != null && state.inCombat; }

    @Override public void refresh() {
        if (awaiting) return;
        begin();
        gateway.requestMainCharacterTraits();
    }

    @Override public boolean select(int traitId) {
        if (awaiting) return false;
        if (state == null) return refuse("Каталог ещё загружается.");
        if (inCombat()) return refuse("Особенность можно менять только вне боя.");
        // Choosing the already selected trait returns false with no message or request; id 0 skips
        // the catalog checks below and is sent as is.
        if (traitId == state.selected) return false;
        if (traitId != 0) {
            MainCharacterTrait trait = state.entry(traitId);
            if (trait == null) return refuse("Особенность недоступна этому классу.");
            if (!trait.available())
                return refuse(trait.lockedReason.isEmpty() ? "Пока недоступно" : trait.lockedReason);
        }
        begin();
        gateway.selectMainCharacterTrait(traitId);
        return true;
    }

    private void begin() {
        awaiting = true;
        remaining = TIMEOUT;
        message = "";
        changed();
    }

    private boolean refuse(String reason) {
        message = reason;
        changed();
        return false;
    }

    @Override public void onState(MainCharacterTraitsState incoming) {
        if (incoming == null) return;
        state = incoming;
        awaiting = false;
        remaining = 0f;
        // The server's error text replaces any local message, including a timeout text.
        message = incoming.error;
        changed();
    }

    @Override public void clientCombat(boolean active) {
        if (clientCombat == active) return;
        // Only a change from combat to no combat triggers refresh, and only once a server state
        // has been received.
        boolean ended = clientCombat && !active;
        clientCombat = active;
        changed();
        // Бой закончился – запрашиваем свежее состояние.
        if (ended && state != null) refresh();
    }

    @Override public void tick(float deltaSeconds) {
        // The negated comparison also rejects NaN deltas, not only zero and negative ones.
        if (!awaiting || !(deltaSeconds > 0f)) return;
        remaining -= deltaSeconds;
        if (remaining > 0f) return;
        awaiting = false;
        message = "Нет ответа сервера. Откройте окно ещё раз.";
        changed();
    }

    @Override public void reset() {
        state = null;
        awaiting = false;
        clientCombat = false;
        remaining = 0f;
        message = "";
        changed();
    }

    private void changed() { bus.publish(new MainCharacterTraitsChanged()); }
}
