/*
 * Builds one guidebook row as a scene2d group and fills it from a GuideBookEntry. The constructor
 * sizes the row from the "cellBtn" sprite and positions the icon and two labels from the layout
 * spec. show() and hide() are called by the window for each page slot, and select() mirrors the
 * window's selection onto the button's checked state. The stored entry is what the window reads
 * back to decide clicks and claimability.
 */
package ru.mibevex.ft.adapters.ui.module.guidebook;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.task.JournalGroups;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.entity.MissionInfo;

/**
 * One guidebook row: the "cellBtn" button with the icon, the module name (state-driven colour) and a
 * description - the state wording and the mission that opens the module ("[TYPE] name Открыть").
 * Which row is selected is driven from outside.
 */
final class GuideBookRow extends Group {

	/**
	 * Joins the state wording and the mission advice in the description.
	 */
	private static final String SEPARATOR = ": ";

	/**
	 * Name colours chosen by color(state): green, white, grey and red.
	 */
	private static final Color ALLOW = new Color(0f, 1f, 0f, 1f);
	private static final Color WILL_OPEN = new Color(1f, 1f, 1f, 1f);
	private static final Color NO_ACTIVE = new Color(0.6666667f, 0.6666667f, 0.6666667f, 1f);
	private static final Color ALREADY = new Color(1f, 0f, 0f, 1f);
	private static final Color DESC = new Color(0.8980392f, 0.81960785f, 0.57254905f, 1f);

	/**
	 * Indexed directly by entry state 0 to 3; other states get an empty label.
	 */
	private static final String[] STATE_LABEL = {
			"Можно получить", "В ближайшее время", "Недоступно", "Получено"
	};

	private final PackButton button;
	private final GlowLabel name;
	private final GlowLabel desc;

	/**
	 * Null while the row is hidden, which the window treats as an empty slot.
	 */
	private GuideBookEntry entry;

	/**
	 * The button fills the whole row, so the icon and labels are made non-touchable and clicks
	 * fall through to it.
	 */
	GuideBookRow(UiSkin ui, String pack, UiLayout layout, Runnable onClick) {
		UiLayout.Sprite cell = layout.sprite("cellBtn");
		setSize(cell.width(), cell.height());

		button = new PackButton(ui, pack, "cellBtn", cell.frames(), true, onClick);
		button.setBounds(0, 0, cell.width(), cell.height());
		addActor(button);

		Image icon = new Image(ui.image(pack, "cellIcon"));
		icon.setTouchable(Touchable.disabled);
		icon.setBounds(layout.x("cellIcon"), inside(layout, "cellIcon"),
				layout.width("cellIcon"), layout.height("cellIcon"));
		addActor(icon);

		name = label(ui, layout, "txtName");
		desc = label(ui, layout, "txtDesc");
	}

	/**
	 * Labels start empty and use ellipsis so long names or advice are cut to the spec width.
	 */
	private GlowLabel label(UiSkin ui, UiLayout layout, String id) {
		GlowLabel label = new GlowLabel("", ui.skin(), "default");
		label.setTouchable(Touchable.disabled);
		label.setEllipsis(true);
		label.setBounds(layout.x(id), inside(layout, id), layout.width(id), layout.height(id));
		addActor(label);
		return label;
	}

	/** Converts a spec top (Flash space) to this actor's bottom-left space. */
	private float inside(UiLayout layout, String id) {
		float flashTop = GuideBookGeometry.flashTop(layout.height(), layout.y(id), layout.height(id));
		return GuideBookGeometry.insideRow(getHeight(), flashTop, layout.height(id));
	}

	GuideBookEntry entry() {
		return entry;
	}

	/** Hides the row (empty page slot). */
	void hide() {
		// Clearing the entry and unchecking matters because the window reads entry() to decide
		// clicks and award state.
		entry = null;
		setVisible(false);
		button.setChecked(false);
	}

	/** Shows an entry, with the advice taken from its module's mission. */
	void show(GuideBookEntry data, MissionInfo mission) {
		// Visibility is restored here because an earlier hide() may have turned it off.
		this.entry = data;
		setVisible(true);
		int state = data.state();
		name.setText(GuideBookNames.of(data.moduleId()));
		name.setColor(color(state));
		String text = stateLabel(state);
		// State 2 never gets advice, so it shows only "Недоступно"; the mission may be null when
		// no mission opens the module.
		if (mission != null && state != 2) {
			String advice = advice(mission);
			// An empty label only happens for a state outside 0 to 3; then the advice stands alone
			// without a leading separator.
			if (text.isEmpty()) {
				text = advice;
			} else {
				text += SEPARATOR + advice;
			}
		}
		desc.setText(text);
		desc.setColor(DESC);
	}

	/** Checks the row when it is selected. */
	void select(boolean selected) {
		button.setChecked(selected);
	}

	/**
	 * Builds "Принять [TYPE] name Открыть", or drops the bracket part when JournalGroups gives no
	 * short label for the mission type.
	 */
	private static String advice(MissionInfo mission) {
		String type = JournalGroups.shortLabel(mission.type());
		String mark = type.isEmpty() ? "" : "[" + type + "] ";
		return "Принять " + mark + mission.name() + " Открыть";
	}

	private static String stateLabel(int state) {
		return state >= 0 && state < STATE_LABEL.length ? STATE_LABEL[state] : "";
	}

	/**
	 * State 2 and any unknown state both fall back to grey.
	 */
	private static Color color(int state) {
		switch (state) {
			case 0:
				return ALLOW;
			case 1:
				return WILL_OPEN;
			case 3:
				return ALREADY;
			default:
				return NO_ACTIVE;
		}
	}
}
