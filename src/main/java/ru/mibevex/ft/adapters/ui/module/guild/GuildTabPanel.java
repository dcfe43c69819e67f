/*
 * Base group for guild tabs, fixed at 841x446. It draws a parchment with a gold frame and,
 * optionally, eleven horizontal rules 33px apart. Its helpers place header labels, page arrows, a
 * page label and rows at fixed coordinates on that same grid. Subclasses supply onShown and
 * refresh.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Base guild tab panel: a framed parchment with optional 33px row rules, paging controls and rows.
 */
abstract class GuildTabPanel extends Group {
	static final float ROW_HEIGHT = 33f;
	static final float STEP = ROW_HEIGHT;

	final UiSkin ui;

	GuildTabPanel(UiSkin ui, String panelName) {
		// Row rules are drawn for every panel name except "noticePanel".
		this(ui, panelName, !panelName.equals("noticePanel"));
	}

	GuildTabPanel(UiSkin ui, String panelName, boolean rowRules) {
		this.ui = ui;
		setName("guild-panel-" + panelName);
		setSize(841f, 446f);
		setTouchable(Touchable.childrenOnly);
		GuildModern.picture(this, GuildModern.patch(ui, "panels/parchment"), 10f, 10f, 821f, 376f);
		GuildModern.picture(this, GuildModern.patch(ui, "panels/gold-frame"), 0f, 0f, 841f, 396f);
		// i runs 0..10, giving 11 rules at y = 52, 85, ..., 382.
		if (rowRules) for (int i = 0; i <= 10; i++) GuildModern.picture(this, GuildModern.patch(ui, "panels/row-rule"), 17f, 52f + i * STEP, 806f, 3f);
	}

	final void header(float x, float width, String text) {
		GuildModern.label(ui, this, null, text, x, 12f, width, 34f, 0.75f, GuildModern.INK, Align.center);
	}

	final Button button(String name, Runnable action) {
		// "lastPage" gets the left arrow at x 641. Any other name gets the right arrow at x 763,
		// which leaves the page label between them at x 690.
		boolean back = name.equals("lastPage");
		return GuildModern.button(ui, this, name, "", back ? "page-left" : "page-right",
			back ? 641f : 763f, 409f, 42f, 36f, action);
	}

	final Label pageLabel() {
		return GuildModern.label(ui, this, "guild-page", "", 690f, 409f, 67f, 36f, 1f, GuildModern.INK,
			Align.center);
	}

	final void row(Actor row, int index) {
		row.setName("guild-row-" + index);
		// Row index n sits at y = 52 + 33n, lining up with the row rule of the same index.
		GuildModern.put(this, row, 17f, 52f + index * STEP, row.getWidth(), ROW_HEIGHT);
	}

	abstract void onShown();

	abstract void refresh();
}
