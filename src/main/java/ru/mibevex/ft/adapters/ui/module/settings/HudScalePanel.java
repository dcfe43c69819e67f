/*
 * Builds the HUD scale panel: one row per HudScalePart, each with a caption, a minus button, a
 * percentage label and a plus button. A click changes that part's percent in the shared
 * HudScaleSetting by 10, and the reset button calls reset on the setting. Both paths go through
 * changed(), which refreshes every row from the setting and then runs the onChanged callback.
 * refresh reads each part from the EnumMaps that row() fills, so every HudScalePart value needs a
 * row before refresh runs. The buttons are disabled at 60% and 140%.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import java.util.EnumMap;
import java.util.Map;

import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;

final class HudScalePanel extends Table {

	/**
	 * The three EnumMaps are filled by row(), one entry per part, and read by refresh.
	 */
	private final Map<HudScalePart, Label> percentages = new EnumMap<>(HudScalePart.class);
	private final Map<HudScalePart, TextButton> decreases = new EnumMap<>(HudScalePart.class);
	private final Map<HudScalePart, TextButton> increases = new EnumMap<>(HudScalePart.class);
	private final SettingsWidgets widgets;
	private final HudScaleSetting setting;
	private final Runnable onChanged;

	HudScalePanel(SettingsWidgets widgets, HudScaleSetting setting, Runnable onChanged) {
		this.widgets = widgets;
		this.setting = setting;
		this.onChanged = onChanged;
		top().left();
		add(label("Масштаб интерфейса", true, false)).left().padBottom(4f);
		row();
		add(widgets
				.note("Изменения применяются сразу. Настройки HUD\nработают относительно общего масштаба."))
				.growX()
				.padBottom(8f);
		row();

		// Each call appends one line; the order of the calls is the display order.
		row(HudScalePart.INTERFACE, "Весь интерфейс", "Окна, HUD и подсказки");
		row(HudScalePart.CHAT, "Чат", null);
		row(HudScalePart.BOTTOM, "Нижняя панель", "Иконки, опыт и магазин");
		row(HudScalePart.TOP, "Верхние иконки", "Оба ряда иконок");
		row(HudScalePart.AVATAR, "Аватар персонажа", null);
		row(HudScalePart.MAP, "Карта и её иконки", null);

		add(label("От 60% до 140%, шаг 10%. Окна вписываются в экран.", false, true)).left()
				.padTop(6f)
				.padBottom(8f);
		row();
		TextButton reset = widgets.button("Сбросить", "hud-scale-reset", "wide", () -> {
			setting.reset();
			changed();
		});
		add(reset).size(128f, 28f).center();
		// All six rows exist at this point, so refresh can look up every part.
		refresh();
	}

	private Label label(String text, boolean large, boolean muted) {
		return widgets.label(text, large, muted);
	}

	public void refresh() {
		for (HudScalePart part : HudScalePart.values()) {
			int value = setting.percent(part);
			percentages.get(part).setText(value + "%");
			// E.g. a part at 60% shows "60%" with minus disabled; at 140% plus is disabled.
			decreases.get(part).setDisabled(value <= 60);
			increases.get(part).setDisabled(value >= 140);
		}
	}

	private void row(HudScalePart part, String name, String explanation) {
		Table caption = new Table();
		caption.left();
		caption.add(label(name, true, false)).left();
		// A null explanation leaves the caption as the name alone.
		if (explanation != null) {
			caption.row();
			caption.add(label(explanation, false, true)).left().padTop(2f);
		}

		Table row = new Table();
		row.left();
		row.add(caption).expandX().fillX();
		TextButton decrease = stepButton(part, -1);
		Label percent = label("", true, false);
		percent.setName("hud-scale-" + id(part) + "-percent");
		percent.setAlignment(Align.center);
		TextButton increase = stepButton(part, 1);
		// The widgets are registered so refresh can update this part later.
		this.percentages.put(part, percent);
		decreases.put(part, decrease);
		increases.put(part, increase);
		row.add(decrease).size(28f, 26f);
		row.add(percent).width(62f);
		row.add(increase).size(28f, 26f);
		add(row).growX().height(38f);
		row();
	}

	private TextButton stepButton(HudScalePart part, int direction) {
		TextButton button = widgets.button(direction < 0 ? "-" : "+",
				"hud-scale-" + id(part) + (direction < 0 ? "-down" : "-up"), "small", () -> {
					// Each click moves the percent by 10, e.g. the map at 100% becomes 90% with
					// minus.
					setting.percent(part, setting.percent(part)
							+ (direction * 10));
					changed();
				});
		return button;
	}

	private void changed() {
		// The labels are refreshed first, then the owner is notified.
		refresh();
		if (onChanged != null) {
			onChanged.run();
		}
	}

	/**
	 * The returned id is used in actor names such as "hud-scale-map-percent"; any value without a
	 * case throws.
	 */
	private static String id(HudScalePart part) {
		switch (part) {
			case INTERFACE:
				return "interface";
			case CHAT:
				return "chat";
			case BOTTOM:
				return "bottom";
			case TOP:
				return "top";
			case AVATAR:
				return "avatar";
			case MAP:
				return "map";
			default:
				throw new IllegalArgumentException("Unknown HUD group: " + part);
		}
	}
}
