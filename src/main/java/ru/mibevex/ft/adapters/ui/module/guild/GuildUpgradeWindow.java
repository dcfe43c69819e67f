/*
 * Window from the "magic_up" pack that shows a 2x6 grid of guild upgrade cells. Each cell has a
 * tile image, a value label and a minutes label, all positioned by the pack's element names. The
 * constructor creates and places them and attaches tile tooltips once. refresh then asks
 * GuildUpgradePlan for each cell using the current guild and stamina rule, setting texts and
 * grayscale. refresh can be called again to update the window.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.BooleanSupplier;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.service.GuildUpgradePlan;

public final class GuildUpgradeWindow extends PackWindow {
	static final String PACK = "magic_up";
	private static final float CLOSE_X = 552f, CLOSE_Y = 15f;
	/** Raises each label above its placed element position. */
	private static final float BASELINE_LIFT = 4f;
	private static final Color VALUE_COLOR = new Color(0xff9900ff);
	private static final Color MINUTES_COLOR = new Color(0xffcc00ff);
	/**
	 * Value-label prefix by level: level 0 uses "add" and level 1 uses "next", giving element
	 * names such as "next3Txt".
	 */
	private static final String[] ADD = {"add", "next"};

	private final GuildUseCase guild;
	private final GameDataRepository gameData;
	private final BooleanSupplier levelBasedStamina;
	/**
	 * Arrays are indexed [level][column], with level 0..1 and column 0..5.
	 */
	private final GrayImage[][] tiles = new GrayImage[2][6];
	private final Label[][] adds = new Label[2][6], minutes = new Label[2][6];

	public GuildUpgradeWindow(UiSkin ui, GuildUseCase guild, GameDataRepository gameData,
							  BooleanSupplier levelBasedStamina, Runnable onClose) {
		super(ui, PACK, onClose);
		this.guild = guild;
		this.gameData = gameData;
		this.levelBasedStamina = levelBasedStamina;
		// One gray shader is shared by all twelve tiles.
		ShaderProgram gray = GrayImage.loadShader();
		for (int level = 0; level < 2; level++) {
			for (int column = 0; column < 6; column++) {
				tiles[level][column] = new GrayImage(ui.image(PACK, "tip" + column), gray);
				place(tiles[level][column], tileElement(level, column));
			}
		}
		for (int level = 0; level < 2; level++) {
			for (int column = 0; column < 6; column++) {
				minutes[level][column] = label(minutesElement(level, column), MINUTES_COLOR, Align.right);
			}
		}
		for (int level = 0; level < 2; level++) {
			for (int column = 0; column < 6; column++) {
				// Column 5 is centred; the other value labels are left-aligned.
				adds[level][column] = label(ADD[level] + column + "Txt", VALUE_COLOR,
					column == 5 ? Align.center : Align.left);
			}
		}
		for (int level = 0; level < 2; level++) {
			for (int column = 0; column < 6; column++) {
				// Tooltips come from a plan built with null guild info, so they are fixed at
				// construction and do not change on refresh. Cells with an empty tip get no
				// listener.
				String tip = GuildUpgradePlan.cell(column, null, level, gameData).tip();
				if (!tip.isEmpty()) {
					tiles[level][column].addListener(HudTooltip.text(ui, tip));
				}
			}
		}
		addClose(CLOSE_X, CLOSE_Y);
		refresh();
	}

	public void refresh() {
		GuildInfo info = guild.myGuild();
		boolean staminaRules = levelBasedStamina.getAsBoolean();
		for (int level = 0; level < 2; level++) {
			for (int column = 0; column < 6; column++) {
				GuildUpgradePlan.Cell cell = GuildUpgradePlan.cell(column, info, level, gameData,
					staminaRules);
				adds[level][column].setText(cell.addText());
				minutes[level][column].setText(cell.minutesText());
				tiles[level][column].setGray(cell.gray());
			}
		}
	}

	private static String tileElement(int level, int column) {
		// Level 0 column 2 maps to "tip2" and level 1 column 2 maps to "tip21".
		return "tip" + column + (level == 0 ? "" : "1");
	}

	private static String minutesElement(int level, int column) {
		// Level 0 column 3 maps to "time3Txt" and level 1 column 3 maps to "time13Txt".
		return "time" + (level == 0 ? "" : "1") + column + "Txt";
	}

	private Label label(String element, Color color, int align) {
		Label label = new GlowLabel("", ui.skin(), "default");
		label.setColor(color);
		label.setAlignment(align);
		label.setTouchable(Touchable.disabled);
		// Labels ignore touches so they do not take input meant for the tiles beneath them.
		place(label, element);
		// The lift must come after place, because place sets the label's position.
		label.setY(label.getY() + BASELINE_LIFT);
		return label;
	}
}
