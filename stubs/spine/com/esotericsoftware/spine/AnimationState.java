// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayDeque;

/**
 * Plays animations on numbered tracks. Each track has a current entry, entries queued after it
 * and, during a crossfade ({@link AnimationStateData#setDefaultMix}), the entry it fades from.
 * {@link #update(float)} advances the tracks, starts queued entries and fires the listeners;
 * {@link #apply(Skeleton)} poses a skeleton. Listener calls run after the state has changed, so a
 * listener may set animations itself.
 */
public class AnimationState {
    private final AnimationStateData data;
    private final Array<TrackEntry> tracks = new Array<>();
    private final Array<AnimationStateListener> listeners = new Array<>();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean draining;

    public AnimationState(AnimationStateData data) {
        if (data == null) throw new IllegalArgumentException("data cannot be null.");
        this.data = data;
    }

    public void addListener(AnimationStateListener listener) {
        listeners.add(listener);
    }

    /** @throws IllegalArgumentException if the skeleton has no such animation */
    public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        return setAnimation(trackIndex, find(animationName), loop);
    }

    /** Replaces the track's current entry and drops its queued ones; the new entry starts now. */
    public TrackEntry setAnimation(int trackIndex, Animation animation, boolean loop) {
        if (animation == null) throw new IllegalArgumentException("animation cannot be null.");
        TrackEntry entry = new TrackEntry(animation, loop);
        TrackEntry current = getTrack(trackIndex);
        if (current != null) {
            current.next = null;
            replace(current, entry);
        }
        setCurrent(trackIndex, entry);
        drain();
        return entry;
    }

    /**
     * Queues an animation after the last entry of the track. With {@code delay > 0} it starts that
     * many seconds of track time after the previous entry started; otherwise when the previous
     * entry reaches its duration plus {@code delay}, less the crossfade. On an empty track it
     * becomes current and waits {@code delay} seconds.
     */
    public TrackEntry addAnimation(int trackIndex, String animationName, boolean loop, float delay) {
        Animation animation = find(animationName);
        TrackEntry entry = new TrackEntry(animation, loop);
        TrackEntry last = getTrack(trackIndex);
        if (last == null) {
            entry.delay = Math.max(0, delay);
            setCurrent(trackIndex, entry);
        } else {
            while (last.next != null) last = last.next;
            entry.startAt = delay > 0 ? delay
                    : Math.max(0, last.animation.duration + delay - data.getMix(last.animation, animation));
            last.next = entry;
        }
        drain();
        return entry;
    }

    /** The track's current entry, or {@code null}. */
    public TrackEntry getTrack(int trackIndex) {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    /** Ends every entry of every track. */
    public void clearTracks() {
        for (TrackEntry entry : tracks) {
            if (entry == null) continue;
            if (entry.mixingFrom != null) end(entry.mixingFrom);
            end(entry);
        }
        tracks.clear();
        drain();
    }

    /**
     * Advances every track by {@code delta} seconds times the entry's time scale, firing event
     * keys passed over, {@code complete} at the end of the animation (each loop for a looping
     * one) and starting queued entries when their time comes.
     */
    public void update(float delta) {
        for (int i = 0; i < tracks.size; i++) {
            TrackEntry entry = tracks.get(i);
            if (entry == null) continue;
            float step = delta * entry.timeScale;
            if (entry.delay > 0) {
                entry.delay -= step;
                if (entry.delay > 0) continue;
                step = -entry.delay;
                entry.delay = 0;
            }
            advance(entry, step);
            TrackEntry from = entry.mixingFrom;
            if (from != null) {
                advance(from, delta * from.timeScale);
                entry.mixTime += delta;
                if (entry.mixTime >= entry.mixDuration) {
                    entry.mixingFrom = null;
                    end(from);
                }
            }
            while (entry.next != null && entry.trackTime >= entry.next.startAt) {
                TrackEntry next = entry.next;
                // Time past the start point, in seconds, carries over into the next entry.
                float over = entry.timeScale == 0 ? 0 : (entry.trackTime - next.startAt) / entry.timeScale;
                // Entries queued after it stay queued after it.
                entry.next = null;
                replace(entry, next);
                setCurrent(i, next);
                advance(next, over * next.timeScale);
                entry = next;
            }
        }
        drain();
    }

    /** Poses the skeleton from every track; a crossfade blends the new entry over the old one. */
    public void apply(Skeleton skeleton) {
        for (TrackEntry entry : tracks) {
            if (entry == null || entry.delay > 0) continue;
            float alpha = 1;
            if (entry.mixingFrom != null) {
                entry.mixingFrom.animation.apply(skeleton, entry.mixingFrom.animationTime(), 1);
                alpha = entry.mixDuration > 0 ? Math.min(1, entry.mixTime / entry.mixDuration) : 1;
            }
            entry.animation.apply(skeleton, entry.animationTime(), alpha);
        }
        drain();
    }

    private Animation find(String name) {
        Animation animation = data.skeletonData.findAnimation(name);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + name);
        return animation;
    }

    /** The old entry fades out under the new one, or ends now without a crossfade. */
    private void replace(TrackEntry from, TrackEntry to) {
        if (from.mixingFrom != null) {
            end(from.mixingFrom);
            from.mixingFrom = null;
        }
        float mix = data.getMix(from.animation, to.animation);
        if (mix > 0) {
            to.mixingFrom = from;
            to.mixDuration = mix;
        } else {
            end(from);
        }
    }

    private void setCurrent(int trackIndex, TrackEntry entry) {
        while (tracks.size <= trackIndex) tracks.add(null);
        tracks.set(trackIndex, entry);
        pending.add(() -> {
            for (int i = 0; i < listeners.size; i++) listeners.get(i).start(entry);
        });
    }

    /** Moves the entry's time on, queuing its events in the passed span and its completions. */
    private void advance(TrackEntry entry, float step) {
        float before = entry.trackTime, after = before + step;
        entry.trackTime = after;
        float duration = entry.animation.duration;
        if (!entry.loop || duration <= 0) {
            events(entry, before, Math.min(after, duration + 1e-6f));
            if (!entry.completed && after >= duration) {
                entry.completed = true;
                complete(entry);
            }
            return;
        }
        // A looping entry passes over one or more loops: events of each, keys at its end included
        // when it ends, then its completion.
        int first = (int) (before / duration), last = (int) (after / duration);
        for (int loop = first; loop <= last; loop++) {
            float start = loop * duration;
            if (loop == last) {
                events(entry, Math.max(before, start) - start, after - start);
                break;
            }
            events(entry, Math.max(before, start) - start, duration + 1e-6f);
            complete(entry);
        }
    }

    /** Queues the entry's event keys at times in [from, to). */
    private void events(TrackEntry entry, float from, float to) {
        if (to <= from) return;
        for (Animation.Timeline timeline : entry.animation.timelines) {
            if (!(timeline instanceof Animation.EventTimeline events)) continue;
            for (Event event : events.events) {
                if (event.getTime() < from || event.getTime() >= to) continue;
                pending.add(() -> {
                    for (int i = 0; i < listeners.size; i++) listeners.get(i).event(entry, event);
                });
            }
        }
    }

    private void complete(TrackEntry entry) {
        pending.add(() -> {
            for (int i = 0; i < listeners.size; i++) listeners.get(i).complete(entry);
        });
    }

    private void end(TrackEntry entry) {
        pending.add(() -> {
            for (int i = 0; i < listeners.size; i++) listeners.get(i).end(entry);
        });
    }

    /** Runs the queued listener calls, unless a listener call is already running them. */
    private void drain() {
        if (draining) return;
        draining = true;
        try {
            for (Runnable call = pending.poll(); call != null; call = pending.poll()) call.run();
        } finally {
            draining = false;
        }
    }

    /** One animation played on a track. */
    public static class TrackEntry {
        final Animation animation;
        final boolean loop;
        float trackTime, timeScale = 1, delay;
        /** Track time of the previous entry at which this queued entry starts. */
        float startAt;
        float mixTime, mixDuration;
        TrackEntry mixingFrom, next;
        boolean completed;

        TrackEntry(Animation animation, boolean loop) {
            this.animation = animation;
            this.loop = loop;
        }

        /** Time into the animation: track time wrapped for a loop, held at the end otherwise. */
        float animationTime() {
            float duration = animation.duration;
            if (loop) return duration > 0 ? trackTime % duration : 0;
            return Math.min(trackTime, duration);
        }

        public Animation getAnimation() {
            return animation;
        }

        /** Seconds played, scaled by the time scale. */
        public float getTrackTime() {
            return trackTime;
        }

        /** Moving back before the end lets the entry complete again. */
        public void setTrackTime(float trackTime) {
            this.trackTime = trackTime;
            if (trackTime < animation.duration) completed = false;
        }

        public float getTimeScale() {
            return timeScale;
        }

        public void setTimeScale(float timeScale) {
            this.timeScale = timeScale;
        }

        @Override
        public String toString() {
            return animation.name;
        }
    }

    /** What an {@link AnimationState} reports; every method does nothing unless overridden. */
    public interface AnimationStateListener {
        /** The entry became the track's current entry. */
        default void start(TrackEntry entry) {
        }

        /** The entry reached the end of its animation (every loop, for a looping one). */
        default void complete(TrackEntry entry) {
        }

        /** The entry will not be applied any more: replaced after its crossfade, or cleared. */
        default void end(TrackEntry entry) {
        }

        /** The entry passed an event key. */
        default void event(TrackEntry entry, Event event) {
        }
    }
}
