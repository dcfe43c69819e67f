/*
 * Builds the font settings panel: three size rows for mail, chat and scene labels, plus, when the
 * font service reports custom chat font support, a font chooser, a reset button and one checkbox
 * per UiFontScope. Each control writes into the service's settings object, usually calls apply,
 * runs the onChanged callback and then calls refresh. refresh re-reads every value from the
 * settings, so labels, button states and checkboxes always show what the settings hold. The status
 * label ends up showing the service's last error or the message from the last action. With custom
 * font support the content is built in a nested table inside a vertical-only scroll pane;
 * otherwise it is laid out directly in this table.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.platform.UiFontSetting;

final class FontSettingsPanel extends Table {

	/**
	 * Index 0 is mail, 1 is chat and 2 is scene, the same mapping size() and changeSize() use.
	 */
	private final Label[] sizes = new Label[3];
	private final TextButton[] decreases = new TextButton[3];
	private final TextButton[] increases = new TextButton[3];
	private final UiFontService fonts;
	private final Runnable onChanged;
	private final Label selectedFont;
	private final Label status;
	/**
	 * One checkbox per UiFontScope value, in enum order; the array is empty without custom font
	 * support, so the checkbox loop in refresh does nothing then.
	 */
	private final CheckBox[] scopes;

	FontSettingsPanel(SettingsWidgets widgets, UiFontService fonts, Runnable onChanged) {
		this.fonts = fonts;
		this.onChanged = onChanged;
		top().left();

		boolean desktop = fonts.customChatFontSupported();
		// With support, rows go into a separate table that is wrapped in a scroll pane at the end;
		// without it they are added straight to this panel.
		Table content = desktop ? new Table().top().left() : this;
		content.add(widgets.label("Размер шрифтов", true, false)).left().padBottom(4f);
		content.row();
		content.add(widgets.note("Изменения применяются сразу и сохраняются")).growX().padBottom(
				desktop ? 8f : 12f);

		content.row();
		String[] names = {"Почта", "Чат", "Подписи на сцене"};
		String[] ids = {"mail", "chat", "scene"};
		for (int i = 0; i < names.length; i++) {
			// The loop variable is copied to a final local so each button's lambda captures its
			// own row index.
			int index = i;
			Table line = new Table();
			line.add(widgets.label(names[i], true, false)).expandX().left();
			// Actor names are built from ids, e.g. "settings-font-chat-down" for the chat minus
			// button.
			decreases[i] = widgets.button("-", "settings-font-" + ids[i] + "-down", "small",
					() -> changeSize(index, -1));
			increases[i] = widgets.button("+", "settings-font-" + ids[i] + "-up", "small",
					() -> changeSize(index, 1));
			sizes[i] = widgets.label("", true, false);
			sizes[i].setName("settings-font-" + ids[i] + "-size");
			sizes[i].setAlignment(Align.center);
			line.add(decreases[i]).size(28f, 26f);
			line.add(sizes[i]).width(62f);
			line.add(increases[i]).size(28f, 26f);
			content.add(line).growX().height(desktop ? 32f : 44f);
			content.row();
		}
		if (!desktop) {
			content.add(
					widgets.note("Подписи игроков, NPC и других персонажей")).growX().padBottom(14f);
			content.row();
		}
		selectedFont = widgets.note("");
		selectedFont.setName("settings-chat-font-name");
		content.add(selectedFont).growX().padTop(desktop ? 8f : 0f).padBottom(8f);
		content.row();
		status = widgets.note("");
		status.setName("settings-font-status");

		// Sized from the enum so the checkbox loop below can index it by enum position.
		scopes = desktop ? new CheckBox[UiFontScope.values().length] : new CheckBox[0];
		if (desktop) {
			Table buttons = new Table();
			buttons.left();
			buttons.add(widgets.button("Выбрать шрифт…", "settings-chat-font-choose", "wide", () -> {
				// When the callback runs it notifies the owner, refreshes the displayed font name
				// and checkboxes, and shows the message it received.
				fonts.chooseChatFont(message -> {
					notifyChanged();
					refresh();
					status.setText(message);
				});
			})).size(170f, 28f).padRight(8f);
			buttons.add(
					widgets.button("Стандартный", "settings-chat-font-reset", "wide", () -> {
						fonts.resetChatFont();
						notifyChanged();
						refresh();
						status.setText("Стандартный шрифт восстановлен");
					})).size(150f, 28f);
			content.add(buttons).growX().padBottom(10f);
			content.row();
			content.add(widgets.note("Применять выбранный шрифт:")).growX().padBottom(4f);
			content.row();
			Table choices = new Table().left();
			// labels is read by enum position, so it must give one text per UiFontScope value, in
			// the same order as values().
			String[] labels = {"Чат", "Подписи на сцене", "Подсказки (Tooltip)",
					"Названия предметов", "Почта", "Остальной интерфейс"};
			UiFontScope[] areas = UiFontScope.values();
			for (int i = 0; i < areas.length; i++) {
				UiFontScope area = areas[i];
				// A toggle stores the flag for that scope, re-applies fonts and shows lastError,
				// so a failed apply is reported in the status line.
				scopes[i] = widgets.checkbox(labels[i], "settings-font-scope-" + area.key(), enabled -> {
					fonts.settings().customFontEnabled(area, enabled);
					fonts.apply();
					notifyChanged();
					refresh();
					status.setText(fonts.lastError());
				});
				// Two checkboxes per line: even indices get right padding and a row break follows
				// each odd index, so scopes 0 and 1 share the first line.
				choices.add(scopes[i]).growX().left().height(26f).padRight(i % 2 == 0 ? 12f : 0f);
				if (i % 2 == 1) {
					choices.row();
				}
			}
			content.add(choices).growX();
			content.row();
		} else {
			content.add(
					widgets.note("Выбор своего шрифта чата доступен в версии для ПК")).growX().padBottom(
					8f);
			content.row();
		}
		content.add(status).growX().height(36f);

		if (desktop) {
			ScrollPane scroll = new ScrollPane(content);
			scroll.setName("settings-font-scroll");
			scroll.setScrollingDisabled(true, false);
			scroll.setFadeScrollBars(false);
			scroll.setFlickScroll(false);
			add(scroll).grow();
		}
		// The first refresh fills the size labels and checkboxes, which are empty until now, and
		// any error already held by the service is shown straight away.
		refresh();
		status.setText(fonts.lastError());
	}

	private int size(int index) {
		UiFontSetting setting = fonts.settings();
		// Any index other than 0 or 1 reads the scene size.
		return index == 0 ? setting.mailSize() : index == 1 ? setting.chatSize() : setting.sceneSize();
	}

	private void changeSize(int index, int direction) {
		UiFontSetting setting = fonts.settings();
		// The new value is the current size plus one step, e.g. chat 12 px with the plus button
		// becomes 13; the 9 to 24 range is kept by refresh disabling the buttons at the limits,
		// not here.
		int value = size(index) + direction;
		if (index == 0) {
			setting.mailSize(value);
		} else if (index == 1) {
			setting.chatSize(value);
		} else {
			setting.sceneSize(value);
		}
		// Fonts are applied first, then the owner is notified, then the display is refreshed from
		// the settings, and finally the status shows the service's lastError.
		fonts.apply();
		notifyChanged();
		refresh();
		status.setText(fonts.lastError());
	}

	private void notifyChanged() {
		// onChanged may be null, in which case changes are only applied locally.
		if (onChanged != null) {
			onChanged.run();
		}
	}

	void refresh() {
		for (int i = 0; i < sizes.length; i++) {
			sizes[i].setText(size(i) + " px");
			// At 9 px the minus button is disabled and at 24 px the plus button is, e.g. a chat
			// size of 24 shows "24 px" with only minus active.
			decreases[i].setDisabled(size(i) <= 9);
			increases[i].setDisabled(size(i) >= 24);
		}
		selectedFont.setText(
				(fonts.customChatFontSupported() ? "Выбранный шрифт: " : "Шрифт чата: ") + fonts
						.selectedFontName());
		UiFontScope[] areas = UiFontScope.values();
		for (int i = 0; i < scopes.length; i++) {
			scopes[i].setChecked(fonts.settings().customFontEnabled(areas[i]));
		}
	}
}
