/*
 * Settings window with a sidebar of three section toggles (video, UI, sound) and a content area
 * made of a context button bar above a panel. Choosing a section sets the section field and calls
 * rebuild, which clears the bar and panel and re-adds the widgets for that section. The UI section
 * has two context toggles that switch fontContext between the HUD panel and the font panel. All
 * four panels are created once in the constructor and reused, and act calls refresh every frame,
 * which refreshes all four whether shown or not.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.platform.DisplaySettings;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.platform.MusicSetting;

public final class HudSettingsWindow extends TabWindow {

	private final Table content = new Table();
	private final Table contexts = new Table();
	private final Table panel = new Table();
	/**
	 * Insertion order is video, UI, sound, matching the sidebar order.
	 */
	private final Map<String, TextButton> sections = new LinkedHashMap<>();
	private final SettingsWidgets widgets;
	private final HudScalePanel hud;
	private final FontSettingsPanel fonts;
	private final VideoSettingsPanel video;
	private final SoundSettingsPanel sound;
	private String section = "ui";
	/**
	 * False shows the HUD panel; the choice is kept when switching to other sections and back.
	 */
	private boolean fontContext;

	public HudSettingsWindow(UiSkin ui, HudScaleSetting setting, Runnable onHudChanged,
			DisplaySettings display, UiFontService fontService, Runnable onFontsChanged,
			MusicSetting music, Runnable onClose) {
		super(ui, "Настройки", 670f, 430f, onClose);
		this.widgets = new SettingsWidgets(ui);
		this.hud = new HudScalePanel(widgets, setting, onHudChanged);
		this.fonts = new FontSettingsPanel(widgets, fontService, onFontsChanged);
		this.video = new VideoSettingsPanel(widgets, display);
		this.sound = new SoundSettingsPanel(ui, widgets, music);
		body.pad(10f, 8f, 8f, 8f);
		Table sidebar = new Table();
		sidebar.top().left().padTop(4f);
		section(sidebar, "video", "Видео");
		section(sidebar, "ui", "UI");
		section(sidebar, "sound", "Звук");
		content.top().left();
		contexts.top().left();
		panel.top().left();
		content.add(contexts).growX().height(32f).padBottom(14f);
		content.row();
		content.add(panel).grow();
		body.add(sidebar).width(110f).growY().padRight(18f);
		body.add(content).grow();
		rebuild();
	}

	private void section(Table sidebar, String id, String text) {
		TextButton button = widgets.button(text, "settings-section-" + id, "toggle", () -> {
			section = id;
			rebuild();
		});
		sections.put(id, button);
		sidebar.add(button).growX().height(34f).padBottom(10f);
		sidebar.row();
	}

	private void context(String id, String text, boolean selected, Runnable action) {
		TextButton button = widgets.button(text, "settings-context-" + id, "toggle", action);
		button.setChecked(selected);
		contexts.add(button).size(134f, 30f).padRight(8f);
	}

	private void rebuild() {
		// Only the context buttons are recreated; the section panels live in fields and are
		// re-added as they are.
		contexts.clearChildren();
		panel.clearChildren();
		for (String id : sections.keySet()) {
			// Only the current section's toggle stays checked, so the sidebar acts as a single
			// choice.
			sections.get(id).setChecked(id.equals(section));
		}
		if (section.equals("ui")) {
			context("hud", "HUD", !fontContext, () -> {
				fontContext = false;
				rebuild();
			});
			context("fonts", "Шрифты", fontContext, () -> {
				fontContext = true;
				rebuild();
			});
			panel.add(fontContext ? fonts : hud).grow();
		} else if (section.equals("video")) {
			// Single-context sections show one already-selected button whose action does nothing.
			context("display", "Отображение", true, () -> {});
			panel.add(video).grow();
		} else {
			context("music", "Музыка", true, () -> {});
			panel.add(sound).grow();
		}
		refresh();
		// The panel's children changed, so the layout is invalidated to be recomputed.
		invalidateHierarchy();
	}

	public void refresh() {
		hud.refresh();
		fonts.refresh();
		video.refresh();
		sound.refresh();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Refreshing every frame makes the panels show values changed outside this window.
		refresh();
	}
}
