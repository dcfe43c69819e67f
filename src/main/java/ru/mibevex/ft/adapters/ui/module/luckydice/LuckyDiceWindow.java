/*
 * A libGDX scene2d window for a dice board game. It lays out a board, a wallet, roll buttons, a
 * gold-face picker and a shared rules/rewards dialog, and mirrors the LuckyDiceState read from
 * LuckyDiceUseCase. Buttons and board cell clicks go through ask, which checks canAct, asks for
 * confirmation on paid actions, then sends a request tagged with the current revision. changed()
 * calls update, which compares the new state with the last shown one to choose animation, the
 * status text and any follow-up to run after the move. Each frame, act refreshes the controls and
 * runs that queued follow-up once the board has stopped moving and no newer state has arrived.
 */
package ru.mibevex.ft.adapters.ui.module.luckydice;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.LuckyDiceState;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * Owns the board actor, which it frees in dispose, and reads all game state through the use case;
 * the fields below hold only what is needed to diff successive states.
 */
public final class LuckyDiceWindow extends PackWindow implements Disposable {
	public static final String PACK = "luckydice";
	private static final float PANEL_WIDTH = 456f;
	private static final float PANEL_HEIGHT = 337f;
	private static final float PANEL_X = 397f;
	private static final float PANEL_Y = 156.5f;
	/**
	 * X centres of the three reward columns, relative to the dialog panel; updateDialog subtracts
	 * 20 so that a 40-pixel icon in slot 0 starts at x = 91.
	 */
	private static final float[] REWARD_X = {111f, 227f, 347f};

	private final GameDataRepository data;
	private final LuckyDiceUseCase luckyDice;
	private final ConfirmWindow.Ask confirm;
	private final LuckyDiceBoard board;
	private final GlowLabel goldBalance;
	private final GlowLabel silverBalance;
	private final GlowLabel boardTitle;
	private final Button roll;
	private final GlowLabel freeCount;
	private final Button skip;
	private final GlowLabel cooldown;
	private final Button goldRoll;
	private final GlowLabel goldPrice;
	private final GlowLabel goldCount;
	private final Image lastDie;
	private final GlowLabel status;
	private final Group goldPicker;
	private final Group dialog;
	private final Image dialogPanel;
	private final GlowLabel dialogTitle;
	private final GlowLabel dialogText;
	private final Group rewardSlots;
	private final TextButton claim;
	/**
	 * The last state rendered, which update and every control refresh read; update diffs each new
	 * state against it.
	 */
	private LuckyDiceState shown = LuckyDiceState.CLOSED;
	private int shownFace;
	/**
	 * Name of the board just left through a finish, shown in the status fallback; an empty string
	 * means there is no such message.
	 */
	private String completedBoard = "";
	/**
	 * Revision of a state whose move animation is still playing; 0 means no follow-up is queued
	 * for act.
	 */
	private int arrivalRevision;
	/**
	 * Starts at -1 because remaining never returns a negative value, so the first refresh always
	 * writes the cooldown text.
	 */
	private long cooldownSeconds = -1L;
	private boolean rewardDialog;

	public LuckyDiceWindow(UiSkin ui, GameDataRepository data, LuckyDiceUseCase luckyDice, ConfirmWindow.Ask confirm,
		Runnable onClose) {
		super(ui, PACK, null, onClose);
		this.data = data;
		this.luckyDice = luckyDice;
		this.confirm = confirm;
		setSize(1250f, 650f);
		setName(PACK);

		// Added first so it draws under every later actor, and scene2d hit-tests those later
		// children before it.
		board = put(new LuckyDiceBoard(ui, ui.source(), data, this::onCellAction), 0f, 0f, getWidth(), getHeight());
		Image wallet = putImage("money-panel");
		wallet.getColor().a = 0.62f;
		putImage("coin-gold");
		putImage("coin-silver");
		goldBalance = place(label("0", "yellow"), "wallet-gold");
		silverBalance = place(label("0", "yellow"), "wallet-silver");
		Label town = TownLabel.create(ui, getWidth(), getHeight(), onClose);
		town.setName(PACK + "-town");
		town.setAlignment(Align.right);
		town.setFontScale(1.6f);
		put(town, 1030f, 0f, 214f, 40f);
		Button rewards = measuredControl("rewards", PACK + "-rewards", () -> showDialog(true));
		caption(rewards, "Награды за\nфиниш", "default", 2f, 0f, 117f, 35f);
		Button rules = measuredControl("rules", PACK + "-rules", () -> showDialog(false));
		caption(rules, "Правила игры", "default", 2f, 0f, 117f, 35f);
		Image boardPlate = put(new Image(ui.image(PACK, "money-panel")), 413f, 6f, 424f, 34f);
		boardPlate.getColor().a = 0.72f;
		boardPlate.setTouchable(Touchable.disabled);
		boardTitle = put(label("", "default"), 413f, 6f, 424f, 34f);
		boardTitle.setFontScale(1.22f);
		boardTitle.setTouchable(Touchable.disabled);
		Label.LabelStyle diceCaptionStyle = diceCaptionStyle(ui);

		// roll and skip sit in one spot; refreshControls shows only one of them, depending on
		// whether the cooldown has run out.
		roll = measuredControl("roll-free", PACK + "-roll", () -> ask(1, 0));
		GlowLabel free = caption(roll, "Бесплатно", "titleWhite", 85f, 30f, 136f, 44f);
		free.setStyle(diceCaptionStyle);
		freeCount = counter(roll, "free-count");
		skip = measuredControl("roll-cooldown", PACK + "-skip", () -> ask(3, 0));
		cooldown = caption(skip, "", "titleWhite", 83f, 30f, 128f, 44f);
		cooldown.setStyle(diceCaptionStyle);
		cooldown.setColor(Color.valueOf("FF5454"));
		goldRoll = measuredControl("roll-gold", PACK + "-gold", this::toggleGold);
		goldPrice = caption(goldRoll, "", "titleWhite", 85f, 30f, 136f, 44f);
		goldPrice.setStyle(diceCaptionStyle);
		goldCount = counter(goldRoll, "gold-count");

		lastDie = put(new Image(ui.image(PACK, "die-0")), 592f, 299.5f, 73f, 71f);
		lastDie.setTouchable(Touchable.disabled);
		lastDie.setVisible(false);
		status = put(label("", "titleWhite"), 362f, 535f, 434f, 35f);
		status.setName(PACK + "-status");

		goldPicker = overlay(this::goldPickerClose);
		float[] dieX = {492f, 592f, 692f, 492f, 594.85f, 692f};
		for (int face = 1; face <= 6; face++) {
			int value = face;
			Button button = imageControl("gold-face-" + value, PACK + "-gold-" + value, () -> {
				goldPickerClose();
				ask(2, value);
			});
			// Y is measured from the top of the window: with a height of 650, faces 1–3 sit at 650
			// − 220 − 71 = 359 and faces 4–6 at 189.
			button.setBounds(dieX[face - 1], getHeight() - (face <= 3 ? 220f : 390f) - 71f, 72f, 71f);
			goldPicker.addActor(button);
		}

		// One overlay serves both rules and rewards; clicking its shade hides it.
		dialog = overlay(this::hideDialog);
		dialogPanel = new Image(ui.image(PACK, "rules-panel"));
		dialogPanel.setBounds(PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
		dialog.addActor(dialogPanel);
		dialogTitle = label("", "title");
		dialogTitle.setBounds(497f, 441.5f, 256f, 31f);
		dialogTitle.setFontScale(1.1f);
		dialog.addActor(dialogTitle);
		dialogText = label("", "default");
		dialogText.setFontScale(1.15f);
		dialogText.setAlignment(Align.topLeft);
		dialogText.setWrap(true);
		dialogText.setBounds(426f, 194.5f, 398f, 241f);
		dialog.addActor(dialogText);
		rewardSlots = new Group();
		rewardSlots.setTouchable(Touchable.childrenOnly);
		rewardSlots.setBounds(PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
		dialog.addActor(rewardSlots);
		Button close = new Button(ui.skin(), "close");
		connect(close, PACK + "-close-dialog", this::hideDialog);
		close.setBounds(810f, 438.5f, 32f, 31f);
		dialog.addActor(close);
		claim = textButton("Забрать награду", PACK + "-claim", () -> ask(4, 0));
		claim.setBounds(520f, 191.5f, 210f, 34f);
		dialog.addActor(claim);
	}

	/**
	 * Resets per-visit state and redraws without animation, so a board change seen here never
	 * leaves a completion message behind.
	 */
	public void opened(int avatarId) {
		board.setAvatarId(avatarId);
		arrivalRevision = 0;
		completedBoard = "";
		goldPickerClose();
		hideDialog();
		update(false);
	}

	public void showStats(PlayerStats stats) {
		CurrencyLabels.set(goldBalance, stats.gold());
		CurrencyLabels.set(silverBalance, stats.silver());
	}

	/**
	 * Ignored while the window is off stage; the next opened() rebuilds everything from the
	 * current state.
	 */
	public void changed() {
		if (getStage() != null) {
			update(true);
		}
	}

	private void update(boolean animate) {
		LuckyDiceState state = luckyDice.state();
		// If the same state object arrives again during animated updates, only the controls
		// refresh; a non-animated call always redraws fully.
		if (shown == state && animate) {
			refreshControls();
			return;
		}
		// moved needs the previous state to have been enabled, a result of 0 and a forward step on
		// the same board; a board switch is never treated as a move.
		boolean finished = shown.board() != state.board();
		boolean moved = animate && !finished && shown.enabled()
			&& state.result() == 0
			&& state.position() > shown.position();
		if (finished) {
			arrivalRevision = 0;
			// A board switch that came after a pending 4 gets the old board's name for the status
			// line, and the dialog is closed because its reward list belonged to that board.
			if (animate && state.result() == 0
				&& shown.hasPending(4)) {
				completedBoard = LuckyDiceRoute.at(shown.board()).name;
				hideDialog();
			}
		} else if (moved) {
			completedBoard = "";
		}
		board.show(state, animate && shown.enabled());
		// The revision is queued only after board.show has started the animation, so act waits for
		// it to finish before the follow-up.
		if (moved) {
			arrivalRevision = state.revision();
		}

		freeCount.setText(Integer.toString(state.freeRemaining()));
		goldCount.setText(Integer.toString(state.goldRemaining()));
		goldPrice.setText(state.goldCost() + " зол.");
		// Board index 2 gives "3 / 4", then its route name, then "300% наград".
		boardTitle.setText((state.board() + 1) + " / 4    " + LuckyDiceRoute.at(state.board()).name
			+ "    " + ((state.board() + 1) * 100) + "% наград");
		// Only faces 1–6 change the image; the textures are zero-based, so face 6 uses "die-5".
		if (state.lastRoll() >= 1 && state.lastRoll() <= 6 && state.lastRoll() != shownFace) {
			shownFace = state.lastRoll();
			lastDie.setDrawable(ui.image(PACK, "die-" + (shownFace - 1)));
		}
		shown = state;
		if (dialog.isVisible()) {
			updateDialog();
		}
		refreshControls();
	}

	/**
	 * Runs every frame because the cooldown countdown depends on server time rather than on
	 * events.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		refreshControls();
		if (arrivalRevision == 0 || board.moving()) {
			return;
		}
		int revision = arrivalRevision;
		// Cleared before the checks so the follow-up runs at most once, and is dropped if a newer
		// state has replaced the one that was animated.
		arrivalRevision = 0;
		if (shown.revision() != revision) {
			return;
		}
		if (shown.hasPending(2)) {
			ask(5, 0);
		} else if (shown.hasPending(4)) {
			showDialog(true);
		}
	}

	private void refreshControls() {
		long left = remaining(shown.cooldownUntilMs(), luckyDice.serverNowMs());
		// The label is rewritten only when the whole-second value changes, not on every frame.
		if (cooldownSeconds != left) {
			cooldownSeconds = left;
			cooldown.setText(time(left));
		}
		roll.setVisible(left == 0L);
		skip.setVisible(left > 0L);
		lastDie.setVisible(shown.lastRoll() > 0 && board.moving());

		enable(roll, canAct(1));
		enable(skip, canAct(3));
		boolean goldReady = canAct(2);
		enable(goldRoll, goldReady);
		// Also closes the picker while the board is moving, since canAct is false during the
		// animation.
		if (!goldReady) {
			goldPickerClose();
		}
		enable(claim, canAct(4));

		String message = statusText();
		// The text is set only when it differs, which avoids relayout on every frame.
		if (!message.contentEquals(status.getText())) {
			status.setText(message);
		}
	}

	/**
	 * Every action is blocked while the board is animating, whatever the use case allows.
	 */
	private boolean canAct(int action) {
		return !board.moving() && luckyDice.canAct(action);
	}

	private String statusText() {
		if (board.moving()) {
			return "";
		}
		if (luckyDice.waiting()) {
			return "Получаем данные…";
		}
		// Non-zero result codes get fixed messages; any other value falls back to a hint derived
		// from the state.
		return switch (shown.result()) {
			case 2 -> "Поле обновилось. Повторите действие.";
			case 3 -> "Действие сейчас недоступно.";
			case 4 -> "Подождите до следующего броска.";
			case 5 -> "Броски закончились.";
			case 6 -> "Недостаточно золота.";
			case 7 -> "Завершите текущий бой.";
			case 8 -> "Действие временно недоступно.";
			default -> statusFallback();
		};
	}

	/**
	 * The order sets the priority: a pending 2, then a pending 1, then the last fight outcome,
	 * then a finished board, then a chest on the current cell (bit 0 of its mask).
	 */
	private String statusFallback() {
		if (shown.hasPending(2)) return "Нажмите на противника, чтобы начать бой.";
		if (shown.hasPending(1)) return "Сундук ожидает получения.";
		if (shown.lastFight() == 1) return "Победа! Награда отправлена по почте.";
		if (shown.lastFight() == 2) return "Поражение. Время ожидания увеличено.";
		if (!completedBoard.isEmpty()) return completedBoard + ": награда отправлена по почте.";
		if (shown.lastRoll() > 0) {
			for (LuckyDiceState.Cell cell : shown.cells()) {
				if (cell.position == shown.position() && (cell.mask & 1) != 0) {
					return "Сундук собран.";
				}
			}
		}
		return "";
	}

	private void toggleGold() {
		if (canAct(2)) {
			goldPicker.setVisible(!goldPicker.isVisible());
		}
	}

	private void goldPickerClose() {
		goldPicker.setVisible(false);
	}

	/**
	 * A cell click resolves the highest-priority pending item: the reward dialog first, then
	 * action 5, then action 4.
	 */
	private void onCellAction() {
		if (shown.hasPending(4)) {
			showDialog(true);
		} else if (shown.hasPending(2)) {
			ask(5, 0);
		} else if (shown.hasPending(1)) {
			ask(4, 0);
		}
	}

	private void showDialog(boolean rewards) {
		goldPickerClose();
		// The mode is set before updateDialog so the content matches the button that opened the
		// dialog.
		rewardDialog = rewards;
		updateDialog();
		dialog.setVisible(true);
	}

	private void hideDialog() {
		dialog.setVisible(false);
	}

	private void updateDialog() {
		boolean pending = shown.hasPending(4);
		// The claim button appears only in rewards mode while a pending 4 exists; in that case the
		// list shows the pending items instead of the board's finish items.
		claim.setVisible(rewardDialog && pending);
		dialogPanel.setDrawable(ui.image(PACK, rewardDialog ? "rewards-panel" : "rules-panel"));
		dialogText.setVisible(!rewardDialog);
		rewardSlots.setVisible(rewardDialog);
		if (!rewardDialog) {
			dialogTitle.setText("Правила игры");
			// The costs are read from shown, so the rules text reflects the state as of the last
			// update.
			dialogText.setText("Порядок полей: Онибас, Эдолас, Эксталия, Тартарос. После награды за финиш открывается следующее поле. "
				+ "После Тартароса круг начинается заново.\n\n"
				+ "Награды на полях: 100%, 200%, 300% и 400%. Призы приходят по почте.\n\n"
				+ "В 00:00 МСК пополняются 6 обычных и 2 золотых броска. Золотой кубик даёт выбрать число за "
				+ shown.goldCost() + " зол. Ожидание 5 минут, после поражения 25; его можно снять за "
				+ shown.skipCost() + " зол.\n\n"
				+ "Сундук открывается сам. Если в сумке нет места, награда придёт по почте. "
				+ "Синий кубик даёт ещё одну попытку.");
			return;
		}
		dialogTitle.setText("Награды за прохождение");
		List<LuckyDiceState.Reward> rewards = pending ? shown.pendingItems() : shown.finishItems();
		// The slots are rebuilt from scratch on each refresh, so stale icons never stay.
		rewardSlots.clearChildren();
		// Two rows of REWARD_X.length slots each
		for (int i = 0; i < Math.min(REWARD_X.length * 2, rewards.size()); i++) {
			LuckyDiceState.Reward reward = rewards.get(i);
			ItemConfig item = data.item(reward.itemId);
			float x = REWARD_X[i % REWARD_X.length] - 20f;
			float y = PANEL_HEIGHT - (i < REWARD_X.length ? 146f : 206f) - 20f;
			// An item without a config still gets a slot with no picture, and its tooltip falls
			// back to the numeric id.
			Image icon = new Image(item == null ? null : ui.icon("item", item.icon()));
			icon.setBounds(x, y, 40f, 40f);
			icon.addListener(HudTooltip.text(ui,
				(item == null ? "Предмет " + reward.itemId : item.name()) + " × " + reward.count));
			rewardSlots.addActor(icon);
			GlowLabel count = label(Integer.toString(reward.count), "default");
			count.setAlignment(Align.right);
			// The count is right-aligned over the icon's bottom-right corner.
			count.setBounds(x + 17f, y, 23f, 15f);
			rewardSlots.addActor(count);
		}
	}

	private void ask(int action, int value) {
		if (!canAct(action)) {
			return;
		}
		LuckyDiceState state = luckyDice.state();
		// The revision is taken when the button is pressed, not when the confirmation is accepted,
		// so the request reflects the state the player saw.
		int revision = state.revision();
		String title = null;
		// Paid actions (gold roll, cooldown skip) need confirmation first
		if (action == 2) {
			title = "Выбрать «" + value + "» на кубике за " + state.goldCost() + " зол.?";
		} else if (action == 3) {
			title = "Снять ожидание за " + state.skipCost() + " зол.?";
		}
		Runnable send = () -> {
			// If the window leaves the stage before confirmation, the request is silently dropped.
			if (getStage() != null) {
				luckyDice.request(action, value, revision);
			}
		};
		if (title == null) {
			send.run();
		} else {
			confirm.ask(title, send);
		}
	}

	/**
	 * Sets both the disabled flag and touchability, and dims a disabled button to 58% alpha.
	 */
	private static void enable(Button button, boolean enabled) {
		button.setDisabled(!enabled);
		button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		button.getColor().a = enabled ? 1f : 0.58f;
	}

	private Image putImage(String region) {
		Image image = place(new Image(ui.image(PACK, region)), region);
		image.setTouchable(Touchable.disabled);
		return image;
	}

	/**
	 * The region name also serves as the layout key that place uses to position the button.
	 */
	private Button measuredControl(String region, String name, Runnable click) {
		Button button = imageControl(region, name, click);
		return place(button, region);
	}

	/**
	 * Loads the font only once and caches it in the shared skin under its name; later calls reuse
	 * it. The half scale, linear filtering and non-integer positions keep the downscaled glyphs
	 * smooth.
	 */
	private static Label.LabelStyle diceCaptionStyle(UiSkin ui) {
		String name = "shop20bold";
		if (!ui.skin().has(name, BitmapFont.class)) {
			BitmapFont font = UiFonts.open("font/" + name + ".fnt");
			font.getData().setScale(0.5f);
			font.setUseIntegerPositions(false);
			for (TextureRegion region : font.getRegions()) {
				region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			ui.skin().add(name, font, BitmapFont.class);
		}
		return new Label.LabelStyle(ui.skin().get(name, BitmapFont.class), Color.WHITE);
	}

	private Button imageControl(String region, String name, Runnable click) {
		Button.ButtonStyle style = new Button.ButtonStyle();
		if (region != null) {
			style.up = ui.image(PACK, region);
			// Over and down variants are loaded only for regions the layout knows, and never for
			// the cooldown button.
			if (layout.has(region) && !"roll-cooldown".equals(region)) {
				style.over = ui.image(PACK, region + "-over");
				style.down = ui.image(PACK, region + "-down");
			}
		}
		Button button = new Button(style);
		connect(button, name, click);
		return button;
	}

	private GlowLabel counter(Button button, String element) {
		GlowLabel count = label("", "titleWhite");
		// Layout coordinates are window-relative; subtracting the button's position makes them
		// local to the button, since the label is added as its child.
		count.setBounds(layout.x(element) - button.getX(), layout.y(element) - button.getY(),
			layout.width(element), layout.height(element));
		button.addActor(count);
		return count;
	}

	/**
	 * A full-window group that starts hidden, with a translucent black shade as its first child; a
	 * null dismiss leaves the shade click-through-free but inert.
	 */
	private Group overlay(Runnable dismiss) {
		Group overlay = put(new Group(), 0f, 0f, getWidth(), getHeight());
		Image shade = new Image(ui.skin().newDrawable("white", Color.valueOf("00000082")));
		shade.setSize(getWidth(), getHeight());
		if (dismiss != null) {
			shade.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					dismiss.run();
				}
			});
		}
		overlay.addActor(shade);
		overlay.setVisible(false);
		return overlay;
	}

	private TextButton textButton(String text, String name, Runnable click) {
		TextButton button = new TextButton(text, ui.skin());
		connect(button, name, click);
		return button;
	}

	private static void connect(Button button, String name, Runnable click) {
		button.setName(name);
		button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// Rechecks the disabled flag, so a click reaching a disabled button does nothing.
				if (!button.isDisabled()) {
					click.run();
				}
			}
		});
	}

	private GlowLabel caption(Button button, String text, String style, float x, float y, float width, float height) {
		GlowLabel caption = label(text, style);
		// y is measured from the button's top; on a button of height h, the roll caption (y = 30,
		// height = 44) lands at h − 74.
		caption.setBounds(x, button.getHeight() - y - height, width, height);
		button.addActor(caption);
		return caption;
	}

	private GlowLabel label(String text, String style) {
		GlowLabel label = new GlowLabel(text, ui.skin(), style);
		label.setTouchable(Touchable.disabled);
		label.setAlignment(Align.center);
		return label;
	}

	// Whole seconds left, rounded up
	private static long remaining(long until, long now) {
		// For example, 1001 ms left gives (1001 + 999) / 1000 = 2, and any past deadline gives 0.
		return Math.max(0L, (until - now + 999L) / 1000L);
	}

	private static String time(long seconds) {
		long minutes = seconds / 60L;
		long rest = seconds % 60L;
		// Formats as mm:ss, for example 125 → "02:05"; minutes are not capped, so 3600 gives
		// "60:00".
		return (minutes < 10L ? "0" : "") + minutes + ":" + (rest >= 10L ? "" : "0") + rest;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Rejects points outside the window rectangle, so children extending past its edges cannot
		// catch input there.
		if (x < 0f || y < 0f || x >= getWidth() || y >= getHeight()) {
			return null;
		}
		return super.hit(x, y, touchable);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Flushing before clipBegin keeps earlier batched sprites outside the scissor, and the
		// second flush draws this window's sprites before the clip is removed. A false return from
		// clipBegin means an empty area, so nothing is drawn.
		batch.flush();
		if (!clipBegin(getX(), getY(), getWidth(), getHeight())) {
			return;
		}
		super.draw(batch, parentAlpha);
		batch.flush();
		clipEnd();
	}

	@Override
	public void dispose() {
		// Only the board is released here; the cached caption font belongs to the skin.
		board.dispose();
	}
}
