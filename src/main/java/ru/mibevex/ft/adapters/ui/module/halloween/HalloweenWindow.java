/*
 * Builds a fixed 1047×748 event window with two switchable full-size pages: a main page with six
 * doors, free and paid candy buttons, up to three daily packs and candy/apple balances, and a shop
 * page listing offers nine at a time in the order given by HalloweenShopOrder.byPrice. Clicks
 * become useCase.action(mode, target) calls, most of them only after a ConfirmWindow prompt.
 * refresh() rebuilds the pack and offer rows only when the use case hands back a different state
 * object, and uses the last result to pick which door shows as opened. updateControls() then
 * recomputes enabled states, countdowns, balances and status text, and act() repeats it every
 * quarter second. All layout coordinates are measured from the top-left corner and flipped to
 * libGDX's bottom-left origin by at().
 */
package ru.mibevex.ft.adapters.ui.module.halloween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.HalloweenUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.HalloweenResult;
import ru.mibevex.ft.domain.entity.HalloweenShopOrder;
import ru.mibevex.ft.domain.entity.HalloweenState;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Halloween event window: doors, daily packs and the event shop. */
public final class HalloweenWindow extends PackWindow {

    /**
     * Pack name used for every image, nine-patch and pack button lookup, and passed to the
     * superclass.
     */
    public static final String PACK = "halloween";
    /**
     * Offers per shop page; buildOffers lays them out as a 3-column grid using i % 3 and i / 3.
     */
    private static final int PAGE_SIZE = 9;

    private final HalloweenUseCase useCase;
    private final GameDataRepository data;
    private final ConfirmWindow.Ask confirm;
    /**
     * Each page covers the whole window; packRows sits inside main and offerRows inside shop, so
     * those rows can be cleared and rebuilt without touching the static art.
     */
    private final Group main = page(), shop = page(), packRows = page(), offerRows = page();
    /**
     * doors and doorNames are parallel lists: index i holds door number i + 1.
     */
    private final List<ImageButton> doors = new ArrayList<>();
    private final List<Label> doorNames = new ArrayList<>();
    /**
     * packButtons index i matches state.packs index i, and offerButtons index i matches
     * orderedOffers at pageIndex * PAGE_SIZE + i; updateControls relies on both mappings.
     */
    private final List<Button> packButtons = new ArrayList<>(), offerButtons = new ArrayList<>();
    private final Label end, title, status, shopBalance, pageNumber;
    private final Label candy, apples, freeCountdown;
    private final Image countdownShade;
    private final PackButton free, paid;
    private final TextButton retry, previous, next, back;
    /**
     * Last state and result seen by refresh, compared by reference, so any new object from the use
     * case counts as a change.
     */
    private HalloweenState shownState;
    private HalloweenResult shownResult;
    /**
     * Door number 1..6 currently drawn open, or 0 for none.
     */
    private int opened;
    private int pageIndex;
    private boolean shopping;
    /**
     * Shop offers in display order; replaced whenever refresh sees a new state.
     */
    private List<HalloweenState.Offer> orderedOffers = Collections.emptyList();
    /**
     * Seconds accumulated since the last periodic updateControls call in act().
     */
    private float tick;

    public HalloweenWindow(UiSkin ui, HalloweenUseCase useCase, GameDataRepository data,
                           ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, null, onClose);
        this.useCase = useCase; this.data = data; this.confirm = confirm;
        // The frame is added to the window first so every later actor draws above it.
        picture(this, "frame", 0, 0, 1047, 748);
        // Both pages are added before the title, status and retry actors, so those stay on top
        // whichever page is visible.
        addActor(main); addActor(shop);

        // Main page.
        picture(main, "street", 50, 265, 676, 426);
        picture(main, "rules", 50, 95, 945, 171);
        label(main, "Описание:", 86, 116, 700, 26, true, 1.3f);
        label(main, "1. Каждые 3 часа можно получить конфеты бесплатно.\n"
                + "2. Один из трёх наборов в день. Обновление в 00:00 МСК.\n"
                + "3. Яблочки выпадают за победы в обычных подземельях.\n"
                + "4. Конфеты и яблочки меняются на награды в магазине.", 86, 145, 710, 91, true, 1.05f);
        label(main, "До конца события", 795, 147, 180, 23, false, 1.05f);
        end = label(main, "—", 802, 177, 180, 25, true, 1.1f);
        label(main, "5 конфет за любой дверью; подарок — за красной", 170, 265, 540, 23, true, 1.05f);
        // Six doors in two rows of three; for example i = 4 gives column 1, row 1, so x = 110 +
        // 188 = 298 and y = 289 + 164 = 453.
        for (int i = 0; i < 6; i++) {
            int n = i + 1;
            ImageButton.ImageButtonStyle s = new ImageButton.ImageButtonStyle();
            s.imageUp = ui.image(PACK, doorImage(n, false));
            s.imageChecked = ui.image(PACK, doorImage(n, true));
            ImageButton door = new ImageButton(s);
            // Doors only display state: updateControls checks the opened door, so clicks are not
            // needed.
            door.setTouchable(Touchable.disabled);
            door.getImageCell().size(133, 157);
            door.setName("halloween-door-" + n);
            at(main, door, 110 + i % 3 * 188, 289 + i / 3 * 164, 133, 157);
            doors.add(door);

            // Reward text shown under the opened door.
            Label name = label(main, "", 110 + i % 3 * 188, 429 + i / 3 * 164, 133, 20, true, .92f);
            name.setName("halloween-door-reward-" + n);
            name.setAlignment(Align.center);
            doorNames.add(name);
        }
        picture(main, "cat", 638, 560, 70, 111);
        // Gift box art; the nested page holds the pack rows.
        picture(main, "sets", 724, 269, 276, 253);
        // Added after the gift art so the pack rows draw over it.
        main.addActor(packRows);
        free = packButton(main, "free", "halloween-free", 133, 621, 190, 57,
                () -> useCase.action(1, 0));
        free.setGrayShader(grayShader(ui));
        // The prompt reads useCase.state() at click time, so the candy and gold amounts match the
        // current state; confirming sends mode 2.
        paid = packButton(main, "paid", "halloween-paid", 398, 635, 187, 43,
                () -> ask("Получить " + useCase.state().paidCandy + " конфет за "
                        + number(useCase.state().paidGold) + " золота?\nПодарок только за красной дверью.",
                        2, 0));
        // Dark backing behind the free-candy countdown.
        countdownShade = new Image(ui.skin().newDrawable("white", new Color(.22f, .22f, .22f, 1)));
        countdownShade.setTouchable(Touchable.disabled);
        at(main, countdownShade, 182, 645, 131, 26);
        freeCountdown = new GlowLabel("", countdownStyle(ui));
        freeCountdown.setName("halloween-free-countdown"); freeCountdown.setTouchable(Touchable.disabled);
        freeCountdown.setAlignment(Align.center); at(main, freeCountdown, 182, 644, 131, 28);
        // The banner switches to the shop page.
        packButton(main, "banner", "halloween-shop", 724, 511, 273, 152, () -> showShop(true));
        label(main, "Магазин события", 752, 513, 222, 24, true, 1.05f).setAlignment(Align.center);
        panel(main, 724, 657, 276, 42);
        balanceIcon(170, "halloween-candy-icon", 746);
        candy = label(main, "", 772, 666, 86, 24, true, .9f); candy.setName("halloween-candy-count");
        candy.setEllipsis(true);
        balanceIcon(173, "halloween-apple-icon", 864);
        apples = label(main, "", 890, 666, 96, 24, true, .9f); apples.setName("halloween-apple-count");
        apples.setEllipsis(true);

        // Shop page.
        panel(shop, 50, 102, 945, 56);
        shopBalance = label(shop, "", 75, 115, 900, 26, true, 1.1f);
        shop.addActor(offerRows);
        previous = textButton(shop, "<", "halloween-previous", 420, 662, 44, 27, () -> turn(-1));
        next = textButton(shop, ">", "halloween-next", 580, 662, 44, 27, () -> turn(1));
        pageNumber = label(shop, "", 464, 664, 116, 25, true, 1f); pageNumber.setAlignment(Align.center);
        back = textButton(shop, "К дверям", "halloween-back", 65, 662, 130, 27, () -> showShop(false));

        title = new GlowLabel("Хэллоуин", ui.skin(), "title");
        title.setFontScale(2f); title.setAlignment(Align.center); at(this, title, 305, 43, 435, 40);
        status = label(this, "", 65, 703, 720, 30, false, .93f); status.setName("halloween-status");
        status.setWrap(true);
        // Visible only while useCase.canRetry() is true, as set in updateControls.
        retry = textButton(this, "Повторить запрос", "halloween-retry", 820, 704, 177, 28, useCase::retry);
        addClose(993, 65);
        // Runs the first refresh, which builds packs and offers and sets every control; it comes
        // last because updateControls touches nearly every field assigned above.
        showShop(false);
    }

    /**
     * childrenOnly lets clicks on the empty area of a page pass through while its children stay
     * clickable.
     */
    private static Group page() { Group g = new Group(); g.setSize(1047, 748); g.setTouchable(Touchable.childrenOnly); return g; }

    /**
     * Puts a 24×24 icon in the main page's balance bar; when there is no repository or no config
     * for the id, the Image gets a null drawable and stays empty.
     */
    private void balanceIcon(int itemId, String name, float x) {
        ItemConfig item = data == null ? null : data.item(itemId);
        Image icon = new Image(item == null ? null : ui.icon("item", item.icon())); icon.setName(name);
        icon.setTouchable(Touchable.disabled);
        at(main, icon, x, 666, 24, 24);
    }

    /** @return the shared gray shader, or null if it could not be loaded. */
    private static ShaderProgram grayShader(UiSkin ui) {
        String key = "halloween-gray";
        if (!ui.skin().has(key, ShaderProgram.class)) {
            ShaderProgram shader = GrayImage.loadShader();
            if (shader == null) return null;
            ui.skin().add(key, shader, ShaderProgram.class);
        }
        return ui.skin().get(key, ShaderProgram.class);
    }

    /**
     * Loads the countdown font once and stores it in the skin, at half scale with linear filtering
     * and fractional positions so it renders smoothly; each call makes a new LabelStyle around the
     * shared font.
     */
    private static Label.LabelStyle countdownStyle(UiSkin ui) {
        String key = "halloween-countdown-font";
        if (!ui.skin().has(key, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/shop20bold.fnt"); font.getData().setScale(.5f);
            font.setUseIntegerPositions(false);
            for (TextureRegion region : font.getRegions()) region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ui.skin().add(key, font, BitmapFont.class);
        }
        return new Label.LabelStyle(ui.skin().get(key, BitmapFont.class), Color.WHITE);
    }

    /**
     * MoneyText.fit is given a test that sets the text and checks it fits the label width at scale
     * .9; if the chosen text still overflows, the compact form is used and the font shrunk until
     * it fits, e.g. width 86 and preferred width 120 give scale 85 × .9 / 120 ≈ .64. The tooltip
     * always shows the full grouped number.
     */
    private void balance(Label value, long amount, String name) {
        value.setFontScale(.9f);
        value.setText(MoneyText.fit(amount, text -> { value.setText(text); return value.getPrefWidth() <= value.getWidth(); }));
        if (value.getPrefWidth() > value.getWidth()) {
            // Still too wide: use the compact form and shrink it to fit.
            value.setText(MoneyText.compact(amount));
            value.setFontScale((value.getWidth() - 1f) * .9f / value.getPrefWidth());
        }
        HudTooltip.number(ui, value, name + ": " + number(amount));
    }

    /**
     * Converts a top-left y into libGDX's bottom-left y using the parent's height and adds the
     * actor; in a 748-high page, y = 95 with height 171 becomes 748 − 95 − 171 = 482.
     */
    private static <T extends Actor> T at(Group parent, T actor, float x, float y, float width, float height) {
        actor.setBounds(x, parent.getHeight() - y - height, width, height); parent.addActor(actor); return actor;
    }

    private Image picture(Group parent, String region, float x, float y, float width, float height) {
        Image actor = new Image(ui.image(PACK, region)); actor.setTouchable(Touchable.disabled);
        return at(parent, actor, x, y, width, height);
    }
    /**
     * A stretchable panel cut from the "sets" region with 18-pixel borders on each side.
     */
    private void panel(Group parent, float x, float y, float width, float height) {
        Image actor = new Image(ui.ninePatch(PACK, "sets", 18, 18, 18, 18)); actor.setTouchable(Touchable.disabled);
        at(parent, actor, x, y, width, height);
    }
    /**
     * yellow picks the skin's "title" style, otherwise "titleWhite"; labels never take touch
     * input.
     */
    private Label label(Group parent, String text, float x, float y, float width, float height,
                        boolean yellow, float scale) {
        Label actor = new GlowLabel(text, ui.skin(), yellow ? "title" : "titleWhite"); actor.setFontScale(scale);
        actor.setAlignment(Align.left); actor.setTouchable(Touchable.disabled);
        return at(parent, actor, x, y, width, height);
    }
    /**
     * The banner image is built with 1 and all other images with 3 as PackButton's fourth
     * argument.
     */
    private PackButton packButton(Group parent, String image, String id, float x, float y,
                                 float width, float height, Runnable run) {
        PackButton actor = new PackButton(ui, PACK, image, image.equals("banner") ? 1 : 3, false, run);
        actor.setName(id); return at(parent, actor, x, y, width, height);
    }
    private TextButton textButton(Group parent, String text, String id, float x, float y,
                                  float width, float height, Runnable run) {
        TextButton actor = new TextButton(text, ui.skin()); actor.setName(id); listen(actor, run);
        return at(parent, actor, x, y, width, height);
    }
    /**
     * The disabled check runs when the event fires, so a change on a disabled button does nothing.
     */
    private static void listen(Button button, Runnable run) {
        button.addListener(new ChangeListener() { @Override public void changed(ChangeEvent event, Actor a) {
            if (!button.isDisabled()) run.run(); } });
    }
    /**
     * Clicks are dropped silently while the use case is busy or inactive, or when there is no
     * confirm dialog; the action runs only after the player confirms.
     */
    private void ask(String prompt, int mode, int target) {
        if (useCase.busy() || !useCase.active() || confirm == null) return;
        confirm.ask(prompt, () -> useCase.action(mode, target));
    }

    /**
     * Falls back to a numbered placeholder name when the repository or the item config is absent.
     */
    private String itemName(int itemId) { ItemConfig item = data == null ? null : data.item(itemId);
        return item == null ? "Предмет №" + itemId : item.name(); }

    /**
     * Shows one page, swaps the title text and refreshes, so the status hint matches the visible
     * page.
     */
    public void showShop(boolean value) {
        shopping = value; main.setVisible(!value); shop.setVisible(value);
        if (title != null) title.setText(value ? "Магазин Хэллоуина" : "Хэллоуин");
        refresh();
    }
    /**
     * Clamps the new index to the valid pages, e.g. with 20 offers (3 pages) index 2 plus 1 stays
     * 2, then rebuilds only the offer rows.
     */
    private void turn(int direction) { pageIndex = Math.max(0, Math.min(pages() - 1, pageIndex + direction));
        buildOffers(); updateControls(); }
    /**
     * Ceiling division with a floor of 1, so 9 offers give 1 page, 10 give 2, and an empty shop
     * still shows "1 / 1".
     */
    private int pages() { return Math.max(1, (orderedOffers.size() + PAGE_SIZE - 1) / PAGE_SIZE); }

    public void refresh() {
        HalloweenState state = useCase.state();
        // A new state rebuilds both row sets; the page index is clamped first in case the shop
        // shrank, e.g. page index 2 with 10 offers becomes 1.
        if (shownState != state) { shownState = state; orderedOffers = HalloweenShopOrder.byPrice(state.shop);
            pageIndex = Math.min(pageIndex, pages() - 1); buildPacks(); buildOffers(); }
        HalloweenResult result = useCase.lastResult();
        // Any new result closes the door; only a successful (status 0) door action of mode 1 or 2
        // opens door number result.target.
        if (shownResult != result) { shownResult = result; opened = 0;
            if (result != null && result.status == 0
                    && (result.mode == 1
                       || result.mode == 2)) opened = result.target; }
        // A pending door request hides the last opened door.
        if (useCase.pending() != null && (useCase.pending().mode == 1
                || useCase.pending().mode == 2)) opened = 0;
        updateControls();
    }

    /**
     * Builds at most three pack rows, each with a name, up to three reward icons, a buy button
     * that sends mode 3 with the pack id after confirmation, and the gold price; because the loop
     * stops after three rows, packButtons stays aligned with the first entries of state.packs.
     */
    private void buildPacks() {
        packRows.clearChildren(); packButtons.clear(); int row = 0;
        for (HalloweenState.Pack pack : useCase.state().packs) {
            // Rows are 78 pixels apart: row 0 at y = 278, row 1 at 356, row 2 at 434.
            if (row >= 3) break; float y = 278 + row++ * 78;
            label(packRows, pack.name, 739, y, 248, 18, true, .92f).setEllipsis(true);
            int reward = 0;
            for (HalloweenState.Reward item : pack.rewards) { if (reward >= 3) break;
                at(packRows, new HalloweenItem(ui, data, item.itemId, item.count), 740 + reward++ * 53, y + 25, 53, 49); }
            PackButton buy = packButton(packRows, "buy", "halloween-pack-" + pack.id, 905, y + 28, 84, 29,
                    () -> ask("Купить «" + pack.name + "» за " + number(pack.gold)
                            + " золота? Сегодня можно выбрать один набор.", 3, pack.id));
            packButtons.add(buy);
            label(packRows, number(pack.gold) + " зол.", 902, y + 57, 94, 18, true, .85f).setAlignment(Align.center);
        }
    }

    /**
     * Draws the current page's slice of orderedOffers; each cell shows name and count, four cost
     * lines, the item icon, an exchange button that sends mode 4 with the offer id after
     * confirmation, and the remaining stock.
     */
    private void buildOffers() {
        offerRows.clearChildren(); offerButtons.clear();
        int first = pageIndex * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && first + i < orderedOffers.size(); i++) {
            HalloweenState.Offer offer = orderedOffers.get(first + i);
            // Cells are 312 wide and 165 tall apart; e.g. i = 5 gives x = 58 + 2 × 312 = 682 and y
            // = 168 + 165 = 333.
            float x = 58 + i % 3 * 312, y = 168 + i / 3 * 165;
            panel(offerRows, x, y, 306, 157);
            label(offerRows, itemName(offer.itemId) + (offer.count > 1 ? " ×" + offer.count : ""), x + 13,
                    y + 7, 280, 24, true, 1.05f).setEllipsis(true);
            String[] names = { "Конфеты", "Золото", "Серебро", "Яблочки" };
            long[] costs = { offer.candy, offer.gold, offer.silver, offer.apples };
            for (int row = 0; row < costs.length; row++) {
                label(offerRows, names[row] + ":", x + 13, y + 38 + row * 22, 80, 21, false, 1f);
                label(offerRows, number(costs[row]), x + 92, y + 38 + row * 22, 118, 21, true, 1f).setAlignment(Align.right);
            }
            at(offerRows, new HalloweenItem(ui, data, offer.itemId, offer.count), x + 232, y + 37, 53, 49);
            TextButton buy = textButton(offerRows, "Обменять", "halloween-offer-" + offer.id, x + 216, y + 88, 81, 28,
                    () -> ask("Обменять на «" + itemName(offer.itemId) + "» ×" + offer.count + "?\n"
                            + price(offer), 4, offer.id));
            offerButtons.add(buy);
            // A negative remaining count means unlimited stock; zero disables the button in
            // updateControls.
            label(offerRows, offer.remaining < 0 ? "Без ограничения" : "Осталось: " + offer.remaining,
                    x + 13, y + 121, 278, 18, false, .87f);
        }
        // Shown 1-based, e.g. index 0 of 2 pages reads "1 / 2".
        pageNumber.setText((pageIndex + 1) + " / " + pages());
    }
    private static String price(HalloweenState.Offer offer) {
        return number(offer.candy) + " конфет, " + number(offer.apples) + " яблочек, "
                + number(offer.gold) + " золота, " + number(offer.silver) + " серебра";
    }

    /**
     * Recomputes everything time- or state-dependent; available requires an active, idle use case
     * and gates every action button.
     */
    private void updateControls() {
        HalloweenState state = useCase.state();
        boolean available = useCase.active() && !useCase.busy();
        // Seconds until the free claim opens, floored at 0; the free button needs both zero wait
        // and freeCandy > 0, and is grayed exactly when disabled.
        long wait = Math.max(0, state.freeReadyAt - useCase.serverNow());
        enabled(free, available && wait == 0 && state.freeCandy > 0); free.setGray(free.isDisabled());
        freeCountdown.setText(wait > 0 ? countdown(wait, false) : "");
        // The countdown and its shade appear only while the event is active and a wait remains.
        freeCountdown.setVisible(useCase.active() && wait > 0);
        countdownShade.setVisible(freeCountdown.isVisible());
        enabled(paid, available && state.paidCandy > 0);
        HalloweenResult reward = useCase.lastResult();
        // Built from the last result whatever its status, but shown only under the opened door,
        // e.g. candyDelta 5 with rewards gives "+5 конфет и подарок".
        String rewardText = reward == null ? "" : "+" + reward.candyDelta + " конфет"
                + (reward.rewards.isEmpty() ? "" : " и подарок");
        for (int i = 0; i < doors.size(); i++) { ImageButton door = doors.get(i); int n = i + 1;
            door.setChecked(n == opened); doorNames.get(i).setText(n == opened ? rewardText : ""); }
        for (int i = 0; i < packButtons.size(); i++) { HalloweenState.Pack pack = state.packs.get(i);
            // Once anything is bought today every pack button is disabled, whatever each pack's
            // own flag.
            enabled(packButtons.get(i), available && pack.available && !state.purchasedToday); }
        // An offer is enabled when its stock is nonzero (negative counts as unlimited) and the
        // player's candy and apples cover its cost; gold and silver are not compared here.
        for (int i = 0; i < offerButtons.size(); i++) { HalloweenState.Offer offer = orderedOffers.get(pageIndex * PAGE_SIZE + i);
            enabled(offerButtons.get(i), available && offer.remaining != 0
                    && offer.candy <= state.candy && offer.apples <= state.apples); }
        // No server time yet: show a dash instead of the event countdown.
        end.setText(state.serverTime == 0 ? "—"
                : countdown(state.endsAt - useCase.serverNow(), true));
        balance(candy, state.candy, "Конфеты"); balance(apples, state.apples, "Яблочки");
        shopBalance.setText("Конфеты: " + number(state.candy) + "     Яблочки: " + number(state.apples)
                + (useCase.active() ? "" : "     Событие завершено"));
        // A non-empty use case message wins; otherwise the text depends on whether the event is
        // active and which page is shown.
        status.setText(useCase.message().isEmpty() ? (useCase.active()
                ? (shopping ? "Для обмена нужны все указанные ресурсы одновременно." : "") : "Событие сейчас недоступно.")
                : useCase.message());
        HalloweenResult result = useCase.lastResult();
        // A successful door result replaces the status with the full reward list, but only while
        // nothing is pending and the shown message is still that result's own.
        if (result != null && result.status == 0
                && (result.mode == 1 || result.mode == 2)
                && useCase.pending() == null && useCase.message().equals(result.message)) {
            StringBuilder text = new StringBuilder("Получено: +" + result.candyDelta + " конфет");
            for (HalloweenState.Reward item : result.rewards)
                text.append(", ").append(itemName(item.itemId)).append(" ×").append(item.count);
            status.setText(text.append('.'));
        }
        retry.setVisible(useCase.canRetry());
        // Paging buttons are disabled at the first and last page.
        enabled(previous, pageIndex > 0); enabled(next, pageIndex + 1 < pages());
    }

    private static String doorImage(int number, boolean open) {
        // Doors 3 and 4 use the "door-b" art and the rest "door-a"; opening appends "-open".
        String closed = (number == 3 || number == 4) ? "door-b" : "door-a";
        return open ? closed + "-open" : closed;
    }
    /**
     * Disables the button, blocks its touch input and dims it to a translucent gray.
     */
    private static void enabled(Button button, boolean value) { button.setDisabled(!value);
        button.setTouchable(value ? Touchable.enabled : Touchable.disabled);
        button.setColor(value ? Color.WHITE : new Color(.62f, .62f, .62f, .8f)); }
    @Override public void act(float delta) { super.act(delta); tick += delta;
        // Refresh the controls four times a second.
        if (tick >= .25f) { tick = 0; updateControls(); } }
    /**
     * Scales the window to fit with a 16 by 12 pixel margin, never above 1 or below .1, and
     * centres it on whole pixels; e.g. a width of 800 gives 784 / 1047 ≈ .75.
     */
    @Override public void center(float width, float height) { float scale = Math.min(1,
            Math.min((width - 16) / getWidth(), (height - 12) / getHeight()));
        setOrigin(0, 0); setScale(Math.max(.1f, scale));
        setPosition(Math.round((width - this.getWidth() * this.getScaleX()) / 2f),
                Math.round((height - this.getHeight() * this.getScaleY()) / 2f)); }
    public boolean shopping() { return shopping; }
    public int openedDoor() { return opened; }
    /**
     * Negative input shows as zero; with days set, 93784 seconds gives "1 д. 2 ч.", otherwise 3725
     * seconds gives "01:02:05" and hours are not capped at 24.
     */
    private static String countdown(long seconds, boolean days) { long left = Math.max(0, seconds);
        // Days are shown only when requested.
        if (days && left >= 86400) return (left / 86400) + " д. " + ((left / 3600) % 24) + " ч.";
        return String.format("%02d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60); }
    /** Space-separated thousands: 1 234 567. */
    static String number(long value) {
        String raw = Long.toString(value); StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) { if (i > 0 && (raw.length() - i) % 3 == 0) out.append(' ');
            out.append(raw.charAt(i)); } return out.toString();
    }
}
