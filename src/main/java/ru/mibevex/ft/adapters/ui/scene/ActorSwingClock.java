/*
 * Measures, per actor and by identity, the time since that actor's strike counter last changed.
 * retain and clear drop the entries.
 */
package ru.mibevex.ft.adapters.ui.scene;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import ru.mibevex.ft.domain.entity.SceneActor;

/**
 * Время от начала последнего удара каждого актёра. Новый удар распознаётся по смене
 * счётчика ударов.
 */
final class ActorSwingClock {
    private final Map<SceneActor, Swing> swings = new IdentityHashMap<>();

    float elapsed(SceneActor actor, float now) {
        var swing = swings.get(actor);
        // The first call for an actor starts its swing at now, so it returns 0.
        if (swing == null) {
            swing = new Swing(actor.strikes(), now);
            swings.put(actor, swing);
        }
        else if (swing.serial != actor.strikes()) {
            swing.serial = actor.strikes();
            swing.startedAt = now;
        }
        return now - swing.startedAt;
    }

    void retain(Collection<? extends SceneActor> actors) {
        swings.keySet().retainAll(actors);
    }

    void clear() {
        swings.clear();
    }

    private final static class Swing {
        int serial;
        float startedAt;

        Swing(int serial, float startedAt) {
            this.serial = serial;
            this.startedAt = startedAt;
        }
    }
}
