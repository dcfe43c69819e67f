/*
 * Runs periodic network tasks on one shared single-thread daemon executor and supplies
 * elapsed-realtime milliseconds and a background flag. repeat wraps each task in a Registration
 * that is kept in a concurrent set, and returns a Runnable that cancels it. When the flag goes
 * from background to foreground, each live registration is also submitted once at once, on top of
 * its fixed-delay timer.
 */
package ru.mibevex.ft.android;

import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.net.NetworkScheduler;

public final class AndroidNetworkScheduler implements NetworkScheduler {
    /**
     * EXECUTOR is declared before INSTANCE because static fields initialise in textual order.
     * Reversed, INSTANCE would receive a null executor.
     */
    private static final ScheduledExecutorService EXECUTOR = executor();
    public static final AndroidNetworkScheduler INSTANCE =
            new AndroidNetworkScheduler(EXECUTOR, SystemClock::elapsedRealtime);
    private final ScheduledExecutorService executor;
    private final LongSupplier clock;
    private final Set<Registration> registrations = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because lifecycle callbacks write it while the network thread reads it.
     */
    private volatile boolean background;

    AndroidNetworkScheduler(ScheduledExecutorService executor, LongSupplier clock) {
        this.executor = executor;
        this.clock = clock;
    }

    private static ScheduledExecutorService executor() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, task -> {
            Thread thread = new Thread(task, "ft-android-network");
            thread.setDaemon(true);
            return thread;
        });
        // Cancelled timers leave the queue at once instead of staying until their delay runs out.
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }

    @Override
    public long nowMillis() {
        return clock.getAsLong();
    }

    @Override
    public boolean background() {
        return background;
    }

    public void setBackground(boolean background) {
        // Only true→false gives foreground; false→false, false→true and true→true leave it false.
        boolean foreground = this.background && !background;
        this.background = background;
        if (foreground) {
            for (Registration registration : registrations) executor.execute(registration);
        }
    }

    @Override
    public Runnable repeat(Runnable task, int periodMillis) {
        if (periodMillis <= 0) throw new IllegalArgumentException("Период должен быть положительным");
        Registration registration = new Registration(task);
        registrations.add(registration);
        // The first run comes one period after scheduling. Each later run starts one period after
        // the previous run ends.
        ScheduledFuture<?> timer = executor.scheduleWithFixedDelay(
                registration, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
        return () -> {
            // The flag is set first, so a run already queued by setBackground, which timer.cancel
            // can't reach, skips the task. cancel(false) doesn't interrupt a run in progress.
            registration.cancelled.set(true);
            registrations.remove(registration);
            timer.cancel(false);
        };
    }

    private static final class Registration implements Runnable {
        private final Runnable task;
        private final AtomicBoolean cancelled = new AtomicBoolean();

        Registration(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (!cancelled.get()) task.run();
        }
    }
}
