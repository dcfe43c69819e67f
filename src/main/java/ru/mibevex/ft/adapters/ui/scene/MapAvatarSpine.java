/*
 * Keeps one Spine pose per avatar action path for the scene, building it lazily through a
 * Resources implementation and spacing out failed attempts with AssetRetry. The scene checks
 * supports and ready, then pose() fetches or builds the Pose and positions it for the actor's
 * frame and map coordinates. draw() renders that pose, switching to a polygon or two-color batch
 * when the effect needs clipping or two-color tinting, and restores the scene batch's state
 * afterwards. Poses, extra batches and shaders are owned here and released together by dispose.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.AssetRetry;
import ru.mibevex.ft.adapters.ui.spine.PreciseTextureShaders;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.SceneActor;

/**
 * Owns scene-side Spine resources for live avatars: loaded poses, batches and shaders.
 */
final class MapAvatarSpine {
    /** Per-scene playback: skeleton, animation state and the bounds used for hit tests. */
    static final class Pose {
        /**
         * Each slot's blend mode as built, captured at construction; draw makes the shared
         * SlotData additive for the highlight pass and restores it from this array.
         */
        private final BlendMode[] blendModes;
        final SpineEffect effect;
        private final AnimationState state;
        final Skeleton skeleton;
        private final Vector2 offset = new Vector2();
        private final Vector2 size = new Vector2();
        private final FloatArray vertices = new FloatArray();
        /**
         * Scaled map height from the last prepare, which covers needs to flip top-down screen Y
         * into the skeleton's bottom-up Y.
         */
        private int mapHeight;

        Pose(final SpineEffect effect) {
            this.effect = effect;
            skeleton = new Skeleton(effect.data);
            state = new AnimationState(effect.stateData);
            // Track 0 loops the effect's animation, but prepare sets its time directly for each
            // frame rather than advancing it by deltas.
            state.setAnimation(0, effect.animation, true);
            blendModes = new BlendMode[effect.data.getSlots().size];
            for (int index = 0; index < blendModes.length; index++) {
                blendModes[index] = effect.data.getSlots().get(index).getBlendMode();
            }
        }

        void prepare(
                final SceneActor actor,
                final AvatarAction action,
                final float frame,
                final int height,
                final float scale
        ) {
            mapHeight = height;
            // A Pose is shared by every actor using the same path, so resetting to the setup pose
            // drops values left over from the previous prepare.
            skeleton.setupPose();
            // Frame index to seconds: frame 3 with frameTime 100 and fps 30 gives 3000 / 3000 = 1
            // second; the max keeps a zero frameTime from dividing by zero.
            state.getTrack(0).setTrackTime(1000F * frame / (Math.max(1, action.frameTime()) * effect.fps));
            state.apply(skeleton);
            // A negative X scale mirrors the skeleton for actors facing left.
            skeleton.setScale(actor.facingLeft() ? -1F : 1F, 1F);
            // Actor Y counts down from the map top, so it is subtracted from the height to get
            // Spine's bottom-up Y.
            skeleton.setPosition(MapScale.pixel(actor.x(), scale), height - MapScale.pixel(actor.y(), scale));
            skeleton.updateWorldTransform(Physics.none);
            // Bounds are taken after the world transform so covers tests this frame's position.
            skeleton.getBounds(offset, size, vertices);
        }

        /**
         * Inclusive box test against the last bounds; with mapHeight 600, screenY 100 becomes y
         * 500 before comparing.
         */
        boolean covers(final int screenX, final int screenY) {
            final float y = mapHeight - screenY;
            return screenX >= offset.x
                    && screenX <= offset.x + size.x
                    && y >= offset.y
                    && y <= offset.y + size.y;
        }
    }

    /** Read model constructs Spine resources; scene decides when a ready actor may load them. */
    interface Resources {
        boolean ready(String path);

        SpineEffect load(String path);

        void reset(String path);

        void clear();
    }

    /**
     * Keeps one SpineEffect.Loader per path between ready and load calls, so whatever a loader
     * keeps persists across frames; reset and clear discard loaders.
     */
    private static final class LazyResources implements Resources {
        private final AssetSource source;
        private final Map<String, SpineEffect.Loader> pending = new HashMap<>();

        LazyResources(final AssetSource source) {
            this.source = source;
        }

        private SpineEffect.Loader loader(final String path) {
            var loader = pending.get(path);
            if (loader == null) {
                loader = new SpineEffect.Loader(source);
                pending.put(path, loader);
            }
            return loader;
        }

        @Override
        public boolean ready(final String path) {
            return loader(path).ready(path);
        }

        @Override
        public SpineEffect load(final String path) {
            return loader(path).load(path);
        }

        @Override
        public void reset(final String path) {
            pending.remove(path);
        }

        @Override
        public void clear() {
            pending.clear();
        }
    }

    /**
     * Built poses by action path; entries leave only through dispose.
     */
    private final Map<String, Pose> loaded = new HashMap<>();
    private final Set<String> paths;
    private final AssetRetry retries = new AssetRetry();
    private final Resources resources;
    private final SkeletonRenderer renderer = new SkeletonRenderer();
    private final PreciseTextureShaders preciseShaders = new PreciseTextureShaders();
    /** Created lazily, only for effects that use clipping. */
    private PolygonSpriteBatch polygons;

    /** Created lazily, only for effects that use two-color tinting. */
    private TwoColorPolygonBatch twoColor;

    MapAvatarSpine(final AssetSource source) {
        this(SpineEffect.index(), new LazyResources(source));
    }

    MapAvatarSpine(final Set<String> paths, final Resources resources) {
        this.paths = paths;
        this.resources = resources;
        // Tells the renderer the textures use non-premultiplied alpha.
        renderer.setPremultipliedAlpha(false);
    }

    boolean supports(final String path) {
        return paths.contains(path);
    }

    boolean ready(final String path) {
        // A path with a built pose counts as ready without consulting the resources.
        return loaded.containsKey(path) || resources.ready(path);
    }

    /**
     * Builds a scene pose from an effect whose resources are ready; failures are retried later.
     */
    Pose loadReady(final String path, final long now) {
        var loadedPose = loaded.get(path);
        if (loadedPose != null) {
            return loadedPose;
        }
        // Returns null until the resources are ready, or while AssetRetry.begin returns false for
        // this path at this time.
        if (!ready(path) || !retries.begin(path, now)) {
            return null;
        }
        try {
            final var effect = resources.load(path);
            // An empty effect is disposed and falls through to the failure bookkeeping below.
            if (effect.isEmpty()) {
                effect.dispose();
            } else {
                // If building the Pose throws, the effect is disposed first and the exception
                // rethrown so the outer catch logs it and records the failure.
                try {
                    loadedPose = new Pose(effect);
                } catch (final RuntimeException broken) {
                    effect.dispose();
                    throw broken;
                }
                loaded.put(path, loadedPose);
                // The loader is no longer needed once the pose lives in loaded.
                resources.reset(path);
                retries.succeeded(path);
                return loadedPose;
            }
        } catch (final RuntimeException broken) {
            // Gdx.app is null when no libGDX application is running, so logging is skipped then.
            if (Gdx.app != null) {
                Gdx.app.error("avatar", "Не прочитался живой аватар " + path + ": " + broken.getMessage());
            }
        }
        // Reached for empty effects and for exceptions; dropping the loader makes the next attempt
        // start fresh.
        resources.reset(path);
        retries.failed(path, now);
        return null;
    }

    Pose pose(
            final SceneActor actor,
            final AvatarAction action,
            final float frame,
            final int height,
            final float scale,
            final boolean canLoad,
            final long now
    ) {
        // With canLoad false only poses built earlier are used.
        var loadedPose = loaded.get(action.path());
        if (loadedPose == null && canLoad) {
            loadedPose = loadReady(action.path(), now);
        }
        if (loadedPose == null) {
            return null;
        }
        // The shared pose now reflects this actor only until the next pose() call for the same
        // path, so it must be drawn before then.
        loadedPose.prepare(actor, action, frame, height, scale);
        return loadedPose;
    }

    void draw(final SpriteBatch scene, final Pose pose, final boolean highlighted, final float grayKeep) {
        final var skeleton = pose.skeleton;
        // The skeleton takes the batch tint, which also undoes the highlight alpha change from a
        // previous draw.
        skeleton.getColor().set(scene.getColor());
        // The renderer changes blending per slot, so the scene's blend functions are saved here
        // and reapplied in the finally block.
        final int src = scene.getBlendSrcFunc();
        final int dst = scene.getBlendDstFunc();
        final int srcAlpha = scene.getBlendSrcFuncAlpha();
        final int dstAlpha = scene.getBlendDstFuncAlpha();
        Batch target = scene;
        // The plain sprite batch cannot clip or two-color tint, so it is ended and another batch
        // used; two-color wins when both flags are set.
        if (pose.effect.clipping || pose.effect.twoColor) {
            scene.end();
            if (pose.effect.twoColor) {
                if (twoColor == null) {
                    twoColor = new TwoColorPolygonBatch();
                }
                twoColor.setProjectionMatrix(scene.getProjectionMatrix());
                twoColor.setTransformMatrix(scene.getTransformMatrix());
                target = twoColor;
            } else {
                if (polygons == null) {
                    polygons = new PolygonSpriteBatch();
                }
                polygons.setProjectionMatrix(scene.getProjectionMatrix());
                polygons.setTransformMatrix(scene.getTransformMatrix());
                // Only the polygon batch inherits the scene shader; the two-color batch keeps its
                // own.
                polygons.setShader(scene.getShader());
                target = polygons;
            }
        }
        final ShaderProgram originalShader = target.getShader();
        // Effects marked nearest swap in a shader picked by PreciseTextureShaders for the batch's
        // current one.
        final ShaderProgram precise = pose.effect.nearest
                ? preciseShaders.choose(originalShader)
                : originalShader;
        if (precise != originalShader) {
            target.setShader(precise);
        }
        if (target != scene) {
            target.begin();
        }
        // The uniform is set after begin, when the program is bound; u_keep passes grayKeep only
        // if the chosen shader declares it.
        if (precise != originalShader && precise.hasUniform("u_keep")) {
            precise.setUniformf("u_keep", grayKeep);
        }
        try {
            drawSkeleton(target, skeleton);
            // The highlight is a second pass at 80% alpha with every slot additive.
            if (highlighted) {
                skeleton.getColor().a *= 0.8F;
                for (int index = 0; index < pose.blendModes.length; index++) {
                    // Blend modes live on the effect's SlotData, shared by all actors of this
                    // path, hence the restore below.
                    pose.effect.data.getSlots().get(index).setBlendMode(BlendMode.additive);
                }
                drawSkeleton(target, skeleton);
            }
        } finally {
            // Cleanup runs even if rendering throws: slot blend modes, then end the extra batch,
            // restore its shader, resume the scene batch, and reapply its blending.
            for (int index = 0; index < pose.blendModes.length; index++) {
                final SlotData slot = pose.effect.data.getSlots().get(index);
                slot.setBlendMode(pose.blendModes[index]);
            }
            if (target != scene) {
                target.end();
            }
            if (precise != originalShader) {
                target.setShader(originalShader);
            }
            if (target != scene) {
                scene.begin();
            }
            scene.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
        }
    }

    private void drawSkeleton(final Batch batch, final Skeleton skeleton) {
        // Each renderer.draw overload is chosen by static type, so the most specific batch class
        // is tested first.
        if (batch instanceof TwoColorPolygonBatch) {
            renderer.draw((TwoColorPolygonBatch) batch, skeleton);
        } else if (batch instanceof final PolygonSpriteBatch polygon) {
            renderer.draw(polygon, skeleton);
        } else {
            renderer.draw(batch, skeleton);
        }
    }

    /**
     * Nulling the batches lets a later draw recreate them.
     */
    void dispose() {
        for (final var pose : loaded.values()) {
            pose.effect.dispose();
        }
        loaded.clear();
        resources.clear();
        retries.clear();
        if (polygons != null) {
            polygons.dispose();
        }
        if (twoColor != null) {
            twoColor.dispose();
        }
        preciseShaders.dispose();
        polygons = null;
        twoColor = null;
    }
}
