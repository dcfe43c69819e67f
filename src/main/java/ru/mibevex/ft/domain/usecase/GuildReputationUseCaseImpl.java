/*
 * Tracks reputation points of the player's guild as a state plus a map of rows, which the gateway
 * fetches on request. Each request records the current epoch in a FIFO queue, and each reply takes
 * the oldest entry, so replies from before a membership change or disconnect are dropped.
 * Completed missions listed in NamaiElderQuests trigger a refresh, or queue one behind the request
 * in flight. Every state change publishes GuildReputationChanged without a payload, so listeners
 * read state() and points().
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.GuildReputationUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.net.GuildReputationGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.event.GuildReputationChanged;
import ru.mibevex.ft.domain.event.MissionCompleted;
import ru.mibevex.ft.domain.service.NamaiElderQuests;

public final class GuildReputationUseCaseImpl implements GuildReputationUseCase {

    private final GuildReputationGateway gateway;
    private final GuildUseCase guild;
    private final EventBus bus;

    // Invalidates replies to requests made before a membership change or disconnect.
    private long epoch;
    // A relevant mission completed while a request was in flight; request again after its reply.
    private boolean refreshAfterCurrent;
    // Epochs of in-flight requests, in send order, so stale replies are rejected.
    private final List<Long> pendingEpochs = new ArrayList<>();
    /**
     * Name used to detect real membership changes; guildId pins the guild id of the first accepted
     * reply.
     */
    private String guildName = "";
    private String guildId = "";
    private State state = State.UNKNOWN;
    private Map<Integer, Integer> points = Collections.emptyMap();

    public GuildReputationUseCaseImpl(GuildReputationGateway gateway, GuildUseCase guild, EventBus bus) {
        this.gateway = gateway;
        this.guild = guild;
        this.bus = bus;
        // Read at construction so that a GuildChanged for the same guild does not reset anything.
        guildName = guild.myGuild() == null ? "" : guild.myGuild().name();
        bus.subscribe(GuildChanged.class, event -> membershipChanged());
        bus.subscribe(GameServerConnecting.class, event -> disconnected());
        bus.subscribe(ConnectionRecovering.class, event -> disconnected());
        bus.subscribe(ConnectionFailed.class, event -> disconnected());
        bus.subscribe(MissionCompleted.class, event -> {
            if (!NamaiElderQuests.contains(event.missionId())) return;
            // An entry equal to epoch means a request of the current epoch is in flight.
            if (pendingEpochs.contains(epoch)) {
                refreshAfterCurrent = true;
            } else {
                request();
            }
        });
    }

    private void membershipChanged() {
        String next = guild.myGuild() == null ? "" : guild.myGuild().name();
        // An unchanged membership keeps the current rows and in-flight request.
        if (next.equals(guildName)) return;
        // Older entries stay in the queue so that their replies are still taken in order and
        // rejected. For example, with [3] in flight and epoch moving to 4, a new request gives [3,
        // 4], so the first reply is dropped and the second accepted.
        ++epoch;
        guildName = next;
        guildId = "";
        refreshAfterCurrent = false;
        points = Collections.emptyMap();
        state = next.isEmpty() ? State.NO_GUILD : State.UNKNOWN;
        changed();
        if (!next.isEmpty()) request();
    }

    private void disconnected() {
        ++epoch;
        // Unlike a membership change, the queue is emptied, so any later reply is ignored until a
        // new request is made, and none is made here.
        pendingEpochs.clear();
        refreshAfterCurrent = false;
        guildName = "";
        guildId = "";
        points = Collections.emptyMap();
        state = State.UNKNOWN;
        changed();
    }

    @Override
    public void request() {
        // With no guild, nothing is sent and NO_GUILD is published directly.
        if (guild.myGuild() == null) {
            points = Collections.emptyMap();
            state = State.NO_GUILD;
            changed();
            return;
        }
        // At most one request in flight per epoch.
        if (pendingEpochs.contains(epoch)) return;
        // A refused send records no epoch, so a later request may try again.
        if (!gateway.requestGuildReputation()) {
            points = Collections.emptyMap();
            state = State.FAILED;
            changed();
            return;
        }
        pendingEpochs.add(epoch);
        state = State.LOADING;
        changed();
    }

    @Override
    public void onSnapshot(int error, String responseGuildId, Map<Integer, Integer> rows) {
        // Ignore unsolicited replies.
        if (pendingEpochs.isEmpty()) return;
        // Replies are matched to requests by order alone.
        long replyEpoch = pendingEpochs.remove(0);
        if (replyEpoch != epoch || guild.myGuild() == null) return;
        // A refused reply must not leave earlier rows beside FAILED or NO_GUILD.
        points = Collections.emptyMap();
        // A reply naming a guild id other than the one first accepted in this epoch is treated as
        // a failure.
        if (error == 0 && !responseGuildId.isEmpty()
                && (guildId.isEmpty() || guildId.equals(responseGuildId))) {
            guildId = responseGuildId;
            points = Collections.unmodifiableMap(new LinkedHashMap<>(rows));
            state = State.READY;
        } else {
            // Error 1 means NO_GUILD, and any other refusal means FAILED.
            state = error == 1 ? State.NO_GUILD : State.FAILED;
        }
        changed();
        // A mission that completed during the request triggers one more request after its reply.
        if (!refreshAfterCurrent) return;
        refreshAfterCurrent = false;
        request();
    }

    private void changed() {
        bus.publish(new GuildReputationChanged());
    }

    @Override
    public State state() {
        return state;
    }

    @Override
    public Map<Integer, Integer> points() {
        return points;
    }
}
