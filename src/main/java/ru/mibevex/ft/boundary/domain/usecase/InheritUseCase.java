/*
 * Declares the inherit call: send takes new and old role ids and a position id. onParty supplies
 * the party list.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Partner;

public interface InheritUseCase {
    int pendingDonor();

    void onParty(List<Partner> party);

    boolean send(int newRoleId, int oldRoleId, int posId);

    void reset();
}
