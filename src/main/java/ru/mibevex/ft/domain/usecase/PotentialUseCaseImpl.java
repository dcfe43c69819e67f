package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.PotentialUseCase;
import ru.mibevex.ft.boundary.net.PotentialGateway;

/** {@link PotentialUseCase} — potential training. The only action is a request to
 *  {@link PotentialGateway}; no state is stored and no event is published. Mode 0 uses
 *  no item, modes 1 and 2 use item 303; other modes send nothing. */
public final class PotentialUseCaseImpl implements PotentialUseCase {

    /** No item is consumed. */
    private static final int NO_ITEM = 0;

    private final PotentialGateway gateway;

    public PotentialUseCaseImpl(PotentialGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void train(int roleId, int kind) {
        // Kinds other than 0, 1 and 2 send nothing and give no feedback.
        switch (kind) {
            case 0:
                gateway.sendPotential(roleId, NO_ITEM, kind);
                break;
            case 1:
            case 2:
                // Modes 1 and 2 both send item 303 with the mode passed through.
                gateway.sendPotential(roleId, 303, kind);
                break;
            default: break;
        }
    }
}
