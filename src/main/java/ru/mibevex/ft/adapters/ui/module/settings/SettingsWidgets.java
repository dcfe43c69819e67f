/*
 * Factory for the settings widgets: labels, wrapped notes, buttons and checkboxes, each built from
 * a copy of a skin style with its font replaced by one of two settings fonts. The fonts are
 * created on first use and stored in the skin, so later widgets share them. Buttons run their
 * action only while enabled, and checkboxes report only user toggles, which lets the panels set
 * checked states in refresh without re-entering their handlers.
 */
package ru.mibevex.ft.adapters.ui.module.settings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

final class SettingsWidgets {

	private final UiSkin ui;

	SettingsWidgets(UiSkin ui) {
		this.ui = ui;
	}

	Label label(String text, boolean large, boolean muted) {
		Label.LabelStyle style = new Label.LabelStyle(
				ui.skin().get(muted ? "gray" : large ? "titleWhite" : "default", Label.LabelStyle.class));
		style.font = font(large && !muted);
		Label label = new GlowLabel(text, style);
		// Labels take no input, so they do not receive touches.
		label.setTouchable(Touchable.disabled);
		return label;
	}

	Label note(String text) {
		Label label = label(text, false, true);
		label.setWrap(true);
		return label;
	}

	TextButton button(String text, String name, String skinStyle, Runnable action) {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
				ui.skin().get(skinStyle, TextButton.TextButtonStyle.class));
		style.font = font(false);
		TextButton button = new TextButton(text, style);
		button.setName(name);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The action is skipped while the button is disabled, e.g. a minus button at its
				// lower limit.
				if (!button.isDisabled()) {
					action.run();
				}
			}
		});
		return button;
	}

	CheckBox checkbox(String text, String name, Consumer<Boolean> changed) {
		CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle(ui.skin().get(CheckBox.CheckBoxStyle.class));
		style.font = font(false);
		CheckBox checkbox = new CheckBox(text, style);
		checkbox.setName(name);
		// setChecked calls from refresh then fire no ChangeEvent, so the consumer runs only on
		// user toggles.
		checkbox.setProgrammaticChangeEvents(false);
		checkbox.left();
		checkbox.getLabel().setAlignment(Align.left);
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				changed.accept(checkbox.isChecked());
			}
		});
		return checkbox;
	}

	// Loads the font once and caches it in the skin under its name.
	private BitmapFont font(boolean large) {
		String name = large ? "hudSettings16" : "hudSettings12";
		if (!ui.skin().has(name, BitmapFont.class)) {
			BitmapFont font = UiFonts.open(large ? "font/shop16.fnt" : "font/shop24.fnt");
			// The large font is scaled by 0.5 and the small one by 0.25; non-integer positions and
			// linear filtering keep the scaled glyphs from being snapped to whole pixels and
			// sampled blocky.
			font.getData().setScale(large ? 0.5f : 0.25f);
			font.setUseIntegerPositions(false);
			for (TextureRegion region : font.getRegions()) {
				region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			ui.skin().add(name, font, BitmapFont.class);
		}
		return ui.skin().get(name, BitmapFont.class);
	}
}
