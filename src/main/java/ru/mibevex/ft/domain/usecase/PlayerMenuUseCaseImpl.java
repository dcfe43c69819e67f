/*
 * Holds the actor the menu is open for and the last opponent team received, and turns menu actions
 * into gateway requests and bus events. show sets the target and hide clears it. Because hide
 * publishes only when a target was set, repeated calls emit a single event. Inspecting clears the
 * stored team, asks the gateway for a new one and hides the menu. The team arrives later through
 * onOpponentTeam. Duel invites with an id are relayed to the bus, and answers go back through the
 * gateway.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.PlayerMenuUseCase;
import ru.mibevex.ft.boundary.net.PlayerMenuGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.DuelInviteReceived;
import ru.mibevex.ft.domain.event.OpponentShown;
import ru.mibevex.ft.domain.event.OpponentTeamChanged;
import ru.mibevex.ft.domain.event.PlayerMenuHidden;
import ru.mibevex.ft.domain.event.PlayerMenuShown;

/** {@link PlayerMenuUseCase} — the menu for another player on the map: its target, the
 *  inspected opponent's team and duel invites. Shown and hidden via {@link PlayerMenuShown}
 *  and {@link PlayerMenuHidden}; requests go through {@link PlayerMenuGateway}. Inspecting
 *  or challenging closes the menu. */
public final class PlayerMenuUseCaseImpl implements PlayerMenuUseCase {

    private final PlayerMenuGateway gateway;
    private final EventBus bus;
    private MapActor target;
    /**
     * This list is refilled in place and is only ever exposed as a read-only view.
     */
    private final List<Partner> opponents = new ArrayList<>();

    public PlayerMenuUseCaseImpl(PlayerMenuGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void show(MapActor actor) {
        // Null leaves the current target unchanged. A new actor replaces the old one without a
        // hide event.
        if (actor == null) return;
        target = actor;
        bus.publish(new PlayerMenuShown(actor));
    }

    @Override
    public void hide() {
        if (target == null) return;
        target = null;
        bus.publish(new PlayerMenuHidden());
    }

    @Override
    public MapActor target() {
        return target;
    }

    @Override
    public void inspect() {
        if (target == null) return;
        // Delegating means the target-based path shares the id check and the closing of the menu.
        inspect(target.actorId(), target.name());
    }

    @Override
    public void inspect(String actorId, String name) {
        if (actorId == null || actorId.isEmpty()) return;
        // Clearing the list first makes opponents() read empty until onOpponentTeam delivers the
        // new team.
        opponents.clear();
        gateway.sendOpponentRequest(actorId);
        bus.publish(new OpponentShown(actorId, name));
        // When this is called directly with an id while no menu is open, hide does nothing.
        hide();
    }

    @Override
    public void challenge() {
        if (target == null) return;
        // The target id is read before hide, because hide sets target to null.
        gateway.sendDuelChallenge(target.actorId());
        hide();
    }

    @Override
    public void onOpponentTeam(List<Partner> partners) {
        opponents.clear();
        if (partners != null) opponents.addAll(partners);
        // A null team is published as an empty one.
        bus.publish(new OpponentTeamChanged(opponents()));
    }

    @Override
    public List<Partner> opponents() {
        return Collections.unmodifiableList(opponents);
    }

    @Override
    public void onDuelInvite(String actorId, String actorName) {
        if (actorId == null || actorId.isEmpty()) return;
        // A null or empty id drops the invite with no event, and a null name is replaced by an
        // empty string.
        bus.publish(new DuelInviteReceived(actorId, actorName == null ? "" : actorName));
    }

    @Override
    public void answerDuel(String actorId, boolean accept) {
        if (actorId == null || actorId.isEmpty()) return;
        gateway.sendDuelAnswer(actorId, accept);
    }
}
