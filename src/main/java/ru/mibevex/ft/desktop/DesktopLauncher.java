package ru.mibevex.ft.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ru.mibevex.ft.FtGame;
import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.ui.spine.SpineProbe;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.LaunchOptions;

/** PC start: the launch line becomes a GameConfig and FtGame runs in an LWJGL3 window of its size. */
public final class DesktopLauncher {
    private DesktopLauncher() {}

    public static void main(String[] args) {
        GameConfig config = LaunchOptions.fromArgs(args);
        Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
        cfg.setTitle("FT");
        cfg.setWindowedMode(config.viewportWidth, config.viewportHeight);
        LocalAssets assets = new LocalAssets();
        FtGame game = new FtGame(config, DesktopWebSocketConnection::new, assets,
                new DesktopDisplaySettings(config.viewportWidth, config.viewportHeight), new DesktopChatFontSource());
        // --spineprobe wraps the game in the Spine probe, which draws that skeleton over it.
        new Lwjgl3Application(config.spineProbe == null ? game : new SpineProbe(game, assets, config.spineProbe), cfg);
    }
}
