/*
 * Assembles the fight-rating panel from the "fightinfo" pack: a background, a total bar with its
 * value, and nine rows, each with a bar, a value label and a go button. Row parts reuse shared
 * layout roles shifted down by rowStep times the row index. showBreakdown is the only update path
 * and fills every bar and label from one FightBreakdown. The constructor calls it with EMPTY so
 * the panel never starts blank.
 */
package ru.mibevex.ft.adapters.ui.module.userinfo;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.FightBreakdown;

/** Панель боевого рейтинга: итог и девять строк с кнопками перехода. */
public final class FightInfoPanel extends Group {
	/**
	 * Receives the clicked row's index, from 0 to 8.
	 */
	public interface RowAction {void go(int index);}

	static final String PACK = "fightinfo";
	private static final String UNIT = " Боевой рейтинг";
	private static final int ROWS = 9;
	// Подъём надписей значений над их позицией в разметке.
	private static final float LIFT = 4f;
	private final Label[] values = new Label[ROWS];
	private final HudBar[] fills = new HudBar[ROWS];
	private final HudBar totalFill;
	private final Label totalValue;

	public FightInfoPanel(UiSkin ui, RowAction select) {
		UiLayout layout = ui.layout(PACK);
		setSize(layout.width(), layout.height());
		// Decorative children ignore touches, while the group itself stays touchable, so clicks
		// inside its bounds stop at the panel unless a go button takes them.
		setTouchable(Touchable.enabled);
		// Value label specs come from the bg sprite, so their y is offset by the background's y.
		float originY = layout.y("bg");
		Image bg = new Image(ui.image(PACK, "bg"));
		bg.setBounds(layout.x("bg"), originY, layout.width("bg"), layout.height("bg"));
		bg.setTouchable(Touchable.disabled);
		addActor(bg);

		image(ui, layout, "totalCaption");
		image(ui, layout, "totalBg");
		totalFill = bar(ui, layout, "totalFill");
		UiLayout.Sprite sprite = layout.sprite("bg");
		totalValue = label(ui, sprite.label("totalValue"), originY);

		float rowStep = layout.rowStep();
		for (int i = 0; i < ROWS; i++) {
			// Row 3, for example, sits 3 × rowStep below row 0's layout position.
			float lift = rowStep * i;
			// Each row caption has its own role, row0 to row8, with a fixed position, so no lift
			// is applied here, unlike the shared rowBg and rowFill roles.
			image(ui, layout, "row" + i);
			image(ui, layout, "rowBg", lift);
			fills[i] = bar(ui, layout, "rowFill", lift);
			// The label's y becomes spec y + originY − lift + LIFT.
			values[i] = label(ui, sprite.label("rowValue"), originY - lift);
			// The row index is copied to a final variable so the anonymous Runnable can capture
			// it.
			final int index = i;
			UiLayout.Sprite button = layout.sprite("goBtn");
			PackButton go = new PackButton(ui, PACK, "goBtn", button.frames(), false, new Runnable() {
				public void run() {select.go(index);}
			});
			// The button's own offsets are applied (x added, y subtracted) before rounding to
			// whole pixels.
			go.setBounds(Math.round(layout.x("goBtn") + button.offsetX()),
					Math.round(layout.y("goBtn") - button.offsetY() - lift),
					layout.width("goBtn"), layout.height("goBtn"));
			addActor(go);
		}
		showBreakdown(FightBreakdown.EMPTY);
	}

	public void showBreakdown(FightBreakdown breakdown) {
		for (int i = 0; i < ROWS; i++) {
			fills[i].setFraction(breakdown.fraction(i));
			values[i].setText(breakdown.bar(i) + UNIT);
		}
		totalFill.setFraction(breakdown.totalFraction());
		// The total reads as achieved over norm, for example "120/300" followed by the unit.
		totalValue.setText(breakdown.total() + "/" + breakdown.norm() + UNIT);
	}

	private Image image(UiSkin ui, UiLayout layout, String role) {
		return image(ui, layout, role, 0);
	}

	private Image image(UiSkin ui, UiLayout layout, String role, float lift) {
		Image image = new Image(ui.image(PACK, role));
		// Positions are rounded to whole pixels, and lift moves the image down.
		image.setBounds(Math.round(layout.x(role)), Math.round(layout.y(role) - lift),
				layout.width(role), layout.height(role));
		image.setTouchable(Touchable.disabled);
		addActor(image);
		return image;
	}

	private HudBar bar(UiSkin ui, UiLayout layout, String role) {
		return bar(ui, layout, role, 0);
	}

	private HudBar bar(UiSkin ui, UiLayout layout, String role, float lift) {
		HudBar bar = new HudBar(ui.region(PACK, role));
		bar.setBounds(Math.round(layout.x(role)), Math.round(layout.y(role) - lift),
				layout.width(role), layout.height(role));
		bar.setTouchable(Touchable.disabled);
		addActor(bar);
		return bar;
	}

	private Label label(UiSkin ui, UiLayout.Label spec, float originY) {
		Label label = new GlowLabel("", ui.skin(), "default");
		label.setColor(spec.color());
		label.setAlignment(spec.align());
		label.setTouchable(Touchable.disabled);
		// In scene2d y grows upward, so adding LIFT raises the text 4 units.
		label.setBounds(Math.round(spec.x()), Math.round(spec.y() + originY + LIFT),
				spec.width(), spec.height());
		addActor(label);
		return label;
	}
}
