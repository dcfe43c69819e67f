/*
 * Builds one clickable row of the forge target list: a background, the target's portrait, optional
 * "in battle" and selection marks, and up to three text lines. Every child image and label ignores
 * touches, so the row's own click listener gets them and runs the given callback. Children are
 * placed by offsets from the row's top, which are turned into libGDX bottom-up coordinates using
 * the row height. A partner tooltip is attached, with no partner for pets.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Строка списка целей: фон, портрет, отметки боя и выбора, имя и уровень.
 */
final class TargetRow extends Group {

	/** Высота строки. */
	static final float HEIGHT = 64;
	/**
	 * Portrait side; it also sizes the fight mark.
	 */
	private static final float PORTRAIT = 50;

	/** От левого края {@code rolebg}. */
	private static final float PORTRAIT_X = 7;
	/** От верха {@code rolebg}. */
	private static final float PORTRAIT_Y = 6.5f;

	/**
	 * Line n takes the band from n*LINE to (n+1)*LINE below the top.
	 */
	private static final float LINE = 15;

	/** Левый край текста, правее портрета. */
	private static final float TEXT_X = PORTRAIT_X + PORTRAIT + 11;

	/** Смещение отметки «в бою». */
	private static final float FIGHT_X = 5;
	private static final float FIGHT_Y = 12;

	private final UiSkin ui;

	TargetRow(UiSkin ui, ForgeTarget target, boolean selected, float width, String job, boolean guards, Runnable onSelect) {

		this.ui = ui;

		// Must come before picture and line, which read getHeight() to flip y.
		setSize(width, HEIGHT);
		setTouchable(Touchable.enabled);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onSelect.run();
			}
		});

		picture(ui.image("common", "rolebg"), 0, 0, HEIGHT, HEIGHT);

		Drawable portrait = ui.icon("role", target.icon());
		if (portrait != null) {
			picture(portrait, PORTRAIT_X, PORTRAIT_Y, PORTRAIT, PORTRAIT).setScaling(Scaling.fit);
		}

		// A partner row with a null partner gets no fight mark.
		boolean inFormation = target.isPet() ? target.pet().inFight() : target.partner() != null && target.partner().inFormation();

		/* Отметка «в бою». */
		if (inFormation) {
			picture(ui.image("common", "fight"), FIGHT_X, FIGHT_Y, PORTRAIT, PORTRAIT);
		}

		if (selected) {
			picture(ui.image("common", "roleSelect"), PORTRAIT_X, PORTRAIT_Y, PORTRAIT + 1, PORTRAIT + 1);
		}

		// Clamped so a narrow row never gets a negative label width; width 200 gives 200 - 68 =
		// 132.
		float textWidth = Math.max(width - TEXT_X, 0);

		line(target.name(), "default", 0, textWidth);
		line("Ур. " + target.level(), "gray", 1, textWidth);

		if (guards) {
			line("Охрана шахты", "beige", 2, textWidth);
		}

		/* У питомца подсказка без напарника.*/
		PartnerTooltip.attach(this, ui, target.isPet() ? null : target.partner(), job);
	}

	private Image picture(Drawable drawable, float x, float yFromTop, float width, float height) {

		// Rounds the position to whole pixels; yFromTop 6.5 and height 50 give 64 - 6.5 - 50 =
		// 7.5, which rounds to 8.
		Image image = new Image(drawable);
		/* Координата y отсчитывается от верха строки.*/
		image.setBounds(Math.round(x), Math.round(getHeight() - yFromTop - height), width, height);
		image.setTouchable(Touchable.disabled);
		addActor(image);
		return image;
	}

	private Label line(String text, String style, int row, float width) {

		Label label = new GlowLabel(text, ui.skin(), style);
		label.setEllipsis(true);
		label.setTouchable(Touchable.disabled);
		// Row 0 gets y = 64 - 15 = 49; row 2 gets y = 64 - 45 = 19.
		label.setBounds(Math.round(TEXT_X), Math.round(getHeight() - (row + 1) * LINE), width, LINE);
		addActor(label);
		return label;
	}
}
