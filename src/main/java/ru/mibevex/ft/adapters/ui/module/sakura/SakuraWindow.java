package ru.mibevex.ft.adapters.ui.module.sakura;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.effect.EffectFlash;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.TreeCosts;
import ru.mibevex.ft.domain.entity.TreeState;
import ru.mibevex.ft.domain.entity.TreeVisitPage;
import ru.mibevex.ft.domain.service.TreePlan;

/**
 * The sakura window: the player's own tree or a friend's, with watering,
 * shaking, the cooldown, the friend list and the visit log. Limits and costs
 * are worked out by {@link TreePlan}; this window only draws them and forwards
 * the presses to the tree use case.
 */
public final class SakuraWindow extends PackWindow implements Disposable {

    /** The layout sprite with the backdrop and the controls. */
    private static final String PANEL = "shakeTreePanel";

    /** Refusal texts. */
    private static final String NO_GOLD = "Недостаточно золота";
    private static final String WATERS_OVER = "Поливы на сегодня закончились";
    private static final String COOLDOWN_RUNS = "Лейка ещё не наполнилась";
    private static final String SHAKES_OVER = "Встряски на сегодня закончились";
    private static final String NO_COOLDOWN = "Откат уже кончился";
    private static final String FRIEND_WATERED = "Это дерево вы сегодня уже поливали";

    /** The effect index of the watering splash. */
    private static final int WATER_EFFECT = 51;

    /** The countdown is drawn in red. */
    private static final Color COOLDOWN_COLOR = new Color(1f, 0f, 0f, 1f);

    /** Gold and silver, in the order they sit on the panel. */
    private static final int MONEY_CHARS = 10;
    /**
     * MONEY_X, MONEY_ICONS and MONEY_NAMES are read with the same slot index. MONEY_X sets the
     * slot count, so all three must stay the same length. Slot 0 is gold and slot 1 is silver.
     */
    private static final float[] MONEY_X = {54f, 142f};
    private static final float MONEY_Y = 60f;
    private static final float MONEY_HEIGHT = 18f;
    private static final float MONEY_TEXT_DX = 25f;
    private static final float MONEY_TEXT_WIDTH = 70f;
    private static final String[] MONEY_ICONS = {"iconGold", "iconSilver"};
    private static final String[] MONEY_NAMES = {"Золото", "Серебро"};

    private static final String TITLE = "Сакура";
    private static final float TITLE_X = 122f;
    private static final float TITLE_Y = 7f;
    private static final float TITLE_WIDTH = 121f;
    private static final float TITLE_HEIGHT = 26f;

    private static final float WATERS_CAPTION_X = 150.5f;
    private static final float WATERS_CAPTION_Y = 88.25f;
    private static final float WATERS_CAPTION_WIDTH = 112.5f;
    private static final float WATERS_CAPTION_HEIGHT = 18f;
    private static final String WATERS_CAPTION = "Оставшаяся вода";

    /** The shakes label is widened beyond its layout slot. */
    private static final float SHAKES_X = 28f;
    private static final float SHAKES_WIDTH = 325f;

    private static final float CLOSE_X = 335f;
    private static final float CLOSE_Y = 12f;

    /** Where the watering splash plays. */
    private static final float EFFECT_X = 200f;
    private static final float EFFECT_Y = 200f;
    private static final float DISABLED_ALPHA = 0.5f;

    private final TreeUseCase tree;
    private final FriendUseCase friends;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;

    private final SakuraFriendPanel friendPanel;
    private final Image kettle;
    private final HudBar experience;
    private final Label nameText;
    private final Label levelText;
    private final Label expText;
    private final Label watersText;
    private final Label timeText;
    private final Label shakesText;
    private final Label silverText;
    private final Label watersCaption;
    private final PackButton waterBtn;
    private final PackButton clearBtn;
    private final PackButton shakeBtn;
    private final PackButton shakeTenBtn;
    private final PackButton recordBtn;
    private final PackButton displayBtn;
    private final TextTooltip waterTip;
    private final TextTooltip shakeTip;
    private final TextTooltip shakeTenTip;
    /** The watering splash. */
    private final EffectFlash effect;
    private final SakuraRecordPanel recordPanel;
    /** The gold and silver values. */
    private final Label[] money = new Label[MONEY_X.length];
    /** Their tooltips with the currency name and exact amount. */
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];

    /** The player's last stats; null until the first arrive. */
    private PlayerStats stats;

    /** The tree shown now; a blank one until the first one lands. */
    private TreeState state = new TreeState();
    /** The waters done when the player's own watering was sent; -2 when none is pending. */
    private int wateringTimes = -2;
    /** The friend whose tree a watering was just sent to ("" for none). */
    private String wateringFriendId = "";
    /** Milliseconds until the watering can is full again; counted down in {@link #act(float)}. */
    private float cooldown;

    public SakuraWindow(UiSkin ui,
                        TreeUseCase tree,
                        FriendUseCase friends,
                        GameDataRepository gameData,
                        ConfirmWindow.Ask confirm,
                        Consumer<String> alert,
                        Runnable onClose) {
        super(ui, "moneyTree", PANEL, onClose);
        this.tree = tree;
        this.friends = friends;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;

        UiLayout.Sprite lay = layout.sprite(PANEL);
        friendPanel = new SakuraFriendPanel(ui, gameData, this::showOwnTree, this::showFriendTree, this::waterAll);
        /* A tab switch reloads the list for the new tab. */
        friendPanel.onTabChanged(this::refreshFriends);
        // Index 0 puts the friend panel behind the other actors, so everything added later draws
        // over it.
        addActorAt(0, friendPanel);
        friendPanel.setTouchable(Touchable.disabled);
        // The panel starts at x 173, the same x as the closed slide target, and takes no touches.
        friendPanel.setPosition(173f, getHeight() - 20f - friendPanel.getHeight());
        addClose(CLOSE_X, CLOSE_Y);
        addMoney(ui);

        kettle = SakuraPack.part(ui, lay, "kettle");
        addActor(kettle);

        /* The experience bar fills the expFill part of the layout. */
        UiLayout.Part expPart = SakuraPack.partSpec(lay, "expFill");
        experience = new HudBar(ui.region("moneyTree", "expFill"));
        experience.setBounds(Math.round(expPart.x()), Math.round(expPart.y()), expPart.width(), expPart.height());
        addActor(experience);

        nameText = add(SakuraPack.label(ui, lay, "nameTxt"));
        levelText = add(SakuraPack.label(ui, lay, "levelTxt"));
        expText = add(SakuraPack.label(ui, lay, "experienceTxt"));
        watersText = add(SakuraPack.label(ui, lay, "wateringTimeTxt"));
        timeText = add(SakuraPack.label(ui, lay, "timeTxt"));
        shakesText = add(SakuraPack.label(ui, lay, "shakeTimeTxt"));
        // X and width are set after the layout places the label, so they override its slot.
        shakesText.setX(SHAKES_X);
        shakesText.setWidth(SHAKES_WIDTH);
        silverText = add(SakuraPack.label(ui, lay, "getSilverTxt"));
        Label titleLabel = SakuraPack.title(ui, TITLE);
        /* Fonts with line glyphs sit in a different title slot. */
        boolean spriteFont = CaptionLabel.hasLineGlyphs(titleLabel.getStyle().font);
        // The title slot depends on the font: y 7 and height 26 with line glyphs, otherwise y 12
        // and height 24.
        put(titleLabel, TITLE_X, spriteFont ? TITLE_Y : 12f, TITLE_WIDTH, spriteFont ? TITLE_HEIGHT : 24f);
        watersCaption = SakuraPack.caption(ui, WATERS_CAPTION, 16);
        put(watersCaption, WATERS_CAPTION_X, WATERS_CAPTION_Y, WATERS_CAPTION_WIDTH, WATERS_CAPTION_HEIGHT);

        waterBtn = button(ui, lay, "wateringBtn", this::water);
        clearBtn = button(ui, lay, "cleanTimeBtn", this::clearCooldown);
        shakeBtn = button(ui, lay, "shakeBtn", this::shake);
        shakeTenBtn = button(ui, lay, "fastShakeBtn", this::shakeTen);
        recordBtn = button(ui, lay, "recordBtn", this::openRecord);
        displayBtn = button(ui, lay, "displayBtn", this::slideFriends);

        waterBtn.addListener(HudTooltip.text(ui,  "Радужное дерево можно улучшать поливом, чем выше уровень радужного дерева, тем больше серебра можно получить"));
        waterTip = HudTooltip.text(ui, "");
        shakeTip = HudTooltip.text(ui, "");
        shakeTenTip = HudTooltip.text(ui, "");
        clearBtn.addListener(waterTip);
        shakeBtn.addListener(shakeTip);
        shakeTenBtn.addListener(shakeTenTip);

        effect = new EffectFlash(gameData.effect(WATER_EFFECT), false);
        // The splash actor has no size. It only marks the point where play() draws.
        put(effect, EFFECT_X, EFFECT_Y, 0f, 0f);

        /* Hidden until the record button opens it. */
        recordPanel = new SakuraRecordPanel(ui, this::closeRecord);
        recordPanel.setVisible(false);
        put(recordPanel, 34f, 63f, recordPanel.getWidth(), recordPanel.getHeight());

        // refresh() touches every widget, so it can only run after all of them are built.
        refresh();
    }

    /** Redraws the tree. Plays the splash if a watering sent from here has just landed. */
    public void showTree(TreeState tree) {
        TreeState before = state;
        state = tree == null ? new TreeState() : tree;
        // Each new state restarts the countdown from the server's figure at this moment. Ticks
        // counted so far in act() are dropped.
        cooldown = state.cooldownLeft(System.currentTimeMillis());

        /* A pending watering is forgotten when the selection is not ready or another tree is shown. */
        if (!this.tree.selectionReady() || !before.ownerId().equals(state.ownerId())) {
            wateringTimes = -2;
            wateringFriendId = "";
        }
        // A watering sent at watersDone n is confirmed when the tree comes back with n + 1. For
        // example, sent at 3, it arrives as 4, the splash plays, and wateringTimes becomes 4. A
        // second copy of that state then needs 5, so the splash is not replayed. The -2 marker
        // never matches while watersDone() is zero or more.
        if (state.own() && wateringTimes == state.watersDone() - 1) {
            wateringTimes = state.watersDone();
            playWatering();
        }

        /* The friend's tree may no longer be watered: the watering sent from here went through. */
        if (!state.own() && state.ownerId().equals(wateringFriendId) && !state.friendWaterAllowed()) {
            wateringFriendId = "";
            playWatering();
        }
        /* The visit log belongs to the player's own tree only. */
        if (before.own() != state.own() && !state.own()) {
            closeRecord();
        }
        refresh();
    }

    public void showVisitLog(TreeVisitPage page) {
        recordPanel.show(page);
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    public void showOwner(String nick, int roleId) {
        friendPanel.showOwner(nick, roleId);
    }

    public void refreshFriends() {
        // Only the tab that is active on the panel is loaded.
        friendPanel.showFriends(friends.friends(friendPanel.activeType()));
    }

    /** Refreshes both the friend list and the tree. */
    public void refreshAll() {
        refreshFriends();
        refresh();
    }

    /** Counts the cooldown down and refreshes once it runs out. */
    @Override
    public void act(float delta) {
        super.act(delta);
        // Returning at zero or below makes the refresh at the end fire only once, on the tick that
        // crosses zero.
        if (cooldown <= 0f) return;
        // delta comes in seconds and the countdown is in milliseconds. A 0.016 s frame takes 16 ms
        // off.
        cooldown -= delta * 1000f;
        if (cooldown <= 0f) {
            cooldown = 0f;
            refresh();
            return;
        }
        timeText.setText(SakuraText.cooldown((long) cooldown));
    }

    /** Closing also hides the visit log. */
    @Override
    public void close() {
        // The visit log is hidden before the window itself closes, so it is not visible on the
        // next open.
        closeRecord();
        super.close();
    }

    @Override
    public void dispose() {
        effect.dispose();
    }

    /** Waters the shown tree unless {@link TreePlan} refuses. */
    public void water() {
        // Presses are ignored until the tree selection is ready. This holds for both own and
        // friend trees.
        if (!tree.selectionReady()) return;

        if (state.own()) {
            // The cast drops the fraction of a millisecond before the limit check.
            TreePlan.Refusal said = TreePlan.waterRefusal(state, costs(), (long) cooldown);
            if (said != TreePlan.Refusal.NONE) {
                say(said);
                return;
            }
            /* Remembered so the splash plays when the watered tree comes back. */
            wateringTimes = state.watersDone();
            tree.water();
        } else {
            TreePlan.Refusal said = TreePlan.friendWaterRefusal(state);
            if (said != TreePlan.Refusal.NONE) {
                say(said);
                return;
            }
            wateringFriendId = state.ownerId();
            tree.water();
        }
    }

    /** A shake that costs gold is confirmed first; a free one is sent at once. */
    private void shake() {
        TreeCosts costs = costs();
        TreePlan.Refusal refusal = TreePlan.shakeRefusal(state, costs, stats);
        if (refusal != TreePlan.Refusal.NONE) {
            say(refusal);
            return;
        }
        int cost = TreePlan.shakeCost(state.shakesDone(), costs);
        if (cost <= 0) {
            tree.shake();
            return;
        }
        // Without a confirm dialog, a paid shake is not sent at all.
        if (confirm == null) return;
        confirm.ask("TREE_ONE_MONEY", SakuraText.askShake(cost), tree::shake);
    }

    /** The mass shake is always confirmed. */
    private void shakeTen() {
        TreeCosts costs = costs();
        TreePlan.Refusal refusal = TreePlan.tenShakeRefusal(state, costs, stats);
        if (refusal != TreePlan.Refusal.NONE) {
            say(refusal);
            return;
        }
        // Without a confirm dialog, the mass shake is never sent.
        if (confirm == null) return;
        int cost = TreePlan.tenShakeCost(state, costs, stats);
        // pays is the number of shakes covered by the confirmed price. It goes into the question
        // together with the total cost.
        int pays = TreePlan.tenShakeCount(state, costs, stats);
        confirm.ask("TREE_TEN_MONEY", SakuraText.askShakeMany(cost, pays), tree::shakeTen);
    }

    /** Clearing the cooldown costs gold and is confirmed first. */
    private void clearCooldown() {
        TreeCosts costs = costs();
        TreePlan.Refusal refusal = TreePlan.clearRefusal(state, costs, stats, (long) cooldown);
        if (refusal != TreePlan.Refusal.NONE) {
            say(refusal);
            return;
        }
        // Without a confirm dialog, clearing the cooldown is never sent.
        if (confirm == null) return;
        confirm.ask("TREE_CLEAR", SakuraText.askClear(costs.clearCooldownGold()), tree::clearCooldown);
    }

    /** Quick watering from the friend panel; refused below its VIP level. */
    private void waterAll() {
        TreeCosts costs = costs();
        // Any refusal here is shown as a VIP shortfall with the quick-water level, not through
        // say().
        if (TreePlan.waterAllRefusal(costs, stats) != TreePlan.Refusal.NONE) {
            alert(SakuraText.vipTooLow(costs.quickWaterVip()));
            return;
        }
        tree.waterAll();
    }

    /** Opens the visit log; only for the player's own tree. */
    public void openRecord() {
        // A friend's tree never requests or shows the log.
        if (!state.own()) return;
        tree.requestVisitLog();
        recordPanel.setVisible(true);
        recordPanel.toFront();
    }

    private void closeRecord() {
        recordPanel.setVisible(false);
    }

    private void showOwnTree() {
        tree.showOwnTree();
    }

    private void showFriendTree(String playerId) {
        tree.showFriendTree(playerId);
    }

    /** Slides the friend panel between its two positions; it takes touches only once fully open. */
    public void slideFriends() {
        boolean closing = friendPanel.slidOut();
        float toX = closing ? 173f : 364f;
        float y = getHeight() - 20f - friendPanel.getHeight();
        // A press during a running slide cancels it, together with its pending touch enable,
        // before the new slide starts.
        friendPanel.clearActions();
        friendPanel.setTouchable(Touchable.disabled);
        Action slide = Actions.moveTo(toX, y, 0.5f);
        // A closing slide leaves the panel untouchable. An opening slide enables touches only
        // after the move ends.
        friendPanel.addAction(closing ? slide : Actions.sequence(slide, Actions.touchable(Touchable.enabled)));
    }

    private void refresh() {
        TreeCosts costs = costs();
        // Until stats arrive, both amounts read zero.
        moneyValue(0, stats == null ? 0L : stats.gold());
        moneyValue(1, stats != null ? stats.silver() : 0L);
        nameText.setText(state.ownerName());
        levelText.setText(SakuraText.level(state.level()));
        expText.setText(SakuraText.experience(state.exp(), TreePlan.expNeeded(state.level())));
        experience.setFraction(TreePlan.expFraction(state));

        // The quick-water button sits on the friend panel. It is updated for both kinds of tree.
        friendPanel.showWaterAll(TreePlan.quickWaterAllowed(costs, stats), SakuraText.vipLocked(costs.quickWaterVip()));

        if (state.own()) refreshOwn(costs);
        else refreshFriendTree();

    }

    private void refreshOwn(TreeCosts costs) {
        int left = TreePlan.watersLeft(state, costs);
        watersText.setText(SakuraText.waters(left, costs.dailyWater()));
        watersText.setVisible(true);
        watersCaption.setVisible(true);
        long perShake = TreePlan.silverPerShake(state, costs);
        silverText.setText(SakuraText.silverPerShake(perShake));
        shakesText.setText(SakuraText.shakesLeft(TreePlan.shakesLeft(state, costs, stats)));

        boolean cooling = cooldown > 0f;
        timeText.setVisible(true);
        timeText.setColor(COOLDOWN_COLOR);
        timeText.setText(cooling ? SakuraText.cooldown((long) cooldown) : "");
        /* The clear button only shows while the cooldown runs and waters remain. */
        clearBtn.setVisible(cooling && left > 0);
        /* The kettle and the water button hide while the cooldown runs. */
        kettle.setVisible(!cooling);
        waterBtn.setVisible(!cooling);
        // The button stays visible but dimmed when the selection is not ready or no waters are
        // left. water() checks both again on press.
        boolean waterDisabled = !tree.selectionReady() || left <= 0;
        waterBtn.setDisabled(waterDisabled);
        // The alpha is written into the button's own color, so every later refresh has to set it
        // back.
        waterBtn.getColor().a = waterDisabled ? DISABLED_ALPHA : 1f;
        shakeBtn.setVisible(true);
        shakeTenBtn.setVisible(true);
        recordBtn.setVisible(true);

        // This is the gold price of the next single shake. Zero or less means it is free, as in
        // shake().
        int foldNext = TreePlan.shakeCost(state.shakesDone(), costs);
        boolean enough = TreePlan.shakeRefusal(state, costs, stats) == TreePlan.Refusal.NONE;
        shakeBtn.setDisabled(!enough);
        shakeBtn.getColor().a = enough ? 1f : DISABLED_ALPHA;
        HudTooltip.setText(shakeTip, SakuraText.shakeHint(foldNext, perShake));
        boolean vip = TreePlan.quickShakeAllowed(costs, stats);
        boolean pick = TreePlan.tenShakeRefusal(state, costs, stats) == TreePlan.Refusal.NONE;
        shakeTenBtn.setDisabled(!pick);
        shakeTenBtn.getColor().a = pick ? 1f : DISABLED_ALPHA;
        /* Off VIP the hint says so instead of pricing the shakes. */
        HudTooltip.setText(shakeTenTip, vip
                ? SakuraText.shakeHint(TreePlan.tenShakeCost(state, costs, stats), TreePlan.tenShakeSilver(state, costs, stats))
                : SakuraText.vipLocked(costs.quickShakeVip()));
        HudTooltip.setText(waterTip, SakuraText.askClear(costs.clearCooldownGold()));
    }

    /** A friend's tree: only the kettle and the water button, shown while it may be watered. */
    private void refreshFriendTree() {
        // These widgets are shared with the own-tree view. Each one refreshOwn shows must be
        // hidden or blanked here.
        watersText.setText("");
        watersText.setVisible(false);
        watersCaption.setVisible(false);
        silverText.setText("");
        shakesText.setText("");
        timeText.setVisible(false);
        clearBtn.setVisible(false);
        shakeBtn.setVisible(false);
        shakeTenBtn.setVisible(false);
        recordBtn.setVisible(false);

        // Once a watering sent from here lands, friendWaterAllowed() turns false, and this hides
        // the kettle and the button.
        boolean commonPassage = tree.selectionReady() && state.friendWaterAllowed();

        kettle.setVisible(commonPassage);

        waterBtn.setVisible(commonPassage);
        // refreshOwn may have dimmed or disabled the shared water button. A friend's tree always
        // shows it fully enabled while it is visible.
        waterBtn.setDisabled(false);
        waterBtn.getColor().a = 1f;

    }

    private void playWatering() {
        effect.play(effect.getX(), effect.getY());
    }

    private TreeCosts costs() {
        return gameData.treeCosts();
    }

    /** Tells the player why an action was refused. */
    private void say(TreePlan.Refusal refusal) {
        switch (refusal) {
            case LIMIT -> alert(SHAKES_OVER);
            case WATERED_OUT -> alert(WATERS_OVER);
            case COOLDOWN -> alert(COOLDOWN_RUNS);
            case NO_COOLDOWN -> alert(NO_COOLDOWN);
            case FRIEND_WATERED -> alert(FRIEND_WATERED);
            // Only the quick-shake VIP level is named here. waterAll() reports its own VIP level
            // itself.
            case NO_VIP -> alert(SakuraText.vipTooLow(costs().quickShakeVip()));
            // This refusal stays silent.
            case WRONG_TREE -> { /* nothing to say */ }
            // Every refusal not listed above is reported as a lack of gold.
            default -> alert(NO_GOLD);
        }
    }

    private void alert(String text) {
        // The window works without an alert sink, and refusals are then silent.
        if (alert != null) alert.accept(text);
    }

    private Label add(Label label) {
        addActor(label);
        return label;
    }

    private PackButton button(UiSkin ui, UiLayout.Sprite lay, String element, Runnable action) {
        PackButton button = SakuraPack.button(ui, lay, element, false, action);
        addActor(button);
        return button;
    }

    private void addMoney(UiSkin ui) {
        for (int i = 0; i < MONEY_X.length; i++) {
            Image trunk = new Image(ui.image("common", MONEY_ICONS[i]));
            trunk.setTouchable(Touchable.disabled);
            put(trunk, MONEY_X[i], MONEY_Y, trunk.getPrefWidth(), trunk.getPrefHeight());

            Label value = new GlowLabel("0", ui.skin(), "default");

            value.setAlignment(Align.left);
            /* Long sums end in an ellipsis instead of being cut. */
            value.setEllipsis(true);
            put(value, MONEY_TEXT_DX + MONEY_X[i], MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = value;
            /* The tooltip names the currency and shows the exact amount. */
            moneyTips[i] = HudTooltip.text(ui,  MONEY_NAMES[i]);
            value.addListener(moneyTips[i]);
        }
    }

    private void moneyValue(int slot, long amount) {
        // The label is fitted to MONEY_CHARS characters. The tooltip always carries the exact
        // amount.
        money[slot].setText(MoneyText.fit(amount, MONEY_CHARS));
        HudTooltip.setText(moneyTips[slot], MONEY_NAMES[slot] + ": " + amount);
    }
}
