package ru.mibevex.ft.desktop;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.mibevex.ft.boundary.net.NetworkScheduler;

/**
 * Runs the game socket's repeating network tasks on one daemon thread, not the GL thread, for a
 * desktop JVM. The PC window never goes to the background.
 */
final class DesktopNetworkScheduler implements NetworkScheduler {
    static final DesktopNetworkScheduler INSTANCE = new DesktopNetworkScheduler();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, task -> {
        Thread thread = new Thread(task, "ft-desktop-network");
        thread.setDaemon(true);
        return thread;
    });

    private DesktopNetworkScheduler() {
        executor.setRemoveOnCancelPolicy(true);
    }

    @Override
    public long nowMillis() {
        // Monotonic, so wall-clock changes do not disturb timeouts.
        return System.nanoTime() / 1_000_000L;
    }

    @Override
    public boolean background() {
        return false;
    }

    @Override
    public Runnable repeat(Runnable task, int periodMillis) {
        ScheduledFuture<?> timer = executor.scheduleWithFixedDelay(
                task, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
        return () -> timer.cancel(false);
    }
}
