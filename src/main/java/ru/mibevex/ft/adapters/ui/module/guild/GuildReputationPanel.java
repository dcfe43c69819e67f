/*
 * Shows reputation zones as a collapsible tree in a vertically scrolling table. Each zone header
 * button is followed by one row per settlement with its name, bar, earned/required fraction and
 * standing name. setZones and message both replace the content and rebuild the whole table.
 * Collapsed zone ids survive rebuilds until reset. Showing the panel runs the callback registered
 * with onRequest, while refresh does nothing.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.adapters.ui.UiSkin;

final class GuildReputationPanel extends GuildTabPanel {
	private final float width;
	private final Table tree = new Table();
	private final ScrollPane scroll;
	/**
	 * Ids of zones the user has collapsed. A zone not in the set is drawn expanded.
	 */
	private final Set<String> collapsed = new HashSet<String>();
	/**
	 * Starts with zero-point zones, so rows exist before any data arrives.
	 */
	private List<GuildReputation.Zone> zones = GuildReputation.initialZones();
	private Runnable onRequest = () -> {};
	private String message = "";

	GuildReputationPanel(UiSkin ui) {
		super(ui, "reputationPanel", false);
		// Subtracting the scroll bar width lets rows fit without horizontal scrolling. The column
		// fractions 0.32, 0.30, 0.16 and 0.22 sum to the whole width.
		width = 806f - ui.scrollBarWidth("default");
		header(17f, width * 0.32f, "Название");
		header(17f + width * 0.32f, width * 0.30f, "Репутация");
		header(17f + width * 0.62f, width * 0.16f, "Прогресс");
		header(17f + width * 0.78f, width * 0.22f, "Отношения");
		GuildModern.picture(this, GuildModern.patch(ui, "panels/row-rule"), 17f, 50f, 806f, 3f);
		tree.top().left();
		ScrollPane.ScrollPaneStyle source = ui.skin().get(ScrollPane.ScrollPaneStyle.class);
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(source);
		// A copied style with no background lets the parchment show through without changing the
		// shared skin style.
		style.background = null;
		scroll = new ScrollPane(tree, style);
		scroll.setName("guild-reputation-scroll");
		scroll.setScrollingDisabled(true, false);
		scroll.setFadeScrollBars(false);
		scroll.setFlickScroll(false);
		scroll.setOverscroll(false, false);
		GuildModern.put(this, scroll, 17f, 57f, 806f, 324f);
		// scroll must be assigned before this call, because rebuild reads its scroll position.
		rebuild();
	}

	void setZones(List<GuildReputation.Zone> zones) {
		// The list is copied, and any earlier message is cleared so only rows show.
		this.zones = new ArrayList<GuildReputation.Zone>(zones);
		message = "";
		rebuild();
	}

	void onRequest(Runnable request) {
		onRequest = request;
	}

	void message(String text) {
		message = text;
		// A message replaces all zones, so only the label appears until setZones is called again.
		zones = Collections.emptyList();
		rebuild();
	}

	void reset() {
		collapsed.clear();
		setZones(GuildReputation.initialZones());
		// setZones restores the previous scroll offset, so scrolling back to the top has to happen
		// afterwards.
		scroll.setScrollY(0f);
	}

	@Override void onShown() {
		onRequest.run();
	}

	@Override void refresh() {
		// Data is requested only when the panel is shown.
	}

	private void rebuild() {
		// The offset is saved before clearing and restored after layout, so toggling a zone keeps
		// the view in place. Layout runs first so the new maximum is known when the saved value is
		// applied, and updateVisualScroll snaps to it without animating.
		float position = scroll.getScrollY();
		tree.clearChildren();
		if (!message.isEmpty()) {
			Label label = new Label(message, ui.skin(), "default");
			label.setColor(GuildModern.INK);
			label.setWrap(true);
			tree.add(label).width(width - 35f).pad(15f).row();
		}
		for (GuildReputation.Zone zone : zones) {
			boolean expanded = !collapsed.contains(zone.id());
			tree.add(zoneRow(zone, expanded)).size(width, 38f).padBottom(4f).row();
			if (!expanded) {
				continue;
			}
			for (GuildReputation.Settlement settlement : zone.settlements()) {
				tree.add(settlementRow(zone.id(), settlement)).size(width, 48f).row();
			}
		}
		tree.invalidateHierarchy();
		scroll.layout();
		scroll.setScrollY(position);
		scroll.updateVisualScroll();
	}

	private Group zoneRow(GuildReputation.Zone zone, boolean expanded) {
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = GuildModern.fixedPatch(ui, "buttons/tab/normal", 36f);
		buttonStyle.over = GuildModern.fixedPatch(ui, "buttons/tab/hover", 36f);
		buttonStyle.down = GuildModern.fixedPatch(ui, "buttons/tab/pressed", 36f);
		Button row = new Button(buttonStyle);
		row.setName("guild-reputation-zone-" + zone.id());
		row.setSize(width, 36f);
		row.setTouchable(Touchable.enabled);
		GuildModern.label(ui, row, "guild-reputation-toggle-" + zone.id(), expanded ? "-" : "+", 13f,
			3f, 24f, 30f, 1.10f, GuildModern.GOLD, Align.center);
		GuildModern.label(ui, row, null, zone.name(), 46f, 3f, width - 62f, 30f, 0.95f, GuildModern.GOLD,
			Align.left).setEllipsis(true);
		row.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// add returns false when the id is already present, so one click flips the zone
				// between collapsed and expanded.
				if (!collapsed.add(zone.id())) {
					collapsed.remove(zone.id());
				}
				rebuild();
			}
		});
		return row;
	}

	private Group settlementRow(String zoneId, GuildReputation.Settlement settlement) {
		Group row = new Group();
		row.setSize(width, 48f);
		row.setName("guild-reputation-settlement-" + zoneId + "-" + settlement.id());
		// Settlement rows are display-only and do not take input.
		row.setTouchable(Touchable.disabled);
		GuildReputation.Standing standing = settlement.standing();
		GuildModern.picture(row, ui.skin().newDrawable("white", new Color(0.40f, 0.27f, 0.12f, 0.12f)),
			0f, 1f, width, 44f);
		GuildModern.picture(row, GuildModern.patch(ui, "panels/row-rule"), 0f, 46f, width, 2f);
		Label name = GuildModern.label(ui, row, "guild-reputation-name", settlement.name(), 46f, 0f,
			width * 0.32f - 54f, 46f, 0.85f, GuildModern.INK, Align.left);
		name.setEllipsis(true);
		GuildReputationBar bar = new GuildReputationBar(ui);
		bar.setName("guild-reputation-bar");
		// The ratio is already within 0..1, which is the bar's range.
		bar.setValue(standing.ratio());
		bar.setTouchable(Touchable.disabled);
		GuildModern.put(row, bar, width * 0.32f + 10f, 14f, width * 0.30f - 20f, 18f);
		GuildModern.label(ui, row, "guild-reputation-progress", standing.fraction(), width * 0.62f, 0f,
			width * 0.16f, 46f, 0.85f, GuildModern.INK, Align.center);
		GuildModern.label(ui, row, "guild-reputation-standing", standing.name(), width * 0.78f + 4f, 0f,
			width * 0.22f - 8f, 46f, 0.85f, GuildModern.INK, Align.center).setEllipsis(true);
		return row;
	}
}
