/*
 * Builds and runs a libGDX scene2d window for a seasonal event. It has three pages: a home page
 * with two cards, a gift-draw page with a journal and reward packs, and a Santa-loading page with
 * a ranking. Each page change, gift-mode switch or snapshot refresh on a non-home page clears
 * every child and lays the page out again in rebuild(), which keeps the list's scroll position.
 * Action buttons and medals are recorded in maps so that act() can enable or dim them whenever the
 * whole seconds left change. Every click goes through request(), which checks availability and
 * confirms paid actions before handing the action to the consumer.
 */
package ru.mibevex.ft.adapters.ui.module.christmas;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import ru.mibevex.ft.adapters.ui.UiLabel;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

public final class ChristmasWindow extends PackWindow {
	public static final String PACK = "christmas";

	private static final Color GOLD_EDGE = Color.valueOf("ae8958");
	private static final Color DARK_WOOD = Color.valueOf("2c1914");
	private static final Color GREEN = Color.valueOf("3b3c25");
	private static final Color RANKING_BROWN = Color.valueOf("3b2419");
	private static final Color JOURNAL_HEAD = Color.valueOf("5a5530");
	private static final Color RULES_WOOD = Color.valueOf("25150e");
	private static final Color RANKING_HEAD = Color.valueOf("543825");
	private static final Color ACCENT_GOLD = Color.valueOf("e2b76a");
	private static final Color OVERLAY = Color.valueOf("1a1510e8");

	private final GameDataRepository data;
	private final Drawable titlePlaque;
	private final TextButton.TextButtonStyle actionStyle;
	private final TextButton.TextButtonStyle cardStyle;
	private final TextButton.TextButtonStyle modeStyle;
	private final TextButton.TextButtonStyle linkStyle;
	private final Label.LabelStyle headingStyle;
	private final ChristmasText text;
	private final LongSupplier clock;
	private final ConfirmWindow.Ask confirm;
	private final Consumer<ChristmasState.Action> action;
	/**
	 * Buttons of the current layout, keyed by the action they request. The map is cleared on each
	 * rebuild, and one entry per action is kept, so a later put for the same action replaces the
	 * earlier one.
	 */
	private final Map<ChristmasState.Action, TextButton> buttons =
			new EnumMap<ChristmasState.Action, TextButton>(ChristmasState.Action.class);
	/**
	 * Medal images from the Santa page, dimmed by updateTimer together with the button for the
	 * same action.
	 */
	private final Map<ChristmasState.Action, Image> badges =
			new EnumMap<ChristmasState.Action, Image>(ChristmasState.Action.class);

	private ChristmasState state;
	private ScrollPane list;
	private float areaWidth;
	private float areaHeight;
	private Label countdown;
	private Group rewardSheet;
	/**
	 * Selected draw mode. It survives rebuilds and page changes, and it decides both the action
	 * behind the DRAW button and the price shown under it.
	 */
	private ChristmasState.Action giftMode = ChristmasState.Action.GIFT_FREE;
	private Page page = Page.HOME;
	/**
	 * Sentinel that no real remaining-seconds value can equal, because updateTimer clamps to zero
	 * or above. The next timer update therefore always writes the label and the button states.
	 */
	private long displayedSeconds = Long.MIN_VALUE;

	public ChristmasWindow(UiSkin ui, GameDataRepository data, ChristmasText text, ChristmasState state,
			LongSupplier clock, ConfirmWindow.Ask confirm, Consumer<ChristmasState.Action> action,
			Runnable onClose) {
		super(ui, PACK, null, onClose);
		this.data = data;
		titlePlaque = ui.ninePatch(PACK, "title-plaque", 18, 18, 12, 12);
		actionStyle = new TextButton.TextButtonStyle();
		actionStyle.font = ui.skin().getFont("default-font");
		actionStyle.fontColor = Color.valueOf("ffebc8");
		actionStyle.overFontColor = Color.WHITE;
		actionStyle.downFontColor = ACCENT_GOLD;
		actionStyle.disabledFontColor = Color.valueOf("b6a692");
		actionStyle.up = buttonPatch("button");
		actionStyle.over = buttonPatch("button-over");
		actionStyle.down = buttonPatch("button-down");
		actionStyle.disabled = buttonPatch("button-disabled");
		// A copy of the action style whose up, over and down backgrounds are all the same plaque,
		// so a card caption does not change look when pressed.
		cardStyle = new TextButton.TextButtonStyle(actionStyle);
		cardStyle.up = titlePlaque;
		cardStyle.over = titlePlaque;
		cardStyle.down = titlePlaque;
		cardStyle.fontColor = Color.valueOf("ffe3a4");
		modeStyle = new TextButton.TextButtonStyle(actionStyle);
		modeStyle.up = titlePlaque;
		// A selected mode button reuses the pressed button patch and gold text, so the active mode
		// looks held down.
		modeStyle.checked = actionStyle.down;
		modeStyle.checkedFontColor = ACCENT_GOLD;
		linkStyle = new TextButton.TextButtonStyle();
		linkStyle.font = actionStyle.font;
		linkStyle.fontColor = ACCENT_GOLD;
		linkStyle.overFontColor = Color.WHITE;
		headingStyle = new Label.LabelStyle(ui.skin().get("title", Label.LabelStyle.class).font,
				Color.valueOf("ffe0a0"));
		this.text = text;
		this.state = state;
		this.clock = clock;
		this.confirm = confirm;
		this.action = action;
		// Called last because rebuild reads text, state and clock, which must already be assigned.
		rebuild();
	}

	/**
	 * On the home page nothing shows state, so the snapshot is only stored and shown on the next
	 * page switch. Other pages are rebuilt, and rebuild drops the reward sheet, so the sheet is
	 * reopened if it was open before.
	 */
	public void refresh(ChristmasState snapshot) {
		state = snapshot;
		if (page == Page.HOME) return;
		boolean rewardsOpen = rewardSheet != null;
		rebuild();
		if (rewardsOpen) showRewardSheet();
	}

	private Drawable buttonPatch(String state) {
		return ui.ninePatch(PACK, state, 20, 20, 12, 12);
	}

	private void show(Page next) {
		page = next;
		// Dropping the list before rebuild makes it read a scroll of zero, so a new page starts at
		// the top instead of taking the old page's offset.
		list = null;
		rebuild();
	}

	@Override
	public void center(float width, float height) {
		areaWidth = width;
		areaHeight = height;
		// Fits the window into the area with an 8px margin on each side, never enlarging past 1
		// and never going below 0.01. For example, a 600x400 area with the 748x532 gifts page
		// gives fitX≈0.781 and fitY≈0.722. The scale is 0.722 and the position is (30, 8).
		float fitX = (width - 16F) / getWidth();
		float fitY = (height - 16F) / getHeight();
		float scale = Math.max(0.01F, Math.min(1F, Math.min(fitX, fitY)));
		setScale(scale);
		setPosition(Math.round((width - getWidth() * scale) * 0.5F),
				Math.round((height - getHeight() * scale) * 0.5F));
	}

	private void rebuild() {
		// The offset is read before the pane is discarded, so refreshing the same page keeps the
		// reader's place in the list.
		float scroll = list == null ? 0F : list.getScrollY();
		list = null;
		clearChildren();
		buttons.clear();
		badges.clear();
		rewardSheet = null;
		countdown = null;
		// Reset so that the updateTimer call at the end fills the new countdown and button states
		// at once.
		displayedSeconds = Long.MIN_VALUE;
		// The size must be set before any child is placed, because place measures y from the
		// group's height. Recentering waits until center has supplied a real area.
		setSize(page.width, page.height);
		if (areaWidth > 0 && areaHeight > 0) center(areaWidth, areaHeight);

		switch (page) {
			case HOME -> {
				furniture(0, 25, 534, 364, 34, 53, 467, 294);
				heading(132, 17, 282, 34, 488, 25);
				card(Page.GIFTS, "gifts-card", 43);
				card(Page.SANTA, "santa-card", 274);
			}
			case GIFTS -> {
				furniture(-1, 31, 748, 501, 33, 59, 677, 447);
				heading(211, 24, 330, 35, 699, 32);
				back(42, 35, 107);
				gifts();
			}
			case SANTA -> {
				furniture(-9, 8, 746, 481, 25, 36, 677, 443);
				heading(204, 4, 330, 32, 690, 9);
				back(36, 12, 108);
				santa();
			}
		}
		if (list != null && scroll > 0) {
			// The pane is validated first so that it knows the content height; otherwise
			// setScrollY would clamp to zero. updateVisualScroll jumps straight to the offset
			// instead of animating to it.
			list.validate();
			list.setScrollY(scroll);
			list.updateVisualScroll();
		}
		updateTimer();
	}

	private void furniture(int x, int y, int width, int height, int innerX, int innerY,
			int innerWidth, int innerHeight) {
		image(this, ui.skin().getDrawable("window"), x, y, width, height);
		panel(innerX, innerY, innerWidth, innerHeight, DARK_WOOD);
	}

	private void heading(int x, int y, int width, int height, int closeX, int closeY) {
		// The ornament reaches 29px past each side of the plaque and sits 24px above it, clamped
		// so it never goes above the top edge.
		image(this, ui.image(PACK, "ornament"), x - 29, Math.max(0, y - 24), width + 58, 56);
		image(this, titlePlaque, x, y, width, height);
		CaptionLabel caption = new CaptionLabel(text.get(page.title), ui.skin(), true);
		caption.setName("christmas-heading");
		caption.setTouchable(Touchable.disabled);
		put(caption, x + 8, y, width - 16, height);
		addClose(closeX, closeY);
	}

	private void back(int x, int y, int width) {
		button(this, ChristmasText.Key.BACK, "christmas-back", actionStyle, x, y, width, 24,
				() -> show(Page.HOME));
	}

	/**
	 * The caption button and a transparent group over the rest of the art both open the target
	 * page, so a click anywhere on the card works.
	 */
	private void card(Page target, String art, int x) {
		panel(x, 65, 215, 271, GREEN);
		image(this, ui.image(PACK, art), x + 5, 70, 205, 260);
		TextButton link = button(this, target.title, "christmas-" + art, cardStyle, x + 4, 65, 207, 33,
				() -> show(target));
		link.getLabel().setFontScale(1.26F);
		Group body = place(this, new Group(), x + 5, 98, 205, 232);
		body.setName("christmas-" + art + "-art");
		body.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				show(target);
			}
		});
	}

	/**
	 * Only the gift and Santa pages call this, so only they get a countdown label; on the home
	 * page updateTimer returns at once.
	 */
	private void rules(ChristmasText.Key description) {
		boolean santa = page == Page.SANTA;
		panel(santa ? 33 : 40, santa ? 43 : 65, 662, santa ? 94 : 79, RULES_WOOD);
		label(this, text.get(ChristmasText.Key.RULES), "title", 1F, 8, santa ? 39 : 47,
				santa ? 46 : 68, santa ? 87 : 140, 21);
		Label rules = label(this, text.get(description), "default", 1F, 10, santa ? 130 : 59,
				santa ? 48 : 89, santa ? 415 : 493, 51);
		rules.setWrap(true);

		int x = santa ? 561 : 568;
		int y = santa ? 84 : 98;
		label(this, text.get(ChristmasText.Key.TIME_LEFT), "beige", 1F, 1, x, y - 25, 121, 22);
		image(this, solid(OVERLAY), x, y, 121, 32);
		countdown = title(this, "", x, y, 121, 32, 1.25F);
		countdown.setName("christmas-countdown");
	}

	private void gifts() {
		rules(ChristmasText.Key.GIFTS_RULES);
		panel(40, 149, 335, 201, DARK_WOOD);
		image(this, ui.image(PACK, "gifts-scene"), 43, 152, 329, 195);
		image(this, solid(OVERLAY), 43, 320, 329, 27);
		// Registered under the current gift mode, so switching modes changes which action is
		// requested and whose availability enables the button.
		actionButton(giftMode, ChristmasText.Key.DRAW, "christmas-draw", 225, 250, 126, 27);
		image(this, solid(OVERLAY), 205, 286, 155, 25);
		label(this, text.value(ChristmasText.Key.COST, price(giftMode)), "beige", 1F, 1, 205, 285, 155, 25)
				.setName("christmas-gift-price");

		mode(ChristmasState.Action.GIFT_FREE, ChristmasText.Key.FREE_THREE, 47);
		mode(ChristmasState.Action.GIFT_FIVE, ChristmasText.Key.GOLD_FIVE, 153);
		mode(ChristmasState.Action.GIFT_TEN, ChristmasText.Key.GOLD_TEN, 259);

		panel(378, 149, 324, 201, GREEN);
		image(this, solid(JOURNAL_HEAD), 381, 152, 318, 25);
		title(this, text.get(ChristmasText.Key.JOURNAL), 381, 151, 318, 25, 1.05F);
		Table journal = rows();
		// An empty journal still gets seven striped rows with the message in the first one, so the
		// panel does not look blank.
		if (state.journal.isEmpty()) {
			for (int index = 0; index < 7; index++) {
				Table line = row(journal, 24);
				if (index == 0) line.add(tableLabel(text.get(ChristmasText.Key.JOURNAL_EMPTY), 1))
						.growX();
			}
		}
		for (ChristmasState.Reward reward : state.journal) {
			Table row = row(journal, 24);
			row.add(new Image(itemIcon(reward.itemId))).size(20).padLeft(8).padRight(7);
			row.add(tableLabel(rewardText(reward), 8)).growX().padRight(8);
		}
		scroll(journal, 381, 178, 318, 169);

		packRow(ChristmasState.Action.DAILY_PACK, ChristmasText.Key.DAILY_PACK, state.dailyPack,
				354, 363, 379);
		packRow(ChristmasState.Action.CHRISTMAS_PACK, ChristmasText.Key.EVENT_PACK,
				state.christmasPack, 424, 432, 451);
	}

	private void mode(ChristmasState.Action mode, ChristmasText.Key caption, int x) {
		button(this, caption, "christmas-mode-" + mode.name(), modeStyle, x, 322, 103, 24,
				() -> { giftMode = mode; rebuild(); }).setChecked(giftMode == mode);
		if (giftMode == mode) image(this, solid(ACCENT_GOLD), x + 5, 344, 93, 1);
	}

	private void packRow(ChristmasState.Action id, ChristmasText.Key caption,
			List<ChristmasState.Reward> rewards, int y, int slotTop, int buttonTop) {
		panel(40, y, 662, 70, DARK_WOOD);
		title(this, text.get(caption), 47, y + 3, 141, 63, 1.03F).setWrap(true);
		// There are always six slots. Missing rewards leave empty frames, and rewards past the
		// sixth are not shown. x is 194 + round(index*67.5): index 1 gives 262 and index 5 gives
		// 532.
		for (int index = 0; index < 6; index++) {
			rewardSlot(index < rewards.size() ? rewards.get(index) : null, 194 + Math.round(index * 67.5F),
					slotTop);
		}
		// A claimed pack only changes its caption here. available() also rejects claimed actions,
		// so updateTimer disables the button.
		boolean claimed = state.claimed.contains(id);
		actionButton(id, claimed ? ChristmasText.Key.CLAIMED : ChristmasText.Key.CLAIM,
				id == ChristmasState.Action.DAILY_PACK ? "christmas-daily" : "christmas-once",
				610, buttonTop, 73, 25);
	}

	private void rewardSlot(ChristmasState.Reward reward, int x, int y) {
		Group slot = place(this, new Group(), x, y, 56, 56);
		image(slot, ui.skin().getDrawable("slot"), 0, 0, 56, 56);
		if (reward != null) image(slot, itemIcon(reward.itemId), 6, 6, 44, 44);
		image(slot, solid(GOLD_EDGE), 0, 0, 56, 1);
		image(slot, solid(GOLD_EDGE), 0, 55, 56, 1);
		image(slot, solid(GOLD_EDGE), 0, 0, 1, 56);
		image(slot, solid(GOLD_EDGE), 55, 0, 1, 56);
		// An empty slot keeps just its frame, with no count and no tooltip.
		if (reward == null) return;
		if (reward.count > 1) {
			String amount = Long.toString(reward.count);
			// The count badge is about 7px per digit plus 5, capped at 39. "12" gives 19, while
			// "12345" would need 40 and is capped, with the ellipsis cutting the text.
			int width = Math.min(39, amount.length() * 7 + 5);
			image(slot, solid(OVERLAY), 5, 5, width, 14);
			label(slot, amount, "default", 1F, 1, 5, 4, width, 14).setEllipsis(true);
		}
		slot.addListener(HudTooltip.text(ui, rewardText(reward)));
	}

	private void santa() {
		rules(ChristmasText.Key.SANTA_RULES);
		panel(33, 137, 403, 336, DARK_WOOD);
		image(this, ui.image(PACK, "santa-scene"), 36, 140, 397, 330);
		image(this, solid(OVERLAY), 36, 412, 397, 58);
		load(ChristmasState.Action.SANTA_FREE, ChristmasText.Key.LOAD, "loading-free", 40);
		load(ChristmasState.Action.SANTA_STAMINA, ChristmasText.Key.LOAD_MAGIC, "loading-stamina", 181);
		load(ChristmasState.Action.SANTA_GOLD, ChristmasText.Key.LOAD_GOLD, "loading-gold", 310);

		panel(439, 137, 255, 337, RANKING_BROWN);
		stat(ChristmasText.Key.YOUR_RANK,
				state.place > 0 ? Integer.toString(state.place) : "—", 442, 78);
		stat(ChristmasText.Key.REWARD, state.placeReward, 520, 80);
		stat(ChristmasText.Key.COLLECTED, Long.toString(state.score), 600, 90);

		image(this, solid(RANKING_HEAD), 442, 169, 249, 24);
		title(this, text.get(ChristmasText.Key.RANK), 445, 169, 51, 24, 0.84F);
		label(this, text.get(ChristmasText.Key.PLAYER), "title", 0.84F, 8, 507, 169, 104, 24);
		label(this, text.get(ChristmasText.Key.QUANTITY), "title", 0.84F, 16, 618, 169, 69, 24);
		Table ranking = rows();
		if (state.ranking.isEmpty()) addEmpty(ranking, ChristmasText.Key.RANK_EMPTY);
		for (ChristmasState.Rank rank : state.ranking) {
			Table row = row(ranking, 25);
			row.add(tableLabel(Integer.toString(rank.place), 1)).width(53);
			row.add(tableLabel(rank.player, 8)).growX().padLeft(10);
			row.add(tableLabel(Long.toString(rank.score), 16)).width(64).padRight(2);
		}
		scroll(ranking, 444, 194, 245, 250);
		// Opens the reward sheet. The underline takes the label's text width and ends at x 687,
		// the right edge of the button (522+165), because the label is right-aligned.
		TextButton rewards = button(this, ChristmasText.Key.RANK_REWARDS, "christmas-rank-rewards",
				linkStyle, 522, 446, 165, 23, this::showRewardSheet);
		rewards.getLabel().setAlignment(Align.right);
		int width = Math.round(rewards.getLabel().getPrefWidth());
		image(this, solid(ACCENT_GOLD), 687 - width, 463, width, 1);
	}

	/**
	 * The medal is a second click target for the same request path, and it is put in badges so it
	 * dims whenever its action is unavailable.
	 */
	private void load(ChristmasState.Action id, ChristmasText.Key caption, String icon, int x) {
		Image medal = image(this, ui.image(PACK, icon), x + 22, 385, 58, 58);
		medal.setName("christmas-" + id.name() + "-medal");
		medal.setTouchable(Touchable.enabled);
		badges.put(id, medal);
		medal.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				request(id);
			}
		});
		actionButton(id, caption, "christmas-" + id.name(), x, 435, 102, 25);
		label(this, price(id), "beige", 1F, 1, x, 455, 102, 15);
	}

	private void stat(ChristmasText.Key caption, String value, int x, int width) {
		label(this, text.get(caption), "beige", 1F, 1, x, 137, width, 17);
		Label display = title(this, value, x, 148, width, 19, 1F);
		display.setEllipsis(true);
		if (caption == ChristmasText.Key.COLLECTED) display.setName("christmas-score");
	}

	private void showRewardSheet() {
		// This guard keeps a second overlay from stacking. The sheet covers the whole page and is
		// a child of the window, so clearChildren in rebuild removes it.
		if (rewardSheet != null) return;
		rewardSheet = place(this, new Group(), 0, 0, page.width, page.height);
		image(rewardSheet, solid(Color.valueOf("100d0bc4")), 0, 0, page.width, page.height);
		image(rewardSheet, ui.skin().getDrawable("window"), 169, 155, 410, 190);
		CaptionLabel title = new CaptionLabel(text.get(ChristmasText.Key.RANK_REWARDS), ui.skin(), true);
		title.setTouchable(Touchable.disabled);
		place(rewardSheet, title, 183, 179, 362, 29);
		Label details = label(rewardSheet, text.get(ChristmasText.Key.RANK_RULES), "default", 1.12F, 1,
				200, 212, 348, 63);
		details.setWrap(true);
		button(rewardSheet, ChristmasText.Key.DISMISS, "christmas-rules-close", actionStyle,
				304, 285, 140, 35, () -> {
					// The field is cleared so the sheet can be opened again and so refresh does
					// not reopen a sheet the user closed.
					rewardSheet.remove();
					rewardSheet = null;
				});
	}

	private void actionButton(ChristmasState.Action id, ChristmasText.Key caption, String name,
			int x, int y, int width, int height) {
		TextButton button = button(this, caption, name, actionStyle, x, y, width, height, () -> request(id));
		buttons.put(id, button);
	}

	/**
	 * Free or unpriced actions are sent at once. Paid ones first ask for confirmation. The
	 * callback runs later, after state may have been replaced by refresh, so it reads the price
	 * again. It sends the action only if the action is still available and the currency and amount
	 * match what the prompt showed.
	 */
	private void request(ChristmasState.Action id) {
		if (!available(id)) return;
		ChristmasState.Price cost = state.prices.get(id);
		if (cost == null || cost.currency == ChristmasState.Currency.FREE) {
			action.accept(id);
			return;
		}
		confirm.ask(text.value(ChristmasText.Key.CONFIRM_PAYMENT, price(id)), () -> {
			ChristmasState.Price current = state.prices.get(id);
			if (available(id) && current != null && current.currency == cost.currency
					&& current.amount == cost.amount) {
				action.accept(id);
			}
		});
	}

	/**
	 * Pack claims need no price entry; every other action needs one. The clock must also be before
	 * endsAt, in the same units that updateTimer treats as seconds. The action must be in the
	 * available set and not yet claimed.
	 */
	private boolean available(ChristmasState.Action id) {
		boolean pack = id == ChristmasState.Action.DAILY_PACK || id == ChristmasState.Action.CHRISTMAS_PACK;
		return (pack || state.prices.containsKey(id)) && state.endsAt > clock.getAsLong()
				&& state.available.contains(id) && !state.claimed.contains(id);
	}

	private String price(ChristmasState.Action id) {
		ChristmasState.Price cost = state.prices.get(id);
		// An action without a price shows a dash.
		if (cost == null) return "—";
		return switch (cost.currency) {
			case FREE -> text.get(ChristmasText.Key.FREE);
			case GOLD -> text.value(ChristmasText.Key.GOLD, cost.amount);
			case STAMINA -> text.value(ChristmasText.Key.STAMINA, cost.amount);
		};
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		updateTimer();
	}

	/**
	 * Work happens only when the whole seconds left change, not every frame. That same tick
	 * re-checks availability, so every button and medal turns off when the event ends. At zero the
	 * font shrinks so the final text fits.
	 */
	private void updateTimer() {
		if (countdown == null) return;
		long seconds = Math.max(0L, state.endsAt - clock.getAsLong());
		if (displayedSeconds == seconds) return;
		displayedSeconds = seconds;
		countdown.setText(text.countdown(seconds));
		countdown.setFontScale(seconds > 0L ? 1.25F : 0.8F);
		for (Map.Entry<ChristmasState.Action, TextButton> entry : buttons.entrySet()) {
			boolean enabled = available(entry.getKey());
			entry.getValue().setDisabled(!enabled);
			Image badge = badges.get(entry.getKey());
			if (badge != null) badge.setColor(1F, 1F, 1F, enabled ? 1F : 0.48F);
		}
	}

	/**
	 * Returns null for an unknown item, so the image is left empty instead of failing.
	 */
	private Drawable itemIcon(int id) {
		ItemConfig item = data.item(id);
		return item == null ? null : ui.icon("item", item.icon());
	}

	private String rewardText(ChristmasState.Reward reward) {
		ItemConfig item = data.item(reward.itemId);
		String name = item == null ? text.value(ChristmasText.Key.UNKNOWN_ITEM, reward.itemId) : item.name();
		// The count is formatted first, then the literal {name} placeholder is replaced with the
		// item name, or with the unknown-item text when no config exists.
		return text.value(ChristmasText.Key.NUMBERED_ITEM, reward.count).replace("{name}", name);
	}

	private Table rows() {
		Table table = new Table();
		table.top();
		return table;
	}

	private void addEmpty(Table table, ChristmasText.Key message) {
		table.add(tableLabel(text.get(message), 1)).growX().height(48).row();
	}

	private Table row(Table rows, int height) {
		Table row = new Table();
		// The row count is read before this row is added, so the first, third and later odd rows
		// get the striped background.
		if (rows.getRows() % 2 == 0) row.setBackground(ui.skin().getDrawable("rowOdd"));
		rows.add(row).growX().height(height).row();
		return row;
	}

	private Label tableLabel(String value, int align) {
		Label label = new Label(value, ui.skin());
		label.setAlignment(align);
		label.setEllipsis(true);
		return label;
	}

	private void scroll(Table content, int x, int y, int width, int height) {
		list = new ScrollPane(content, ui.skin(), "bare");
		list.setName("christmas-list");
		// Only vertical scrolling is allowed, and overscroll is off, so the list stops at its
		// ends.
		list.setScrollingDisabled(true, false);
		list.setFadeScrollBars(false);
		list.setOverscroll(false, false);
		put(list, x, y, width, height);
	}

	/**
	 * The gold rectangle shows 2px around the inset fill, which forms the border.
	 */
	private void panel(int x, int y, int width, int height, Color fill) {
		image(this, solid(GOLD_EDGE), x, y, width, height);
		image(this, solid(fill), x + 2, y + 2, width - 4, height - 4);
	}

	private Drawable solid(Color color) {
		// Creates a new tinted drawable from the skin's white region on each call.
		return ui.skin().newDrawable("white", color);
	}

	private Image image(Group parent, Drawable drawable, int x, int y, int width, int height) {
		Image image = new Image(drawable);
		image.setTouchable(Touchable.disabled);
		return place(parent, image, x, y, width, height);
	}

	private Label title(Group parent, String value, int x, int y, int width, int height, float scale) {
		return label(parent, value, "title", scale, Align.center, x, y, width, height);
	}

	private Label label(Group parent, String value, String style, float scale, int alignment,
						int x, int y, int width, int height) {
		// The "title" style uses the heading font and color built in the constructor, not a skin
		// style of that name.
		Label label = "title".equals(style) ? new UiLabel(value, headingStyle) : new UiLabel(value, ui.skin(), style);
		label.setFontScale(scale);
		label.setAlignment(alignment);
		label.setTouchable(Touchable.disabled);
		return place(parent, label, x, y, width, height);
	}

	private TextButton button(Group parent, ChristmasText.Key label, String name,
							  TextButton.TextButtonStyle style,
							  int x, int y, int width, int height, Runnable run) {
		TextButton button = new TextButton(text.get(label), style);
		button.setName(name);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				// The check keeps a disabled button from running its action.
				if (!button.isDisabled()) {
					run.run();
				}
			}
		});
		return place(parent, button, x, y, width, height);
	}

	/** Places an actor using top-left coordinates inside the given group. */
	private static <T extends Actor> T place(Group group, T actor, int x, int y, int width, int height) {
		// Converts top-left coordinates to scene2d's bottom-up y. For example, a parent 532 high,
		// y 149 and height 201 give a bottom of 182. This needs the parent sized first, which
		// holds for nested groups because they are placed before children are added.
		actor.setBounds(x, group.getHeight() - y - height, width, height);
		group.addActor(actor);
		return actor;
	}

	/**
	 * Page sizes are used by rebuild and the reward overlay. The key titles the page heading and
	 * the home-page card that opens it.
	 */
	private enum Page {
		HOME(534, 389, ChristmasText.Key.HOME),
		GIFTS(748, 532, ChristmasText.Key.GIFTS),
		SANTA(728, 489, ChristmasText.Key.SANTA);

		final int width;
		final int height;
		final ChristmasText.Key title;

		Page(int width, int height, ChristmasText.Key title) {
			this.width = width;
			this.height = height;
			this.title = title;
		}
	}
}
