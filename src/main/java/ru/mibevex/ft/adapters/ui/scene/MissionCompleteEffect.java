package ru.mibevex.ft.adapters.ui.scene;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.event.MissionCompleted;

/**
 * Reward celebration played on completing a mission: a burst effect plays while the
 * experience and silver rewards rise as staggered floating numbers.
 */
public final class MissionCompleteEffect {

    /** The celebration burst in the effect config. */
    public static final int BURST_EFFECT = 5;

    /** How long a number rises. */
    private static final float RISE_SECONDS = 0.5f;
    /** How long a number fades out after rising. */
    private static final float FADE_SECONDS = 0.3f;
    /** Pixels a number travels upward. */
    private static final float RISE_PIXELS = 80f;
    /** Delay between the spawning of consecutive reward numbers. */
    private static final float STEP_SECONDS = 0.6f;
    /** Pixels below the top of the avatar where the numbers spawn. */
    private static final int HEAD_OFFSET = 15;

    private final GameDataRepository gameData;
    private final MapRepository maps;

    /** Numbers waiting for their turn to spawn (staggered per {@link #STEP_SECONDS}). */
    private final List<Number> pending = new ArrayList<>();
    /** Numbers currently rising; finished ones are removed. */
    private final List<Number> live = new ArrayList<>();

    private float burstDuration;
    /** Negative while the burst is not playing. */
    private float burstElapsed = -1;
    /** Seconds until the next queued number may spawn. */
    private float untilNext;

    public MissionCompleteEffect(GameDataRepository gameData, MapRepository maps, EventBus bus) {
        this.gameData = gameData;
        this.maps = maps;
        bus.subscribe(MissionCompleted.class, e -> onCompleted(e.missionId()));
    }

    private void onCompleted(int missionId) {
        // Mission id 0 gets no burst, but its reward numbers are still queued if the mission info
        // exists.
        if (missionId != 0) {
            startBurst();
        }
        MissionInfo info = gameData.mission(missionId);
        MapActor self = maps.self();
        if (info == null || self == null) {
            return;
        }
        // When the avatar height is unknown, this is 0 - 15 = -15.
        int headOffset = avatarHeight(self) - HEAD_OFFSET;
        if (info.exp() != 0) {
            pending.add(new Number("Опыт +" + info.exp(), self.x(), self.y(), headOffset));
        }
        if (info.silver() != 0) {
            pending.add(new Number("Серебро +" + info.silver(), self.x(), self.y(), headOffset));
        }
        // The first number appears at once. untilNext grows by STEP_SECONDS, so the next one waits
        // 0.6 s.
        release();
    }

    private void startBurst() {
        EffectConfig effect = gameData.effect(BURST_EFFECT);
        if (effect == null || effect.path().isEmpty() || effect.frameCount() <= 0) {
            return;
        }
        // frameTime is in milliseconds. For example, 12 frames at 50 ms give 0.6 s.
        burstDuration = effect.frameCount() * effect.frameTime() / 1000f;
        burstElapsed = 0;
    }

    /** The avatar's configured height, or 0 when it is unknown. */
    private int avatarHeight(MapActor actor) {
        AvatarConfig info = gameData.avatar(actor.avatarId());
        return info == null ? 0 : info.height();
    }

    /** Advances both the burst and every rising number. */
    public void update(float deltaSeconds) {
        if (burstElapsed >= 0) {
            burstElapsed += deltaSeconds;
            // A zero-length burst ends on the first update.
            if (burstElapsed >= burstDuration) {
                burstElapsed = -1;
            }
        }
        // The loop walks backwards so that removing an entry does not skip the next one.
        for (int index = live.size() - 1; index >= 0; index--) {
            Number number = live.get(index);
            number.elapsed += deltaSeconds;
            if (number.done()) {
                live.remove(index);
            }
        }
        // With nothing queued, untilNext resets so the next completion starts from a clean 0.
        if (pending.isEmpty()) {
            untilNext = 0;
            return;
        }
        untilNext -= deltaSeconds;
        // A long frame can release several numbers at once. Each release adds 0.6 s, until
        // untilNext turns positive.
        while (!pending.isEmpty() && untilNext <= 0) {
            release();
        }
    }

    private void release() {
        if (pending.isEmpty()) {
            return;
        }
        live.add(pending.remove(0));
        untilNext += STEP_SECONDS;
    }

    /** Whether the burst is currently playing. */
    public boolean burstVisible() {
        return burstElapsed >= 0;
    }

    /** How far through the burst animation playback is, in seconds. */
    public float burstElapsed() {
        // Returns 0 instead of -1 while the burst is not playing.
        return Math.max(burstElapsed, 0);
    }

    /** Numbers currently floating, oldest first. */
    public List<Number> numbers() {
        // Returns the live list itself, not a copy. It changes on every update.
        return live;
    }

    /** One floating reward line anchored to a moving avatar. */
    public static final class Number {
        private final String text;
        private final int x;
        private final int anchorY;
        private final int headOffset;
        /** The starting top of the number. */
        private final int top;
        private float elapsed;

        private Number(String text, int x, int anchorY, int headOffset) {
            this.text = text;
            this.x = x;
            this.anchorY = anchorY;
            this.headOffset = headOffset;
            // For example, anchorY 600 and headOffset 145 give top 455.
            this.top = anchorY - headOffset;
        }

        public String text() {
            return text;
        }

        public int x() {
            return x;
        }

        public int top() {
            return top;
        }

        public int anchorY() {
            return anchorY;
        }

        public int headOffset() {
            return headOffset;
        }

        /** Decelerating rise above the top point (quintic ease-out). */
        public float rise() {
            // At half the rise time, 1 - 0.5^5 = 0.96875, so the number has risen 77.5 of its 80
            // pixels.
            float t = Math.min(elapsed / RISE_SECONDS, 1f);
            float remaining = 1f - t;
            float eased = 1f - remaining * remaining * remaining * remaining * remaining;
            return eased * RISE_PIXELS;
        }

        /** Opaque while rising over {@link #RISE_SECONDS}, then fades to nought over {@link #FADE_SECONDS}. */
        public float alpha() {
            if (elapsed <= RISE_SECONDS) {
                return 1f;
            }

            // At elapsed 0.65 s, alpha = 1 - 0.15 / 0.3 = 0.5.
            return Math.max(0f, 1f - (elapsed - RISE_SECONDS) / FADE_SECONDS);
        }

        /** Finished once it has spent its rise and fade intervals. */
        private boolean done() {
            return elapsed >= RISE_SECONDS + FADE_SECONDS;
        }
    }
}
