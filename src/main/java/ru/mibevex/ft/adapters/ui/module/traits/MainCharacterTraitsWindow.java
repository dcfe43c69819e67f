/*
 * Builds a scrolling list of trait cards from the use case's state and lets the player choose one
 * trait or remove the active one. The constructor lays out a summary line, the card table, a
 * status line and a remove button, then calls refresh once. open asks the use case to refresh
 * before redrawing. refresh rebuilds all cards from scratch, so it must run again whenever the
 * state, the pending-request flag or the combat flag changes. Clicks only call select on the use
 * case and never change the window directly.
 */
package ru.mibevex.ft.adapters.ui.module.traits;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.domain.usecase.MainCharacterTraitsUseCase;
import ru.mibevex.ft.domain.entity.MainCharacterTrait;
import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;

/** Окно выбора особенности героя с описаниями и причинами блокировки. */
public final class MainCharacterTraitsWindow extends TabWindow {
	private final MainCharacterTraitsUseCase traits;
	private final Table cards = new Table();
	private final Label summary;
	private final Label status;
	private final TextButton remove;

	public MainCharacterTraitsWindow(UiSkin ui, MainCharacterTraitsUseCase traits, Runnable close) {
		super(ui, "Особенность героя", 730, 502, close);
		this.traits = traits;
		summary = new Label("", ui.skin(), "yellow");
		summary.setAlignment(Align.center);
		body.add(summary).width(700).height(26).padBottom(8).row();
		cards.top().left();
		ScrollPane scroll = new ScrollPane(cards, ui.skin(), "bare");
		// Horizontal scrolling is off so wrapped labels keep the fixed width and only vertical
		// scrolling remains.
		scroll.setScrollingDisabled(true, false);
		scroll.setFadeScrollBars(false);
		scroll.setFlickScroll(false);
		body.add(scroll).width(710).height(374).row();
		status = new Label("", ui.skin());
		status.setWrap(true);
		status.setAlignment(Align.center);
		body.add(status).width(700).height(42).padTop(5).row();
		remove = new TextButton("Снять", ui.skin(), "wide");
		remove.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Selecting id 0 acts as removal. refresh treats a selected value of 0 as no
				// active trait and hides this button in that case.
				traits.select(0);
			}
		});
		body.add(remove).width(120).height(29).padTop(3);
		// At construction the state may still be null, so this first pass shows the loading
		// placeholder.
		refresh();
	}

	public void open() {
		// The use case refreshes first, then the window redraws from whatever state it holds at
		// that point.
		traits.refresh();
		refresh();
	}

	public void refresh() {
		// Clearing drops the old cards and their listeners, so repeated refreshes never stack
		// duplicate cards.
		cards.clearChildren();
		MainCharacterTraitsState state = traits.state();
		if (state == null) {
			summary.setText("Выберите пассивную особенность своего класса");
			cards.add(new Label("Загрузка особенностей…", ui.skin())).padTop(100);
			remove.setVisible(false);
		} else {
			final String[] classes = {"Убийца драконов", "Маг стихий", "Рыцарь", "Призыватель"};
			// The job index picks a class name, so job 2 gives the third name. A job of -1 or 4
			// and above falls back to the generic hero title.
			String job = state.job >= 0 && state.job < classes.length ? classes[state.job] : "Главный герой";
			summary.setText(job + " · активна одна особенность");
			for (MainCharacterTrait trait : state.entries) addCard(state, trait);
			remove.setVisible(state.selected != 0);
		}
		// The button is disabled independently of its visibility: it stays visible but inactive
		// while a request is pending or during combat.
		remove.setDisabled(traits.awaiting() || traits.inCombat());
		String message = traits.message();
		// An empty use-case message is replaced by a fallback. Awaiting a server reply takes
		// priority over combat, and combat takes priority over the default note.
		if (message.isEmpty()) message = traits.awaiting() ? "Ожидаем ответ сервера…"
				: traits.inCombat() ? "Особенность можно менять только вне боя." : "Выбор, смена и снятие бесплатны.";
		status.setText(message);
		// The colour tests the use case's own message, not the substituted text, so only real
		// messages turn orange and fallbacks stay white.
		status.setColor(traits.message().isEmpty() ? Color.WHITE : new Color(1.0f, .66f, .40f, 1));
		// The card count and heights change on every rebuild, so the layout must be recomputed.
		cards.invalidateHierarchy();
	}

	private void addCard(MainCharacterTraitsState state, final MainCharacterTrait trait) {
		boolean selected = trait.id == state.selected;
		Table card = new Table();
		Drawable background = ui.skin().newDrawable("panel");
		// The panel drawable's minimum size is zeroed so the card's height comes from its content,
		// not from the panel image.
		if (background instanceof BaseDrawable) {
			((BaseDrawable) background).setMinHeight(0);
			((BaseDrawable) background).setMinWidth(0);
		}
		card.setBackground(background);
		card.pad(10).top().left();
		Image icon = new Image(ui.icon("traits", Integer.toString(trait.id)));
		// Unavailable traits get a grey-tinted icon.
		if (!trait.available()) icon.setColor(.6f, .6f, .6f, 1);
		card.add(icon).size(64).top().padRight(12);
		Table details = new Table();
		Label name = new Label(trait.name, ui.skin(), selected ? "yellow" : "default");
		name.setWrap(true);
		details.add(name).width(459).left();
		TextButton choose = new TextButton(selected ? "Выбрано" : "Выбрать", ui.skin(), "small");
		// Choosing is blocked if the trait is already active, locked, awaiting a server reply, or
		// in combat.
		choose.setDisabled(selected || !trait.available() || traits.awaiting() || traits.inCombat());
		choose.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {traits.select(trait.id);}
		});
		details.add(choose).width(105).height(27).right().row();
		Label desc = new Label(trait.description, ui.skin(), "beige");
		desc.setWrap(true);
		// Spanning both columns gives the description the combined width, 564 = 459 + 105.
		details.add(desc).colspan(2).width(564).left().padTop(6).row();
		if (!trait.available()) {
			// An empty lock reason falls back to a generic "not yet available" text.
			Label blocked = new Label(trait.lockedReason.isEmpty() ? "Пока недоступно" : trait.lockedReason,
					ui.skin(), "gray");
			blocked.setWrap(true);
			details.add(blocked).colspan(2).width(564).left().padTop(6).row();
		}
		card.add(details).top().left();
		cards.add(card).width(673).growX().padBottom(9).row();
	}
}
