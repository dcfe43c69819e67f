/*
 * Runs the character selection phase of a game connection. On channel open it requests the actor
 * list with the session credentials and starts a silence timer; tick publishes ConnectionFailed
 * once if no list arrives in time. onActorList stores the list and either reselects the previous
 * actor by id when already in the world or publishes the list for selection. selectActor and
 * createActor check with SelectActorPlan first and return a refusal string, or null once they act.
 * onWorldReady sends the select request at most once per channel.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.boundary.net.GameGateway;
import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.boundary.repository.SessionRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.entity.UserSession;
import ru.mibevex.ft.domain.event.ActorListReceived;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.service.SelectActorPlan;

public final class ActorUseCaseImpl implements ActorUseCase {

    /**
     * Limit for tick time summed while waiting for the actor list; in the same units as dt, so 20
     * seconds when dt is in seconds.
     */
    private static final float SILENCE_TIMEOUT = 20f;

    private final GameGateway gateway;
    private final SessionRepository session;
    private final ActorRepository actors;
    private final EventBus bus;
    /**
     * Reset on every channel open, so after a reconnect onWorldReady sends the select request
     * again.
     */
    private boolean worldEntered;
    private boolean awaitingList;
    /**
     * Time summed since the actor list was requested.
     */
    private float silence;

    public ActorUseCaseImpl(GameGateway gateway, SessionRepository session, ActorRepository actors,
            EventBus bus) {
        this.gateway = gateway;
        this.session = session;
        this.actors = actors;
        this.bus = bus;
    }

    @Override
    public void onGameChannelOpen() {
        worldEntered = false; 
        UserSession s = session.session();
        awaitingList = true; 
        silence = 0f;
        // The server code is 0 when the session has no server.
        gateway.sendActorList(s.username(), serverCode(s), s.sessionId());
    }

    @Override
    public void tick(float dt) {
        if (!awaitingList) {
            return; 
        }
        // With dt of 0.016 per frame, about 1250 ticks pass before the limit of 20 is reached.
        silence += dt; 
        if (silence < SILENCE_TIMEOUT) {
            return;
        }
        // Cleared before publishing, so the failure is reported once per request.
        awaitingList = false; 
        bus.publish(new ConnectionFailed(
                "\u043e\u0442\u0432\u0435\u0442\u0430 \u043d\u0430 \u0437\u0430\u043f\u0440\u043e\u0441 "
                + "\u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436"
                + "\u0435\u0439 \u043d\u0435 \u043f\u0440\u0438\u0448\u043b\u043e. "
                + "\u0415\u0441\u043b\u0438 \u0438\u0433\u0440\u0430 \u0437\u0430\u043f\u0443\u0449"
                + "\u0435\u043d\u0430 \u0441 \u0441\u0430\u0439\u0442\u0430, \u0441\u0435\u0441\u0441"
                + "\u0438\u044f \u043c\u043e\u0433\u043b\u0430 \u0443\u0441\u0442\u0430\u0440\u0435"
                + "\u0442\u044c \u2014 \u0432\u043e\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 "
                + "\u0441\u0430\u0439\u0442\u0435 \u0437\u0430\u043d\u043e\u0432\u043e."));
    }

    @Override
    public void onActorList(List<ActorInfo> incoming) {
        // Any list, even one that arrives after the timeout, stops the timer.
        awaitingList = false; 
        // Captured before the list is replaced, so the old selection's id is still at hand.
        ActorInfo previous = actors.selected();
        actors.replaceActors(incoming);
        // On a list that arrives while in the world, the previous actor is reselected by id and no
        // ActorListReceived is published, so the selection screen is not shown again.
        if (worldEntered && previous != null) {
            actors.select(SelectActorPlan.find(actors.actors(), previous.id()));
            return;
        }
        bus.publish(new ActorListReceived(actors.actors()));
    }

    @Override
    public String selectActor(String actorId) {
        // The same check the UI can call through selectRefusal, so both give the same answer.
        String refusal = selectRefusal(actorId);
        if (refusal != null) {
            return refusal; 
        }
        ActorInfo actor = SelectActorPlan.find(actors.actors(), actorId);
        actors.select(actor); 
        bus.publish(new ActorSelected(actor)); 
        return null;
    }

    @Override
    public String selectRefusal(String actorId) {
        return SelectActorPlan.selectRefusal(actorId, actors.actors()); 
    }

    @Override
    public String createActor(String nick, int personality) {
        String refusal = createRefusal(nick, personality);
        if (refusal != null) {
            return refusal; 
        }
        UserSession s = session.session();
        // The nick is trimmed, and sex and job are derived from personality, which is also sent
        // unchanged.
        gateway.sendCreateActor(s.vcode(), SelectActorPlan.trimNick(nick),
                SelectActorPlan.sex(personality), SelectActorPlan.job(personality),
                personality, s.username(), serverCode(s), s.sessionId());
        // Null means only that the request was sent; the new actor arrives later with a fresh
        // list.
        return null; 
    }

    @Override
    public String createSlotRefusal() {
        // The slot check depends only on how many actors exist.
        return SelectActorPlan.createSlotRefusal(actors.actors().size()); 
    }

    @Override
    public String createRefusal(String nick, int personality) {
        return SelectActorPlan.createRefusal(nick, personality, actors.actors().size());
    }

    @Override
    public void onWorldReady() {
        ActorInfo actor = actors.selected();
        // Nothing is sent without a selected actor, and the flag keeps it to one select per
        // channel.
        if (actor == null || worldEntered) {
            return; 
        }
        worldEntered = true;
        UserSession s = session.session();
        gateway.sendSelectActor(s.username(), actor.id(), s.vcode(), s.sessionId());
    }

    @Override
    public boolean worldEntered() {
        return worldEntered; 
    }

    @Override
    public List<ActorInfo> actors() {
        return actors.actors(); 
    }

    @Override
    public ActorInfo selected() {
        return actors.selected(); 
    }

    private static long serverCode(UserSession s) {
        ServerInfo server = s.server(); 
        return server == null ? 0L : server.id();
    }
}
