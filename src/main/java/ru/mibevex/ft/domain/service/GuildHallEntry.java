/*
 * Controls a request to enter the guild hall. Entry is refused when GuildPlan gives a reason, and
 * it goes ahead at once when the current map is outside Alakitasia. Otherwise the host is asked to
 * confirm leaving Alakitasia, and the request is sent only if that answer is still current. A
 * revision counter tags each question, and any newer request, invalidate or guild change bumps it,
 * so a late answer does nothing. questionOrigin keeps the state captured when the question was
 * asked.
 */
package ru.mibevex.ft.domain.service;

import java.util.Objects;

import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.ZoneLocation;

/** Вход в холл гильдии с подтверждением при уходе из Алакитасии. */
public final class GuildHallEntry {

    public interface Host {

        State current();

        void confirm(String question, Runnable accepted, Runnable cancelled);

        void send();

        void onDispatched();

        void refuse(String reason);

        boolean confirmationOpen();

        boolean inAlakitasia(int mapId);
    }

    public static final class State {

        private final int mapId;
        private final String actorId;
        private final GuildInfo guild;
        private final boolean battleOnScreen;

        public State(int mapId, String actorId, GuildInfo guild, boolean battleOnScreen) {
            this.mapId = mapId;
            this.actorId = actorId;
            this.guild = guild;
            this.battleOnScreen = battleOnScreen;
        }

        /**
         * A non-null result from GuildPlan.hallRefusal is the message passed to the host and
         * blocks entry, while null lets entry continue.
         */
        private String refusal() {
            return GuildPlan.hallRefusal(guild, battleOnScreen);
        }

        /**
         * Matches only when map, actor and guild name are all equal, and a missing guild on either
         * side counts as a mismatch.
         */
        private boolean sameOrigin(State other) {
            return other != null && mapId == other.mapId
                    && Objects.equals(actorId, other.actorId)
                    && guild != null && other.guild != null
                    && Objects.equals(guild.name(), other.guild.name());
        }
    }

    public static final String LEAVE_ALAKITASIA =
            "Действительно ли вы хотите покинуть Алакитасию?";

    // Номер текущего запроса: ответы на устаревшие вопросы игнорируются.
    private long revision;
    private State questionOrigin;

    public void request(Host host) {
        // While a confirmation is open, repeated requests are ignored instead of opening a second
        // question.
        if (host.confirmationOpen()) {
            return;
        }
        State origin = host.current();
        String refusal = origin.refusal();
        if (refusal != null) {
            host.refuse(refusal);
            return;
        }
        // The lambdas compare attempt with revision to spot stale answers: a question asked at
        // revision 3 is ignored once invalidate raises revision to 4.
        long attempt = ++revision;
        // Cleared before branching, so a direct dispatch leaves no origin behind for
        // membershipChanged to act on.
        questionOrigin = null;
        if (!host.inAlakitasia(origin.mapId)) {
            dispatch(host);
            return;
        }
        questionOrigin = origin;
        Host hostRef = host;
        host.confirm(LEAVE_ALAKITASIA,
                () -> {
                    if (attempt != revision) {
                        return;
                    }
                    // Bumping before dispatch makes another call of this same callback stale, so
                    // one question sends at most once.
                    ++revision;
                    questionOrigin = null;
                    // State is read again because the player may have changed map, character or
                    // guild while the dialog was open.
                    State current = hostRef.current();
                    if (!origin.sameOrigin(current)) {
                        return;
                    }
                    String currentRefusal = current.refusal();
                    if (currentRefusal != null) {
                        hostRef.refuse(currentRefusal);
                        return;
                    }
                    dispatch(hostRef);
                },
                () -> {
                    // A late cancel of an older question must not void a newer one, so only the
                    // current question invalidates.
                    if (attempt == revision) {
                        invalidate();
                    }
                });
    }

    /** Делает открытый вопрос устаревшим, чтобы его подтверждение ничего не отправило. */
    public void invalidate() {
        ++revision;
        questionOrigin = null;
    }

    /** Отменяет открытый вопрос, если гильдия игрока сменилась или пропала. */
    public void membershipChanged(GuildInfo guild) {
        // Guilds are compared by name only, so a different object with the same name keeps the
        // question alive.
        if (questionOrigin != null && (guild == null
                || !Objects.equals(questionOrigin.guild.name(), guild.name()))) {
            invalidate();
        }
    }

    private static void dispatch(Host host) {
        // send runs before onDispatched.
        host.send();
        host.onDispatched();
    }

    public static boolean inAlakitasia(GlobalMap alakitasia, int mapId) {
        // A missing map or a negative id counts as outside, which makes request dispatch without
        // asking.
        if (alakitasia == null || mapId < 0) {
            return false;
        }
        for (GlobalZone zone : alakitasia.zones()) {
            for (ZoneLocation location : zone.locations()) {
                if (location.mapId() == mapId) {
                    return true;
                }
            }
        }
        return false;
    }
}
