/*
 * Declares group runs. onRoster and onInstances fill the roster and the instance list, and invite,
 * kick, swap and select edit them. startFight is guarded by hasAvailableInstances and
 * canStartFight. plan, onGroupRun, running, continueAfterScreen and onBattleClosed cover a run
 * after it starts.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.GroupRun;
import ru.mibevex.ft.domain.entity.TeamInstance;
import ru.mibevex.ft.domain.entity.TeamMember;
import ru.mibevex.ft.domain.service.GroupRunPlan;

public interface TeamUseCase {
    void open();

    void close();

    void onRoster(int instanceId, List<TeamMember> invited);

    /** Id экземпляров и число их прохождений. */
    void onInstances(int[] insIds, int[] passTimes);

    List<TeamMember> roster();

    List<TeamInstance> instances();

    int selectedInstance();

    void invite();

    /**
     * kick and swap take a roster index, not a member id.
     */
    void kick(int index);

    void swap(int index);

    void select(int instanceId);

    void startFight();

    boolean hasAvailableInstances();

    /**
     * Returns a boolean, so a caller can test it before calling startFight.
     */
    boolean canStartFight();

    GroupRunPlan plan();

    void onGroupRun(GroupRun run);

    boolean running();

    boolean continueAfterScreen();

    void onBattleClosed();
}
