package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.InheritUseCase;
import ru.mibevex.ft.boundary.net.InheritGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.InheritDone;

/**
 * State for an in-flight inherit request: the donor role is remembered until a party list
 * arrives that no longer carries that donor, and the completion is announced exactly once.
 */
public final class InheritUseCaseImpl implements InheritUseCase {
    /**
     * -1 cannot match a real donor, because send only records role ids of 8 or more.
     */
    private static final int NONE = -1;

    private final InheritGateway gateway;
    private final EventBus bus;
    private int pending = NONE;

    public InheritUseCaseImpl(InheritGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void reset() {
        pending = NONE;
    }

    // Both role ids must be at least 8 and distinct, and the position non-negative;
    // anything else is refused locally without reaching the gateway.
    @Override
    public boolean send(int newRoleId, int oldRoleId, int posId) {
        if (oldRoleId < 8 || newRoleId < 8 || oldRoleId == newRoleId || posId < 0) {
            return false;
        }
        // The donor is recorded before the request goes out. A second send replaces any earlier
        // donor.
        pending = oldRoleId;
        gateway.sendInherit(newRoleId, oldRoleId, posId);
        return true;
    }

    @Override
    public int pendingDonor() {
        return pending;
    }

    @Override
    public void onParty(List<Partner> partners) {
        // A null list is ignored. It does not count as an empty party, which would complete the
        // inherit.
        if (pending == NONE || partners == null) {
            return;
        }
        for (Partner p : partners) {
            if (p != null && p.roleId() == pending) {
                return; // donor still listed — not gone yet
            }
        }
        // Pending is cleared before publishing, so an onParty reached from a handler finds nothing
        // pending and the event goes out once.
        int donor = pending;
        pending = NONE;
        bus.publish(new InheritDone(donor));
    }
}
