/*
 * Starts AndroidLauncher under Robolectric and checks what its creation sets up. The game handed
 * to libGDX is built with the mobile UI mode, and the next activity started is the update screen.
 * The application icon is the drawable icon. Pausing and resuming toggles the shared network
 * scheduler's background flag. A shadow replaces libGDX's GLES 2.0 probe so that startup gets past
 * that check.
 */
package ru.mibevex.ft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.mibevex.ft.FtGame;
import ru.mibevex.ft.android.update.UpdateActivity;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.UiMode;

/** The phone's start under Robolectric; FtGame.create() needs a GL surface and is never called here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowGlProbe.class)
public class AndroidLauncherTest {
    /** Stands in for the device's GLES 2.0: libGDX's probe reaches EGL, which Robolectric lacks. */
    @Implements(AndroidGraphics.class)
    public static class ShadowGlProbe {
        /**
         * Robolectric runs this body in place of AndroidGraphics.checkGL20 for every
         * AndroidGraphics created during the test.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    @Test
    public void startBuildsMobileGameAndPauseMovesNetworkToBackground() throws Exception {
        // setup() runs create, start and resume, so the launcher ends up resumed, which is the
        // state the later pause() call needs.
        ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // The game is the one the anonymous listener captured.
        Object listener = launcher.get().getApplicationListener();
        // The captured game is read reflectively from the listener's field val$game.
        // getDeclaredField throws NoSuchFieldException if the listener has no field of that name,
        // and the test then fails.
        Field game = listener.getClass().getDeclaredField("val$game");
        game.setAccessible(true);
        // FtGame's config field is opened the same way to read the UI mode the game was built
        // with.
        Field config = FtGame.class.getDeclaredField("config");
        config.setAccessible(true);
        assertEquals(UiMode.MOBILE, ((GameConfig) config.get(game.get(listener))).uiMode);
        // The launcher must have asked to start UpdateActivity as its next activity.
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.icon, launcher.get().getApplicationInfo().icon);

        // The scheduler is a shared singleton whose flag is set only by lifecycle calls. It is in
        // the foreground after setup, in the background after pause, and back in the foreground
        // after resume.
        assertFalse(AndroidNetworkScheduler.INSTANCE.background());
        launcher.pause();
        assertTrue(AndroidNetworkScheduler.INSTANCE.background());
        launcher.resume();
        assertFalse(AndroidNetworkScheduler.INSTANCE.background());
    }
}
