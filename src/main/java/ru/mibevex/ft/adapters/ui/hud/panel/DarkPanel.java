package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudPanel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.ui.HudActions;

/**
 * Верхняя панель режима Тёмного мира: четыре режима атаки, кнопка возврата в город и совет с множителем
 * раундов ×1..×5 на своём фоне.
 */
public final class DarkPanel extends HudPanel {

	private static final float PANEL_X = 520f, PANEL_Y = 20f;
	// геометрия кнопки «в город»; y переводится в ось лейбла через flipY
	private static final float BACK_X = 351, BACK_Y = 20, BACK_WIDTH = 118, BACK_HEIGHT = 27;
	// подъём надписи над нижним краем её поля
	private static final float BASELINE_LIFT = 4;
	private static final Color BACK_UP = new Color(0xfac26dff), BACK_OVER = new Color(0xfecf89ff),
			BACK_DOWN = new Color(0xca8045ff);
	// положение первого флажка ×1 и шаг между флажками ×1..×5
	private static final float FLAG_X0 = 8.5f, FLAG_STEP = 70;
	// совет сдвинут на 50 пикселей ниже панели
	private static final float COUNCIL_Y = 50;
	private static final String COUNCIL_TITLE = "Множитель раундов";
	private static final String COUNCIL_HINT = "×2…×5: +1…+4 энергии; бой дольше — выше риск поражения";
	private static final float HINT_Y = 100, HINT_BASELINE = 12;
	private static final Color HINT_COLOR = new Color(0xbfae8cff);
	// подписи режимов атаки; индекс — номер режима
	private static final String[] MODE_TITLES = { "Свой PvE", "Свой PvP", "Кросс PvE", "Кросс PvP" };
	private static final String LEAVE_QUESTION = "Вы уверены, что хотите покинуть тёмный мир?";

	private final HudButton[] modes = new HudButton[MODE_TITLES.length];
	private final Group council = new Group(); // совет ×1..×5 со своим фоном
	private final HudButton[] mults = new HudButton[5];
	private final DarkWorldUseCase darkWorld;
	private float lineHeight;

	public DarkPanel(UiAssets assets, HudActions actions, DarkWorldUseCase darkWorld) {
		super(assets, "darkTop", HudAnchor.left(PANEL_X).top(PANEL_Y));
		this.darkWorld = darkWorld;
		// lineHeight has to be set before the first toFieldTop call, because every label height is
		// taken from it.
		lineHeight = assets.font().getLineHeight();
		toFieldTop(glowLabel("titleTxt")).setText("Режим Тёмного мира");
		for (int i = 0; i < MODE_TITLES.length; i++) {
			final int mode = i;
			// Slot i uses the layout entries "atk{i}Btn" and "atk{i}Txt", so each new title needs
			// both entries. The index is also the mode number passed to darkWorld.
			modes[i] = button("atk" + i + "Btn", () -> darkWorld.mode(mode)).asCheckbox();
			toFieldTop(glowLabel("atk" + i + "Txt")).setText(MODE_TITLES[i]);
		}
		addBackButton(assets, actions);
		// The initial showMode and showRoundMult calls below index the modes and mults arrays, so
		// they must run only after both arrays are filled.
		addCouncil(assets); // совет добавлен после кнопок режимов и рисуется поверх них
		showMode(darkWorld.mode());
		showRoundMult(darkWorld.roundMult());
		council(darkWorld.council());
	}

	/** Совет ×1..×5 на своём фоне, сдвинутый ниже панели. */
	private void addCouncil(UiAssets assets) {
		// The group is panel-sized. A negative y moves it 50 px down in scene2d's y-up axis.
		council.setBounds(0, -COUNCIL_Y, getWidth(), getHeight());
		Image houseFrame = new Image(assets.drawable("main", "darkTop"));
		houseFrame.setBounds(0, 0, getWidth(), getHeight());
		council.addActor(houseFrame);
		Label title = toFieldTop(glowLabel("titleTxt")); // та же разметка, что у заголовка панели
		title.setText(COUNCIL_TITLE);
		council.addActor(title);
		for (int i = 0; i < mults.length; i++) {
			final int mult = i + 1;
			// Every flag copies the atk0 slot geometry and is then moved sideways. Flag i stands
			// for multiplier i+1.
			HudButton flag = button("atk0Btn", () -> darkWorld.roundMult(mult)).asCheckbox();
			Label flagTxt = toFieldTop(glowLabel("atk0Txt"));
			// The inset is measured before flag.setX, while the flag and its label are still in
			// the atk0 slot. For example, flag i=2 lands at 8.5 + 2*70 = 148.5.
			float labelInset = flagTxt.getX() - flag.getX(); // отступ подписи от кнопки, как в слотах режимов
			flag.setX(FLAG_X0 + i * FLAG_STEP);
			flagTxt.setX(Math.round(flag.getX() + labelInset));
			flagTxt.setText("×" + mult);
			council.addActor(flag);
			council.addActor(flagTxt);
			mults[i] = flag;
		}
		Label hint = new GlowLabel(COUNCIL_HINT, new Label.LabelStyle(assets.font(), HINT_COLOR));
		float textWidth = new GlyphLayout(assets.font(), COUNCIL_HINT).width;
		// The hint is centred and clamped to 0 when the text is wider than the panel. Its y is
		// height - (100 - 50 + 12) = height - 62 inside the council group.
		hint.setBounds(Math.max(0, Math.round((getWidth() - textWidth) / 2)),
				getHeight() - (HINT_Y - COUNCIL_Y + HINT_BASELINE), textWidth, lineHeight);
		// This keeps the hint's bounds from swallowing clicks meant for the flags under it.
		hint.setTouchable(Touchable.disabled);
		council.addActor(hint);
		addActor(council);
	}

	// прижимает надпись к верху её поля; высота надписи — строка шрифта
	private Label toFieldTop(Label label) {
		// The top edge of the field stays fixed and the height shrinks to one font line, lifted by
		// 4. For example, a field at y=10 with height 27 and a line of 20 gives y = 10 + 27 - 20 +
		// 4 = 21.
		label.setBounds(label.getX(), label.getY() + label.getHeight() - lineHeight + BASELINE_LIFT,
				label.getWidth(), lineHeight);
		return label;
	}

	/** Отмечает выбранный режим атаки. */
	public void showMode(int mode) {
		// A mode outside 0..3 leaves every mode unchecked.
		for (int i = 0; i < modes.length; i++)
			modes[i].setChecked(i == mode);
	}

	/** Отмечает флажок множителя раундов; вне 1..5 не отмечается ничего. */
	public void showRoundMult(int mult) {
		for (int i = 0; i < mults.length; i++)
			mults[i].setChecked(i + 1 == mult);
	}

	/** Показывает или прячет совет. */
	public void council(boolean open) {
		council.setVisible(open);
	}

	private void addBackButton(UiAssets assets, HudActions actions) {
		final Label label = new GlowLabel("В город", new Label.LabelStyle(assets.font(), Color.WHITE));
		label.setBounds(BACK_X, flipY(BACK_Y, BACK_HEIGHT), BACK_WIDTH, BACK_HEIGHT);
		label.setAlignment(Align.center);
		// Hover and press states change the actor colour, which tints the white style colour. The
		// actor colour therefore starts at BACK_UP.
		label.setColor(BACK_UP);
		label.setTouchable(Touchable.enabled);
		label.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				actions.confirm(LEAVE_QUESTION, darkWorld::leave);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
				super.enter(event, x, y, pointer, from);
				// Touch pointers (0 and up) are ignored here, so a pressed colour is not
				// overwritten when a finger slides out.
				if (pointer == -1) // только наведение мыши
					label.setColor(BACK_OVER);
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
				super.exit(event, x, y, pointer, to);
				if (pointer == -1)
					label.setColor(BACK_UP);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				final boolean tracked = super.touchDown(event, x, y, pointer, button);
				if (tracked)
					label.setColor(BACK_DOWN);
				return tracked;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// After release, the hover colour is kept if the pointer is still over the label.
				label.setColor(isOver() ? BACK_OVER : BACK_UP);
			}
		});
		addActor(label);
	}
}
