/*
 * Loads texture atlases into a shared cache as they become ready, creating at most one per step.
 * It also tracks how many requested paths are still waited on. start builds the queue, step is
 * then called repeatedly, and done, total and remaining report progress. limitReached marks the
 * paths still queued so the next start does not wait on them.
 */
package ru.mibevex.ft.adapters.ui.scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Очередь ожидания атласов: за один шаг создаётся не больше одного готового атласа.
 */
final class AtlasWaitList<A> {
    interface Host<A> {
        boolean ready(String path);

        A load(String path);

        void dispose(A atlas);

        boolean isEmpty(A atlas);

        A empty();

        void error(String message);
    }


    private final List<String> pending = new ArrayList<>();
    private final Set<String> holding = new HashSet<>();
    private final Set<String> broken = new HashSet<>();
    private final Set<String> late = new HashSet<>();
    private final Map<String, A> cache;
    private final Host<A> host;
    private int total;

    AtlasWaitList(Map<String, A> cache, Host<A> host) {
        this.cache = cache;
        this.host = host;
    }

    void start(List<String> paths) {
        pending.clear();
        holding.clear();
        for (var path : paths) {
            // Paths that failed to load before, or whose cached atlas is non-empty, are skipped.
            if (broken.contains(path) || filled(path)) continue;
            pending.add(path);
            if (!late.contains(path)) holding.add(path);
        }
        // total counts only held paths. With a, b and c where b is late, total is 2 and done()
        // counts up to 2.
        total = holding.size();
    }

    boolean waiting() {
        return !holding.isEmpty();
    }

    int done() {
        return total - holding.size();
    }

    int total() {
        return total;
    }

    int remaining() {
        return holding.size();
    }

    /**
     * Пути, оставшиеся в очереди, при следующем старте уже не удерживают ожидание.
     */
    void limitReached() {
        late.addAll(pending);
    }

    void step() {
        var created = false;
        for (var i = 0; i < pending.size(); ) {
            var path = pending.get(i);
            if (filled(path)) {
                drop(i, path);
                continue;
            }
            // After one atlas is created in this step, later ready paths stay queued, while paths
            // filled elsewhere are still dropped.
            if (!host.ready(path) || created) {
                ++i;
                continue;
            }
            created = true;
            // The path is dropped before loading, so a failed load also stops being waited on.
            drop(i, path);
            create(path);
        }
    }

    private void drop(int index, String path) {
        pending.remove(index);
        holding.remove(path);
        late.remove(path);
    }

    private void create(String path) {
        var previous = cache.get(path);
        A atlas;
        try {
            atlas = host.load(path);
        }
        catch (RuntimeException failure) {
            host.error("атлас " + path + " не прочитан: " + failure.getMessage());
            broken.add(path);
            // The empty placeholder is stored only if nothing was cached, so an earlier atlas
            // survives a failed reload.
            if (previous == null) cache.put(path, host.empty());
            return;
        }
        cache.put(path, atlas);
        // The old atlas is disposed only after the new one is in the cache.
        if (previous != null) host.dispose(previous);
    }

    private boolean filled(String path) {
        var cached = cache.get(path);
        return cached != null && !host.isEmpty(cached);
    }
}
