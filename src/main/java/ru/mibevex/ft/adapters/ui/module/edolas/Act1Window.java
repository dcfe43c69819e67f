package ru.mibevex.ft.adapters.ui.module.edolas;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Act1Costs;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.Act1State;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.Act1Plan;

/**
 * Chapter selection (Edolas act 1): five chapter buttons, the rune /
 * blitz / exchange / refresh buttons, and star strips per chapter — the last
 * state's stars in grey, the current state's stars in gold. Chapters that
 * aren't open are dimmed and refuse to open. Refresh refuses without attempts
 * or gold, or asks a {@link ConfirmWindow} first — about the card when that
 * branch applies, about the gold price otherwise.
 */
public final class Act1Window extends PackWindow {

    /** the {@code act1} pack. */
    private static final String PACK = "act1";
    private static final String BUTTON_BLITZ = "sdbtn";
    private static final String BUTTON_EXCHANGE = "dhbtn";
    private static final String BUTTON_REFRESH = "sxbtn";
    private static final String BUTTON_RUNES = "zbbtn";
    private static final float CLOSE_X = 723.0f;
    private static final float CLOSE_Y = 38.0f;
    /** the five chapter buttons, in chapter order. */
    private static final String[] CHAPTER_BUTTONS = {"btn0", "btn1", "btn2", "btn3", "btn4"};
    /** the frame count of an open chapter button's image. */
    private static final int CHAPTER_FRAMES = 3;
    /** the star strips' pane, offset from the chapter button's left/top. */
    private static final float STAR_X = 23.5f;
    private static final float STAR_Y = 71.0f;
    private static final float STAR_WIDTH = 155.0f;
    private static final float STAR_HEIGHT = 52.0f;
    /** the star plate, offset from the chapter button's left/top. */
    private static final String STAR_BG = "starBg";
    private static final float STAR_BG_X = 26.0f;
    private static final float STAR_BG_Y = 72.0f;
    private static final float STAR_BG_WIDTH = 150.0f;
    private static final float STAR_BG_HEIGHT = 50.0f;
    private static final String STAR_GREY = "starGrey";
    private static final String STAR_GOLD = "starGold";
    /** refresh messages and the locked chapter message. */
    private static final String NO_ATTEMPTS = "Нет попыток обновления";
    private static final String NO_GOLD = "Недостаточно золота";
    private static final String REFRESH_COST = "Стоимость %s обновления";
    private static final String USE_CARD = "Используйте 1 %s для обновления";
    private static final String CHAPTER_LOCKED = "Этот этап недоступен";

    private final Act1UseCase act1;
    private final BagUseCase bags;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final Runnable openRunes;

    private final PackButton[] chapters = new PackButton[5];
    /** grey/gold star strips per chapter. */
    private final Image[] grey = new Image[5];
    private final Image[] gold = new Image[5];
    /** the last open state pushed to each chapter button's image. */
    private final boolean[] live = new boolean[5];
    private PlayerStats stats;

    private Act1State state = new Act1State();

    public Act1Window(
            UiSkin ui, Act1UseCase act1, BagUseCase bags, GameDataRepository gameData,
            ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable openRunes, Runnable onClose) {
        super(ui, PACK, onClose);
        this.act1 = act1;
        this.bags = bags;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        this.openRunes = openRunes;
        addClose(CLOSE_X, CLOSE_Y);
        addChapters();
        addBottomRow();
        // Stars are added after the buttons so they draw over them. Being untouchable, they leave
        // clicks to the buttons.
        addStars();
        // The first redraw uses an empty state, which sets each button's frames, alpha and star
        // strips.
        redraw();
    }

    private void addChapters() {
        for (int i = 0; i < 5; i++) {
            final int chapter = i;
            chapters[i] = new PackButton(ui, PACK, layout, CHAPTER_BUTTONS[i], false,
                    () -> openChapter(chapter));
            addActor(chapters[i]);
            // live starts true, so the first redraw calls setImage only for chapters that are not
            // open.
            live[i] = true;
        }
    }

    private void addBottomRow() {
        addActor(new PackButton(ui, PACK, layout, BUTTON_RUNES, false, this::runes));
        addActor(new PackButton(ui, PACK, layout, BUTTON_BLITZ, false, act1::blitz));
        addActor(new PackButton(ui, PACK, layout, BUTTON_EXCHANGE, false, act1::openExchange));
        addActor(new PackButton(ui, PACK, layout, BUTTON_REFRESH, false, this::refreshClick));
    }

    private void addStars() {
        for (int i = 0; i < 5; i++) {
            String name = CHAPTER_BUTTONS[i];
            float x = layout.x(name);
            float y = flashTop(name);
            Image plate = new Image(ui.image(PACK, STAR_BG));
            plate.setTouchable(Touchable.disabled);
            // The plate and strips are offset from that edge, x by 26 or 23.5 and y by 72 or 71,
            // onto the chapter button.
            put(plate, x + STAR_BG_X, y + STAR_BG_Y, STAR_BG_WIDTH, STAR_BG_HEIGHT);
            grey[i] = strip(STAR_GREY, x, y);
            gold[i] = strip(STAR_GOLD, x, y);
        }
    }

    private Image strip(String name, float x, float y) {
        Image image = new Image(ui.image(PACK, name + "-0"));
        image.setTouchable(Touchable.disabled);
        image.setVisible(false);
        put(image, x + STAR_X, y + STAR_Y, STAR_WIDTH, STAR_HEIGHT);
        return image;
    }

    /** the y-up lower edge of an element whose layout data is top-left based. */
    private float flashTop(String element) {
        // Layout y is measured from the top, so the y-up lower edge is height - y - h. With window
        // height 480, y 100 and h 150, that gives 230.
        return getHeight() - layout.y(element) - layout.height(element);
    }

    /** redraws from the given state. */
    public void showState(Act1State state) {
        this.state = state == null ? new Act1State() : state;
        redraw();
    }

    /** the player stats whose gold the refresh check reads. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    /** reports the chapter map closing before it disappears. */
    @Override
    public void close() {
        act1.close(Act1Screen.CHAPTER_MAP);
        super.close();
    }

    private void openChapter(int chapter) {
        if (!Act1Plan.chapterOpen(state.current(), chapter)) {
            // A locked chapter shows a message and is never passed to the use case.
            say(CHAPTER_LOCKED);
            return;
        }
        act1.openChapter(chapter);
    }

    private void runes() {
        if (openRunes != null) {
            openRunes.run();
        }
    }

    private void refreshClick() {
        Act1Costs costs = gameData.act1Costs();
        // refreshStep is used as the remaining attempt count, both for the branch and the gold
        // price.
        int remaining = state.refreshStep();
        int cards = cards(costs.cardItemId());
        Act1Plan.RefreshBranch branch = Act1Plan.refreshBranch(cards, remaining);
        // No attempts left ends the check before gold is looked at.
        if (branch == Act1Plan.RefreshBranch.NONE_LEFT) {
            say(NO_ATTEMPTS);
            return;
        }
        // Gold reads as 0 until showStats supplies stats.
        int gold = stats == null ? 0 : stats.gold();
        int needed = costs.refreshGold(remaining);
        if (Act1Plan.refreshRefusal(cards, remaining, gold, needed) != Act1Plan.Refusal.NONE) {
            say(NO_GOLD);
            return;
        }
        // Without a confirm window, the refresh never runs.
        if (confirm == null) {
            return;
        }
        // The card count, gold and price are fixed at click time. The confirmed refresh uses those
        // values, not later ones.
        int card = cards;
        // The question names the card on the CARD branch. Otherwise it names the price, e.g. a
        // price of 50 becomes "50 золота" in REFRESH_COST.
        String question = branch == Act1Plan.RefreshBranch.CARD
                ? String.format(USE_CARD, cardName(costs.cardItemId()))
                : String.format(REFRESH_COST, needed + " золота");
        confirm.ask(question, () -> act1.refresh(card, gold, needed));
    }

    private void redraw() {
        for (int i = 0; i < 5; i++) {
            boolean open = Act1Plan.chapterOpen(state.current(), i);
            // The button image is rebuilt only when the open flag changes: 3 frames when open, 1
            // when locked.
            if (live[i] != open) {
                live[i] = open;
                chapters[i].setImage(CHAPTER_BUTTONS[i], open ? CHAPTER_FRAMES : 1);
            }
            // Alpha is set on every redraw, whether or not the image changed.
            chapters[i].getColor().a = open ? 1.0f : 0.5f;
            // Grey stars come from the last state and gold stars from the current one.
            frame(grey[i], STAR_GREY, Act1Plan.greyStars(state.last(), i));
            frame(gold[i], STAR_GOLD, Act1Plan.goldStars(state.current(), i));
        }
    }

    /** picks the star strip's frame, or hides it when there is none. */
    private void frame(Image strip, String name, int stars) {
        int frame = Act1Plan.starFrame(stars);
        // Frame -1 means no star strip for this count, so the strip is hidden.
        if (frame == -1) {
            strip.setVisible(false);
            return;
        }
        strip.setDrawable(ui.image(PACK, name + "-" + frame));
        strip.setVisible(true);
    }

    /** how many items {@code itemId} bag 0 holds; 0 without an item id or bags. */
    private int cards(int itemId) {
        // An item id of 0 means no card item, and the count is 0.
        if (itemId == 0 || bags == null) {
            return 0;
        }
        int count = 0;
        // Counts from all stacks of the item in bag 0 are summed: stacks of 3 and 2 give 5.
        for (Item item : bags.bag(0).items()) {
            if (item.itemId() == itemId) {
                count += item.num();
            }
        }
        return count;
    }

    private String cardName(int itemId) {
        // An unknown item yields an empty name in the question.
        return gameData.item(itemId) == null ? "" : gameData.item(itemId).name();
    }

    private void say(String text) {
        if (alert != null) {
            alert.accept(text);
        }
    }
}
