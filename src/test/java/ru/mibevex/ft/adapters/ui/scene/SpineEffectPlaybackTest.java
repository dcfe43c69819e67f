package ru.mibevex.ft.adapters.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SpineEffectPlaybackTest {

    /**
     * spine/test/pulse (test resources) has a 0.5 s "effect" with an event key at 0.25 s and an
     * atlas without pages, so no texture is opened.
     */
    @Test
    public void loadedEffectPlaysToItsCompleteCallback() {
        Files previous = Gdx.files;
        Gdx.files = new HeadlessFiles();
        try {
            // load reads through Gdx.files alone; the asset source only answers ready().
            SpineEffect effect = new SpineEffect.Loader(null).load("test/pulse");
            assertFalse(effect.isEmpty());
            // 0.5 s at the file's 30 fps.
            assertEquals(15, effect.frames);

            List<String> seen = new ArrayList<>();
            AnimationState state = new AnimationState(effect.stateData);
            state.addListener(new AnimationState.AnimationStateListener() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    seen.add("complete " + entry.getAnimation().getName());
                }

                @Override
                public void event(AnimationState.TrackEntry entry, Event event) {
                    seen.add("event " + event.getName());
                }
            });
            state.setAnimation(0, effect.animation, false);
            state.update(0.3f);
            assertEquals(List.of("event hit"), seen);
            state.update(0.3f);
            assertEquals(List.of("event hit", "complete effect"), seen);
            state.update(0.3f);
            assertEquals(2, seen.size());
        } finally {
            Gdx.files = previous;
        }
    }
}
