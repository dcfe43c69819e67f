/*
 * Shows a bar at the top of the screen while the maturity-crystal use case is targeting or waiting
 * for a result. Each frame, act reads the use case's state to set the visibility, the message and
 * the role of the single button. place lays the parts out from the stage size.
 */
package ru.mibevex.ft.adapters.ui.module.continent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.usecase.MaturityCrystalUseCase;

/** One compact HUD contract for the maturity-crystal select/cancel/retry state machine. */
public final class MaturityCrystalTargetPanel extends HudView {
	private final MaturityCrystalUseCase useCase;

	private final Image icon, backing;

	private final GlowLabel text;

	private final TextButton action;

	public MaturityCrystalTargetPanel(UiSkin ui, MaturityCrystalUseCase useCase) {
		this.useCase = useCase;
		setTransform(false);
		// Only the backing takes touches, so clicks on the bar stop there instead of reaching
		// actors underneath, and the icon and text never intercept them.
		setTouchable(Touchable.childrenOnly);
		backing = new Image(ui.skin().newDrawable("white", new Color(.10f, .055f, .075f, .94f)));
		backing.setTouchable(Touchable.enabled);
		addActor(backing);
		icon = new Image(ui.icon("item", "24015"));
		icon.setScaling(Scaling.fit);
		icon.setTouchable(Touchable.disabled);
		addActor(icon);
		text = new GlowLabel("", ui.skin(), "beige");
		text.setWrap(true);
		text.setTouchable(Touchable.disabled);
		addActor(text);
		action = new TextButton("Отмена", ui.skin());
		action.setName("maturity-crystal-action");
		action.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// While targeting, the click cancels. Otherwise it retries, and only when the use
				// case reports a retry is available.
				if (useCase.targeting()) useCase.cancel();
				else if (useCase.retryAvailable()) useCase.retry();
			}
		});
		addActor(action);
		setVisible(false);
	}

	@Override
	public void place(float w, float h) {
		float width = Math.min(700, w - 32);
		// Width is capped at 700 and keeps 16 free on each side, and the bar sits 170 below the
		// top but never under y 90. On 1280×720 that gives x 290, y 550, width 700.
		setBounds((w - width) / 2, Math.max(90, h - 170), width, 76);
		backing.setBounds(0, 0, width, 76);
		icon.setBounds(12, 18, 40, 40);
		text.setBounds(64, 8, width - 190, 60);
		action.setBounds(width - 114, 18, 102, 40);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Visibility is recomputed every frame from the use case, so the panel hides by itself
		// once targeting ends and nothing is pending.
		boolean show = useCase.targeting() || useCase.pending();
		setVisible(show);
		if (!isVisible()) return;
		text.setText(useCase.targeting()
				? "Выберите спящую виверну с неполной зрелостью.\nEsc / правая кнопка — отмена. Усилений на карте: " + useCase.activeOnMap()
				+ "/3."
				: useCase.retryAvailable()
				? "Ответ пока не получен. Повтор проверит тот же запрос и ту же цель."
				: "Ожидаем подтверждение применения кристалла…");
		action.setText(useCase.targeting() ? "Отмена" : "Повторить");
		// When the panel is visible but neither targeting nor able to retry, it is waiting for
		// confirmation, so the button is shown disabled.
		action.setDisabled(!useCase.targeting() && !useCase.retryAvailable());
	}
}
