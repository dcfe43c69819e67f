package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.ClassChangeUseCase;
import ru.mibevex.ft.boundary.net.ClassChangeGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ClassChangeResult;
import ru.mibevex.ft.domain.event.ClassChangeResolved;

/** A class-change press sends once and returns to idle on the server verdict or when reopened. */
public final class ClassChangeUseCaseImpl implements ClassChangeUseCase {

    private final ClassChangeGateway gateway;

    private final EventBus bus;

    /**
     * True from a sent request until its verdict or the next open(); it blocks further sends.
     */
    private boolean awaiting;

    /**
     * Never reset here: once a successful result arrives, it stays true.
     */
    private boolean changed;

    public ClassChangeUseCaseImpl(ClassChangeGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        // Reopening drops a pending request. A verdict that arrives later takes the no-request
        // branch and publishes nothing.
        awaiting = false;
    }

    @Override
    public boolean change(int job) {
        if (awaiting) {
            return false;
        }
        // Set before sending, so a repeated press during the call is refused.
        awaiting = true;
        gateway.sendClassChange(job);
        return true;
    }

    @Override
    public boolean awaiting() {
        return awaiting;
    }

    @Override
    public boolean changed() {
        return changed;
    }

    @Override
    public void onResult(ClassChangeResult result) {
        if (result == null) {
            return;
        }
        if (awaiting) {
            awaiting = false;
            if (result.ok()) {
                changed = true;
            }
            bus.publish(new ClassChangeResolved(result));
            return;
        }
        // No request is pending: a successful result still marks the class as changed,
        // but nothing is published.
        if (result.ok()) {
            changed = true;
        }
    }
}
