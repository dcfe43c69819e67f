/*
 * Runs a scene2d stage whose viewport copies another viewport's screen bounds but divides its
 * world size by a UI scale. Its custom root wraps each registered actor in a frame that undoes or
 * caps that scale. An actor must be registered as fixed or fitted before it is added. The root
 * then moves it into a 1250x650 content group, and scales and centers that group. bindTo must run
 * after every change of the outer viewport or the scale, because it resizes the viewport and
 * relays every frame.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.IdentityHashMap;
import java.util.Map;

public final class UiFrameStage extends Stage {
    /**
     * Installed as the stage root, so every Stage.addActor call passes through its registration
     * check.
     */
    private final FrameRoot frameRoot = new FrameRoot();

    public UiFrameStage(Batch batch) {
        super(new ScreenViewport(), batch);
        setRoot(frameRoot);
    }

    /** Keeps a frame screen-space; actor x/y can then follow baseline coordinates. */
    public void registerFixedFrame(Actor actor) {
        frameRoot.registerFixedFrame(actor);
    }

    /**
     * Registration only takes effect on the next addActor of this actor; an actor already on the
     * stage is not rewrapped by this call.
     */
    public void registerFittedFrame(Actor actor) {
        frameRoot.registerFittedFrame(actor);
    }

    public void unregisterFrame(Actor actor) {
        frameRoot.unregisterFrame(actor);
    }

    /**
     * Example: an outer 1250x650 world with uiScale 2 gives a 625x325 stage world, so unscaled
     * actors draw twice as large; every frame is then relaid for that size.
     */
    public void bindTo(Viewport originalFrame, float uiScale) {
        bindViewport(getViewport(), originalFrame, uiScale);
        frameRoot.layout(getViewport().getWorldWidth(), getViewport().getWorldHeight(), uiScale);
    }

    static void bindViewport(Viewport target, Viewport originalFrame, float uiScale) {
        // Screen bounds are copied unchanged and only world units change. The world size is
        // divided by the scale, so zero, negative, NaN and infinite scales are rejected first.
        requireScale(uiScale);
        target.setScreenBounds(
                originalFrame.getScreenX(),
                originalFrame.getScreenY(),
                originalFrame.getScreenWidth(),
                originalFrame.getScreenHeight()
        );
        target.setWorldSize(
                originalFrame.getWorldWidth() / uiScale,
                originalFrame.getWorldHeight() / uiScale
        );
        target.apply(true);
    }

    private static void requireScale(float scale) {
        if (!(scale > 0f) || Float.isInfinite(scale)) {
            throw new IllegalArgumentException("UI scale must be finite and positive");
        }
    }

    @Override
    public void dispose() {
        frameRoot.releaseRegistrations();
        super.dispose();
    }

    private enum FrameMode {
        FIXED,
        FITTED
    }

    static final class FrameRoot extends Group {
        /**
         * Keyed by actor identity. registered holds the requested mode, and frames caches each
         * actor's wrapper. A wrapper stays cached after it is detached, so the same actor reuses
         * it when added again.
         */
        private final Map<Actor, FrameMode> registered = new IdentityHashMap<>();
        private final Map<Actor, FrameGroup> frames = new IdentityHashMap<>();
        private float width = 1250f;
        private float height = 650f;
        private float scale = 1f;

        FrameRoot() {
            // With no transform, wrappers draw in stage coordinates, and the root itself never
            // takes hits, only its children do.
            setTransform(false);
            setTouchable(Touchable.childrenOnly);
        }

        void registerFixedFrame(Actor actor) {
            register(actor, FrameMode.FIXED);
        }

        void registerFittedFrame(Actor actor) {
            register(actor, FrameMode.FITTED);
        }

        void unregisterFrame(Actor actor) {
            registered.remove(actor);
            FrameGroup wrapper = frames.remove(actor);
            if (wrapper != null) wrapper.remove();
        }

        private void register(Actor actor, FrameMode mode) {
            if (actor == null) throw new IllegalArgumentException("frame actor is required");
            registered.put(actor, mode);
        }

        @Override
        public void addActor(Actor actor) {
            FrameMode mode = registered.get(actor);
            if (mode == null) {
                super.addActor(actor);
                return;
            }

            FrameGroup wrapper = frames.get(actor);
            if (wrapper == null) {
                wrapper = new FrameGroup(actor, mode);
                frames.put(actor, wrapper);
            }
            // A later registration with the other mode changes an existing wrapper's mode here.
            wrapper.mode = mode;
            // The actor is reset to the content origin, so its x/y are then read inside the
            // 1250x650 baseline; adding it to content takes it off its former parent.
            if (actor.getParent() != wrapper.content) {
                actor.setPosition(0f, 0f);
                wrapper.content.addActor(actor);
            }
            wrapper.layout(width, height, scale);
            // Re-adding a frame that is already attached only raises it to the top of the draw and
            // hit order.
            if (wrapper.getParent() == this) {
                wrapper.toFront();
            } else {
                super.addActor(wrapper);
            }
        }

        void layout(float width, float height, float scale) {
            requireScale(scale);
            this.width = width;
            this.height = height;
            this.scale = scale;
            for (FrameGroup wrapper : frames.values()) {
                wrapper.layout(width, height, scale);
            }
            removeEmptyFrames();
        }

        @Override
        public void act(float delta) {
            // Sweeps twice: before acting, to catch actors removed outside act, and after acting,
            // to catch removals made by actions during this act.
            removeEmptyFrames();
            super.act(delta);
            removeEmptyFrames();
        }

        private void removeEmptyFrames() {
            for (FrameGroup wrapper : frames.values()) {
                // A wrapper whose actor was removed or moved elsewhere is detached from the root
                // but kept in frames.
                if (wrapper.actor.getParent() != wrapper.content && wrapper.getParent() == this) {
                    wrapper.remove();
                }
            }
        }

        void releaseRegistrations() {
            registered.clear();
            frames.clear();
        }
    }

    private static final class FrameGroup extends Group {
        /**
         * Transform is on so the scale applies both to drawing and to the hit coordinates of the
         * wrapped actor.
         */
        final Group content = new Group();
        final Actor actor;
        FrameMode mode;

        FrameGroup(Actor actor, FrameMode mode) {
            this.actor = actor;
            this.mode = mode;
            setTransform(false);
            setTouchable(Touchable.childrenOnly);
            content.setSize(1250f, 650f);
            content.setTransform(true);
            content.setTouchable(Touchable.childrenOnly);
            addActor(content);
        }

        void layout(float width, float height, float uiScale) {
            // Example: uiScale 2 gives 0.5 in both modes. uiScale 0.5 gives 2 for FIXED but 1 for
            // FITTED, so a fitted frame only ever shrinks. On a 625x325 world at scale 0.5 the
            // content is 625x325 and lands at 0,0.
            float compensation = 1f / uiScale;
            float frameScale = mode == FrameMode.FIXED
                    ? compensation
                    : Math.min(1f, compensation);
            setBounds(0f, 0f, width, height);
            content.setScale(frameScale);
            content.setPosition(
                    (width - content.getWidth() * frameScale) * 0.5f,
                    (height - content.getHeight() * frameScale) * 0.5f
            );
        }

        @Override
        public boolean isVisible() {
            // Also hidden while its actor is out of content, which covers the gap before the next
            // sweep.
            return super.isVisible() && actor.getParent() == content && actor.isVisible();
        }

        @Override
        public Touchable getTouchable() {
            // A disabled actor makes the whole wrapper count as disabled, so touch lookup skips
            // it.
            return actor.getTouchable() == Touchable.disabled
                    ? Touchable.disabled
                    : super.getTouchable();
        }
    }
}
