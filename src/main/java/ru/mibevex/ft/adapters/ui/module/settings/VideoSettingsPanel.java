/*
 * Offers one button per display mode when DisplaySettings reports support, and otherwise shows
 * only an explanatory note. Each button asks DisplaySettings to switch to its mode and reports
 * success or failure in the status note. It then calls refresh, which checks the button whose mode
 * DisplaySettings now reports, so a failed switch leaves the previous mode checked.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.EnumMap;

import ru.mibevex.ft.boundary.platform.DisplayMode;
import ru.mibevex.ft.boundary.platform.DisplaySettings;

/** Режим отображения приложения; в веб-сборке окном управляет браузер. */
final class VideoSettingsPanel extends Table {
    private final DisplaySettings display;
    private final EnumMap<DisplayMode, TextButton> modes = new EnumMap<>(DisplayMode.class);
    /**
     * Stays null when display is unsupported; it is read only inside mode button callbacks, which
     * exist only in the supported branch.
     */
    private Label status;

    VideoSettingsPanel(SettingsWidgets make, DisplaySettings display) {
        this.display = display;
        top().left();
        add(make.label("Отображение приложения", true, false)).left().padBottom(16);
        row();
        if (!display.supported()) {
            Label unsupported = make.note("В веб-версии настройки видео недоступны. Размер окна и " +
                    "отображение игры задаёт браузер.");
            unsupported.setName("settings-video-web-note");
            add(unsupported).growX().left();
            // Returning early leaves modes empty, so a later refresh loops over nothing.
            return;
        }
        mode(make, DisplayMode.WINDOWED, "Окно", "windowed");
        mode(make, DisplayMode.FULLSCREEN, "Полный экран", "fullscreen");
        mode(make, DisplayMode.BORDERLESS, "Полный экран в окне без рамки", "borderless");
        // Created after the mode buttons, but their callbacks only read it on click, after
        // construction has finished.
        status = make.note("Изменения применяются сразу");
        add(status).growX().padTop(14);
        row();
        refresh();
    }

    private void mode(SettingsWidgets make, DisplayMode displayMode, String title, String id) {
        TextButton button = make.button(title, "settings-video-" + id, "toggle", () -> {
            status.setText(display.mode(displayMode)
                    ? "Изменения применяются сразу"
                    : "Не удалось изменить режим отображения");
            refresh();
        });
        modes.put(displayMode, button);
        add(button).growX().height(34).padBottom(10);
        row();
    }

    void refresh() {
        // A clicked TextButton flips its own checked flag, so this overwrites every button with
        // the mode DisplaySettings actually reports.
        for (DisplayMode mode : modes.keySet()) modes.get(mode).setChecked(display.mode() == mode);
    }
}
