/*
 * Plays one Spine animation from a single path as a looping map layer. act counts time and keeps
 * polling the loader until the skeleton is ready, then sets up an AnimationState. draw poses the
 * skeleton at that time and renders it, and does nothing before loading.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Physics;

import java.util.Collections;

import ru.mibevex.ft.boundary.platform.AssetSource;

public final class AnimatedMapLayer implements Disposable {
    private final String path;
    private final MapAvatarSpine spine;
    private float elapsed;
    private MapAvatarSpine.Pose pose;
    private AnimationState state;

    public AnimatedMapLayer(String path, AssetSource source) {
        this.path = path;
        spine = new MapAvatarSpine(Collections.singleton(path), resources(source));
    }

    private static MapAvatarSpine.Resources resources(AssetSource source) {
        return new MapAvatarSpine.Resources() {
            private SpineEffect.Loader loader = new SpineEffect.Loader(source);

            @Override
            public boolean ready(String path) {
                return loader.ready(path);
            }

            @Override
            public SpineEffect load(String path) {
                return loader.load(path);
            }

            // Ignores the path and swaps in a fresh loader for the whole source.
            @Override
            public void reset(String path) {
                loader = new SpineEffect.Loader(source);
            }

            @Override
            public void clear() {
            }
        };
    }

    public void act(float delta) {
        elapsed += delta;
        if (pose == null) {
            // Polled on each act call until it returns a pose. The second argument is the elapsed
            // time in milliseconds, so 1.5 s gives 1500.
            pose = spine.loadReady(path, (long) (elapsed * 1000));
            if (pose == null) return;
            state = new AnimationState(pose.effect.stateData);
            state.setAnimation(0, pose.effect.animation, true);
        }
    }

    public boolean loaded() {
        return pose != null;
    }

    public void draw(Batch batch, float x, float top) {
        if (pose == null) return;
        pose.skeleton.setupPose();
        // Track time is set from elapsed, which includes the time spent before loading, so a layer
        // loaded at 2.3 s starts 2.3 s into its loop.
        state.getTrack(0).setTrackTime(elapsed);
        state.apply(pose.skeleton);
        pose.skeleton.setPosition(x, top);
        pose.skeleton.updateWorldTransform(Physics.none);
        // The batch must be a SpriteBatch, since it is cast.
        spine.draw((SpriteBatch) batch, pose, false, 1f);
    }

    @Override
    public void dispose() {
        spine.dispose();
    }
}
