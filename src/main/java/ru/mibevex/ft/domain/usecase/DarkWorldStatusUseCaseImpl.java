/*
 * While the window is shown, status is requested once on open and then each time 30 seconds of
 * tick time add up. Replies are forwarded as events only while shown. close only stops the
 * countdown and drops later replies. Reopening sends a fresh request and restarts a full period.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.DarkWorldStatusUseCase;
import ru.mibevex.ft.boundary.net.DarkWorldStatusGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.DarkWorldStatus;
import ru.mibevex.ft.domain.event.DarkWorldStatusChanged;
import ru.mibevex.ft.domain.event.DarkWorldWindowOpened;

/** Owns the 30-second refresh loop for the dark-world status window. */
public final class DarkWorldStatusUseCaseImpl implements DarkWorldStatusUseCase {

    private static final float REFRESH_SECONDS = 30f;

    private final DarkWorldStatusGateway gateway;

    private final EventBus bus;

    private boolean shown;

    private float untilRefresh;

    public DarkWorldStatusUseCaseImpl(DarkWorldStatusGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        shown = true;
        // The first periodic request comes a full 30 seconds after the one sent on open.
        untilRefresh = REFRESH_SECONDS;
        bus.publish(new DarkWorldWindowOpened());
        gateway.sendDarkWorldStatus();
    }

    @Override
    public void close() {
        shown = false;
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public void onStatus(DarkWorldStatus status) {
        // Replies that arrive after close are dropped.
        if (!shown) {
            return;
        }
        bus.publish(new DarkWorldStatusChanged(status));
    }

    @Override
    public void tick(float delta) {
        if (!shown) {
            return;
        }
        untilRefresh -= delta;
        // The request fires once the countdown reaches zero, including exactly zero.
        if (untilRefresh > 0f) {
            return;
        }
        // Carry the overshoot into the next period; start a fresh one if a long
        // frame skipped past it entirely.
        untilRefresh += REFRESH_SECONDS;
        // For example, 1 second left and a 3-second frame gives -2, then 28 after carrying over. A
        // 70-second frame gives -69, then -39, so the countdown is reset to 30 instead.
        if (untilRefresh <= 0f) {
            untilRefresh = REFRESH_SECONDS;
        }
        gateway.sendDarkWorldStatus();
    }
}
