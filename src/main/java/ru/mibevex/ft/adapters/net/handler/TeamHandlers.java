/*
 * Turns team-dungeon messages into plain arrays or domain members and calls the team use case, one
 * call per message. Instance info is split into two parallel int arrays, roster beans become
 * TeamMember objects, and group-run data is relayed as is.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GroupRunMessage;
import ru.mibevex.ft.adapters.net.codec.TeamInstanceBean;
import ru.mibevex.ft.adapters.net.codec.TeamInstanceInfoMessage;
import ru.mibevex.ft.adapters.net.codec.TeamRoleBean;
import ru.mibevex.ft.adapters.net.codec.TeamRosterMessage;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.domain.entity.TeamMember;

/**
 * Обработчики командных данжей: список экземпляров, состав, прохождение.
 * Вход распаковывается в примитивы/нейтральный домен и передаётся в {@link TeamUseCase}.
 */
public final class TeamHandlers {

    private final TeamUseCase team;

    public TeamHandlers(TeamUseCase team) {
        this.team = team;
    }

    /** (insId[], passTime[]) → {@link TeamUseCase#onInstances}. */
    public void handleInstances(TeamInstanceInfoMessage m) {
        // Both arrays are sized from the same list, so index i in ins and pt describes one
        // instance; an empty list yields two empty arrays.
        int[] ins = new int[m.list.size()];
        int[] pt = new int[m.list.size()];
        for (int i = 0; i < m.list.size(); i++) {
            TeamInstanceBean e = m.list.get(i);
            ins[i] = e.insId;
            pt[i] = e.passTime;
        }
        team.onInstances(ins, pt);
    }

    /** Состав отряда → {@link TeamUseCase#onRoster}. */
    public void handleRoster(TeamRosterMessage m) {
        List<TeamMember> members = new ArrayList<>(m.list.size());
        for (int i = 0; i < m.list.size(); i++) {
            TeamRoleBean r = m.list.get(i);
            // The last constructor argument is always false for members built from this message.
            members.add(new TeamMember(r.actorId, r.actorName, r.mageId, r.position, r.level, false));
        }
        team.onRoster(m.insId, members);
    }

    /** Прохождение → {@link TeamUseCase#onGroupRun}. */
    public void handleGroupRun(GroupRunMessage m) {
        // m.run is forwarded without conversion.
        team.onGroupRun(m.run);
    }
}
