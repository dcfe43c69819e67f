/*
 * Chooses and times the clip each scene actor plays. advance builds one shared time. select maps
 * the actor's pose to a looping base clip, adds one-shot attack and hurt clips triggered by the
 * events actor's strike and hit counters, and passes them with that time to the actor's own
 * AnimationPriorityClock. retain and clear drop per-actor state.
 */
package ru.mibevex.ft.adapters.ui.scene;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.SceneActor;
import ru.mibevex.ft.domain.service.AnimationPriorityClock;

final class ActorAnimationClock {
    final static class Playback {
        final AnimationPriorityClock<AvatarAction> clock = new AnimationPriorityClock<>();
        final Map<AvatarAction, AnimationPriorityClock.Clip<AvatarAction>> clips = new IdentityHashMap<>();
        final AvatarConfig config;
        final MapAvatarPose.Kind overrideMode;

        Playback(AvatarConfig config, MapAvatarPose.Kind overrideMode) {
            this.config = config;
            this.overrideMode = overrideMode;
        }

        AvatarAction action() {
            return clock.clip().value;
        }

        float elapsed() {
            return clock.elapsed();
        }

        /**
         * True when the current action is any of the flight actions the config gives for pets 0 to
         * 2, with either flag value.
         */
        boolean flying() {
            for (int pet = 0; pet < 3; ++pet) {
                if (action() == config.flight(pet, false) || action() == config.flight(pet, true)) return true;
            }
            return false;
        }

        AnimationPriorityClock.Clip<AvatarAction> clip(AvatarAction action, AnimationPriorityClock.Priority priority, boolean loop) {
            // Actions that are not usable get no clip, and neither do actions whose duration is
            // not positive, including NaN.
            if (!MapAvatarPose.usable(action) || !(action.durationSeconds() > 0)) return null;
            var clip = clips.get(action);
            // A cached clip is rebuilt when the requested priority or loop flag differs from the
            // one it was made with.
            if (clip == null || clip.priority != priority || clip.loop != loop) {
                clip = new AnimationPriorityClock.Clip<>(action, priority, action.durationSeconds(), loop);
                clips.put(action, clip);
            }
            return clip;
        }
    }

    private double time;
    /**
     * Identity-ключ: актёры с одинаковыми полями не делят анимацию.
     */
    private final Map<SceneActor, Playback> actors = new IdentityHashMap<>();

    void advance(float delta) {
        // Zero, negative, infinite and NaN deltas leave time unchanged.
        if (delta > 0 && !Float.isInfinite(delta)) time += delta;
    }

    Playback select(
            SceneActor actor,
            SceneActor events,
            AvatarConfig config,
            MapAvatarPose.Kind pose,
            Predicate<String> spine
    ) {
        var mode = pose == MapAvatarPose.Kind.AFK || pose == MapAvatarPose.Kind.CAR
                || pose == MapAvatarPose.Kind.FLIGHT ? pose : null;
        var cached = actors.get(actor);
        // Config is compared by identity. A different config or override mode (AFK, CAR or FLIGHT,
        // else null) discards the playback, so its clock restarts.
        if (cached != null && (cached.config != config || cached.overrideMode != mode)) {
            actors.remove(actor);
            cached = null;
        }
        AvatarAction primary;
        var patrol = pose == MapAvatarPose.Kind.COMBAT;
        if (patrol) primary = config.warIdle();
        else primary = MapAvatarPose.action(actor, config, pose);
        if (!MapAvatarPose.usable(primary)) primary = MapAvatarPose.fallback(actor, config, pose);
        if (!MapAvatarPose.usable(primary)) primary = config.idle();
        // A new playback is created only if the primary, attack or hurt path passes the spine
        // predicate. Otherwise no state is kept and null is returned.
        if (cached == null && !spine.test(primary.path()) && !spine.test(
            config.attack().path()
        ) && !spine.test(config.hurt().path())) return null;
        if (cached == null) {
            cached = new Playback(config, mode);
            actors.put(actor, cached);
        }
        // Because && binds tighter than ||, WALK covers RUN, and FLIGHT only while the actor is
        // running. REPEAT uses ATTACK, and any other pose uses IDLE.
        var priority = pose == MapAvatarPose.Kind.REPEAT
                ? AnimationPriorityClock.Priority.ATTACK
                : pose == MapAvatarPose.Kind.RUN || pose == MapAvatarPose.Kind.FLIGHT && actor.running()
                        ? AnimationPriorityClock.Priority.WALK
                        : AnimationPriorityClock.Priority.IDLE;
        var override = pose == MapAvatarPose.Kind.AFK
                || pose == MapAvatarPose.Kind.CAR
                || pose == MapAvatarPose.Kind.FLIGHT;
        // Strike and hit counters come from events, not actor. The attack clip is skipped for
        // override poses, for REPEAT (whose base clip already has attack priority) and when events
        // is not striking. The hurt clip is skipped for override poses.
        cached.clock.update(
                time, cached.clip(primary, priority, true), events.strikes(),
                override || pose == MapAvatarPose.Kind.REPEAT || !events.striking()
                        ? null : cached.clip(
                    config.attack(),
                    AnimationPriorityClock.Priority.ATTACK,
                    false
                ), events.hits(),
                override ? null : cached.clip(config.hurt(), AnimationPriorityClock.Priority.HURT, false)
        );
        // A Playback is returned only if its clock has a current clip at this point.
        return cached.clock.clip() == null ? null : cached;
    }

    void retain(Collection<? extends SceneActor> visible) {
        actors.keySet().retainAll(visible);
    }

    void clear() {
        actors.clear();
        time = 0;
    }
}
