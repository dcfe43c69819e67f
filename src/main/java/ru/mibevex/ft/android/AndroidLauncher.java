/*
 * Starts the game on Android. It builds a config from a fixed server argument and forces the
 * mobile UI, then installs the Android WebP sheet opener. It wraps FtGame in a libGDX listener
 * that passes every lifecycle call on to the game. Text input is set up after the game's create
 * and is reinstalled after each rendered frame. Activity pause and resume switch the shared
 * network scheduler's background flag.
 */
package ru.mibevex.ft.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import ru.mibevex.ft.FtGame;
import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.android.update.UpdateActivity;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.LaunchOptions;
import ru.mibevex.ft.common.config.UiMode;

public final class AndroidLauncher extends AndroidApplication {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameConfig config = LaunchOptions.fromArgs(new String[]{"--server=ft.example:7100"});
        config.uiMode = UiMode.MOBILE;
        // Installed before initialize, so the opener is in place by the time game.create runs on
        // the GL thread.
        SheetTextures.install(new AndroidSheetTextures());
        FtGame game = new FtGame(config, AndroidWebSocketConnection::new, new LocalAssets());
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useImmersiveMode = true;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useGyroscope = false;
        // The surface is requested with no multisampling and with no depth or stencil buffer.
        cfg.numSamples = 0;
        cfg.depth = 0;
        cfg.stencil = 0;
        initialize(new ApplicationListener() {
            private AndroidTextInput textInput;
            @Override public void create() {
                game.create();
                // Built after game.create, so install wraps whatever input processor the game set
                // up there.
                textInput = new AndroidTextInput(AndroidLauncher.this, game::textFocus);
                textInput.install();
                Gdx.app.log("Android", "Test APK: ft.example:7100");
            }
            @Override public void resize(int width, int height) { game.resize(width, height); }
            @Override public void render() {
                game.render();
                // The game may swap its input processor during a frame, so the adapter is put back
                // in front after each render. When it is already current, install does nothing.
                textInput.install();
            }
            @Override public void pause() { game.pause(); }
            @Override public void resume() { game.resume(); }
            @Override public void dispose() { game.dispose(); }
        }, cfg);
        // The update check runs off the main thread in a window over the game, which goes on.
        if (savedInstanceState == null) startActivity(new Intent(this, UpdateActivity.class));
    }

    @Override protected void onPause() {
        // Turning background on does nothing else. Turning it off in onResume runs every
        // registered task once right away.
        AndroidNetworkScheduler.INSTANCE.setBackground(true);
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        AndroidNetworkScheduler.INSTANCE.setBackground(false);
    }
}
