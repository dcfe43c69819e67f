/*
 * Edits background music through MusicSetting with a 1–100 volume slider, a percentage label and
 * an on/off button. The slider listener and the button callback both write to MusicSetting and
 * then call refresh. refresh rereads every shown value from MusicSetting, so the widgets mirror
 * the stored setting rather than their own state.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.platform.MusicSetting;

/** Настройки фоновой музыки: громкость и включение/выключение. */
final class SoundSettingsPanel extends Table {
    private final MusicSetting music;
    private final Slider volume;
    private final Label value;
    private final TextButton toggle;
    /**
     * Set while refresh pushes the stored volume into the slider, so the change listener ignores
     * that update instead of writing it back and calling refresh again.
     */
    private boolean refreshing;

    SoundSettingsPanel(UiSkin ui, SettingsWidgets make, MusicSetting music) {
        this.music = music;
        top().left();
        add(make.label("Громкость музыки", true, false)).left().padBottom(16);
        row();
        Table row = new Table();
        volume = new Slider(1, 100, 1, false, ui.skin());
        volume.setName("settings-music-volume");
        value = make.label("", true, false);
        value.setName("settings-music-level");
        row.add(volume).growX().height(30);
        row.add(value).width(65).padLeft(12);
        add(row).growX().padBottom(10);
        row();
        add(make.note("От 1 до 100. Кнопка у карты управляет той же музыкой."))
                .growX().padBottom(20);
        row();
        toggle = make.button("", "settings-music-toggle", "wide", () -> {
            music.on(!music.on());
            refresh();
        });
        add(toggle).size(190, 30).left();
        volume.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (refreshing) return;
                // Slider values are floats; with step 1 they are whole, so rounding only turns
                // 42.0 into 42 before storing.
                music.volume(Math.round(volume.getValue()));
                refresh();
            }
        });
        // Fills the label, the slider position and the button text from the current setting before
        // first display.
        refresh();
    }

    void refresh() {
        refreshing = true;
        volume.setValue(music.volume());
        refreshing = false;
        // The volume cannot be dragged while music is off, but the toggle stays usable so it can
        // be turned back on.
        volume.setDisabled(!music.on());
        value.setText(music.volume() + "%");
        toggle.setText(music.on() ? "Выключить музыку" : "Включить музыку");
        toggle.setChecked(music.on());
    }
}
