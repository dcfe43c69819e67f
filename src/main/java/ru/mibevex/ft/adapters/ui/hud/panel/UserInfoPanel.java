/*
 * Builds the top-left HUD panel and keeps it current: the avatar slot, the vitality bar with its
 * buy button, name and level, four currency counters, the VIP badge, the battle rating, the
 * activity button with a delayed tip bubble, and a row of guild buff icons. The constructor places
 * every actor once, turning top-origin map coordinates into actor Y with flipY. Data arrives
 * through the two show overloads, and the watch and refresh methods hand buff tracking to
 * GuildBuffIconRow. The dark-world and battlefield flags hide the activity controls and cancel the
 * tip. onActivitySnapshot arms a countdown that act() runs down each frame before the bubble
 * appears.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudCounter;
import ru.mibevex.ft.adapters.ui.hud.HudNumber;
import ru.mibevex.ft.adapters.ui.hud.HudPanel;
import ru.mibevex.ft.adapters.ui.hud.HudSlot;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.VitPurchase;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityTip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.VitRecovery;
import ru.mibevex.ft.domain.service.ActivityBoard;

/**
 * Top-left panel with the player's avatar.
 *
 * <p>Map coordinates use the top-left origin. LibGDX actor Y is bottom-left, so those
 * rectangles are flipped when they are placed.
 */
public final class UserInfoPanel extends HudPanel {

    /**
     * The yao button is shown only at this level or above, and never on the battlefield.
     */
    private static final int YAO_LEVEL = 25;
    private static final float POINTS_RIGHT = 258f;
    private static final float MONEY_TEXT_OFFSET = 25f;
    private static final float POINT_TEXT_OFFSET = 25f;
    private static final float FIGHT_X = 75f;
    private static final float FIGHT_Y = 120f;
    private static final int ACTIVITY_FRAMES = 3;
    private static final float ACTIVITY_X = 295f;
    private static final float ACTIVITY_Y = 80f;
    private static final float ACTIVITY_WIDTH = 71f;
    private static final float ACTIVITY_HEIGHT = 69f;
    private static final float ACTIVITY_CAPTION_Y = 126f;
    private static final float ACTIVITY_CAPTION_HEIGHT = 16f;
    private static final float TIP_ANCHOR_X = 330.5f;
    private static final float TIP_ANCHOR_Y = 112f;
    private static final float TIP_DELAY = 3f;
    /**
     * Highest VIP badge index; show(PlayerStats) clamps the badge name into 0..MAX_VIP.
     */
    private static final int MAX_VIP = 12;
    /**
     * Horizontal inset the panel is anchored at; avatarX removes it again.
     */
    private static final float LEFT = 10f;
    private static final String COMMON_PACK = "common";
    private static final float GOLD_X = 107f;
    private static final float GOLD_Y = 5f;
    private static final float SILVER_X = 202f;
    private static final float SILVER_Y = 5f;
    private static final float FAME_X = 107f;
    private static final float FAME_Y = 60f;
    private static final float HONOR_X = 183f;
    private static final float HONOR_Y = 60f;
    private static final float VIP_X = 219f;
    private static final float VIP_Y = 35f;
    private static final float GUILD_BUFFS_X = 16f;
    private static final float GUILD_BUFFS_Y = 144f;

    /**
     * The same assets are used again after construction, when show swaps the VIP badge drawable.
     */
    private final UiAssets assets;
    private final GameDataRepository gameData;
    private final HudActions actions;
    private final HudSlot head;
    private final HudBar vitBar;
    private final Label vitality;
    private final TextTooltip buyTip;
    private final Label name;
    private final Label level;
    private final Image vipAward;
    private final HudButton addCash;
    private final HudButton yao;
    private final HudCounter gold;
    private final HudCounter silver;
    private final HudCounter fame;
    private final HudCounter honor;
    private final Image vip;
    private final HudNumber battleRating;
    private final HudButton activity;
    private final Label activityCaption;
    private final ActivityTip activityTip;
    private final GuildBuffIconRow guildBuffs;

    /**
     * Null until the first show(PlayerStats); askBuyVit does nothing while it is null.
     */
    private PlayerStats stats;
    /**
     * Shared by both show overloads and by battlefield(), so the yao button's visibility always
     * combines level and battlefield state.
     */
    private boolean yaoOpen;
    /**
     * Only used to keep the activity tip from arming below level 30.
     */
    private int playerLevel;
    /**
     * A non-null value means a tip is waiting for tipCountdown to reach zero in act().
     */
    private String pendingTip;
    private float tipCountdown;
    private boolean darkWorld;
    private boolean battlefield;

    /**
     * Turns a frame X into panel coordinates by removing the LEFT anchor inset before handing it
     * to frameX.
     */
    public float avatarX(float frameX) {
        return frameX(frameX - LEFT, 0f);
    }

    public float avatarY(float frameTop, float frameHeight) {
        // Measures frameTop down from the panel's top edge, so the result is in bottom-left actor
        // space.
        return frameY(0f, getHeight() - frameTop);
    }

    public UserInfoPanel(UiAssets assets, UiSkin ui, GameDataRepository gameData, HudActions actions) {
        // The panel hangs from the top edge, LEFT pixels in from the left.
        super(assets, "userinfo", HudAnchor.left(LEFT).top(0f));
        this.assets = assets;
        this.gameData = gameData;
        this.actions = actions;

        // The avatar slot opens the user info screen.
        head = slot("headMc");
        head.addListener(HudTooltip.text(ui, "Нажмите для просмотра информации о персонаже"));
        head.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        actions.openUserInfo(false);
                    }
                });

        // The combat-rating plate also opens the user info screen.
        button("fightMc", () -> actions.openUserInfo(true));
        image("fightLabel");

        vitBar = bar("proMc");
        vitality = glowLabel("tiliTxt", assets.staminaFont());
        // The text spans the bar, inset 4px on each side.
        vitality.setBounds(vitBar.getX() + 4f, vitBar.getY(), vitBar.getWidth() - 8f, vitBar.getHeight());
        // Re-fit the text whenever the font changes.
        UiFontScopes.onFontChanged(vitality, this::fitVitality);
        describeRecovery(ui);

        HudButton addVit = button("addBtn", this::askBuyVit);
        buyTip = HudTooltip.text(ui, "");
        addVit.addListener(buyTip);

        name = label("nameTxt", assets.boldFont());
        name.moveBy(0f, 3f);
        // Ends the name 5px before the VIP badge, so the ellipsis cuts long names before they
        // reach it.
        name.setWidth(VIP_X - name.getX() - 5f);
        name.setEllipsis(true);
        level = label("levelTxt", assets.boldFont());
        vipAward = image("vipeffect");
        vipAward.moveBy(-5f, 0f);
        vipAward.setVisible(false);
        vipAward.setTouchable(Touchable.disabled);
        addCash = button("addcashBtn", actions::openPayment);
        image("twoBuffMc").setVisible(false);
        yao = button("yaoBtn", actions::openYao);
        yao.setVisible(false);

        gold = counter("iconGold", MONEY_TEXT_OFFSET, GOLD_X, GOLD_Y);
        silver = counter("iconSilver", MONEY_TEXT_OFFSET, SILVER_X, SILVER_Y);
        fame = counter("iconFame", POINT_TEXT_OFFSET, FAME_X, FAME_Y);
        honor = counter("iconzhaomu", POINT_TEXT_OFFSET, HONOR_X, HONOR_Y);
        // Caps each counter's text width so neighbouring counters don't overlap.
        gold.textWidth(65f);
        // Silver takes whatever width the panel has left; with a 300px panel, 300 - 202 - 25 - 5 =
        // 68px.
        silver.textWidth(getWidth() - SILVER_X - MONEY_TEXT_OFFSET - 5f);
        fame.textWidth(48f);
        honor.textWidth(50f);
        gold.describe(ui, "Золото", "");
        silver.describe(ui, "Серебро", "");
        fame.describe(
                ui,
                "Репутация",
                "Может быть получен за выполнение квестов гильдии, победу на арене, событие с"
                        + " боссом, войну гильдий.");
        honor.describe(ui, "Честь", "Посещение события «Маг-шлифовщик» будет удостоено чести.");

        vip = new Image(assets.drawable(COMMON_PACK, "vip-0"));
        vip.setSize(vip.getPrefWidth(), vip.getPrefHeight());
        // flipY needs the badge height, because a top-origin Y marks the badge's top edge while
        // the actor is placed by its bottom edge.
        vip.setPosition(VIP_X, flipY(VIP_Y, vip.getHeight()));
        vip.addListener(HudTooltip.text(ui, "Нажмите для просмотра VIP-привилегий"));
        vip.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        actions.openVip();
                    }
                });
        addActor(vip);

        battleRating = number(FIGHT_X, FIGHT_Y);
        activity = new HudButton(assets, "activity_plate", "activity", ACTIVITY_X,
                flipY(ACTIVITY_Y, ACTIVITY_HEIGHT), ACTIVITY_WIDTH, ACTIVITY_HEIGHT, ACTIVITY_FRAMES,
                actions::openActivity);
        activity.addListener(HudTooltip.text(ui, "События дня"));
        addActor(activity);
        // Copies the skin's "yellow" style so that changing the font here leaves the shared skin
        // style as it was.
        Label.LabelStyle activityStyle = new Label.LabelStyle(ui.skin().get("yellow", Label.LabelStyle.class));
        activityStyle.font = assets.boldFont();
        activityCaption = new GlowLabel("События", activityStyle);
        // 1 is libGDX Align.center, so the caption is centred in the activity plate's width.
        activityCaption.setAlignment(1);
        activityCaption.setTouchable(Touchable.disabled);
        activityCaption.setBounds(ACTIVITY_X, flipY(ACTIVITY_CAPTION_Y, ACTIVITY_CAPTION_HEIGHT),
                ACTIVITY_WIDTH, ACTIVITY_CAPTION_HEIGHT);
        addActor(activityCaption);
        // The x position is rounded to keep the bubble on whole pixels.
        activityTip = new ActivityTip(ui, actions::openActivity);
        // Subtracting the bubble height hangs the tip below the anchor line, which flipY gives
        // with a zero height.
        activityTip.setPosition(Math.round(activityTip.offsetX() + TIP_ANCHOR_X),
                flipY(TIP_ANCHOR_Y, 0f) - activityTip.getHeight());
        addActor(activityTip);
        // The row is positioned as if 25px tall, so its top sits at GUILD_BUFFS_Y in map
        // coordinates.
        guildBuffs = new GuildBuffIconRow(ui, gameData);
        guildBuffs.setPosition(GUILD_BUFFS_X, flipY(GUILD_BUFFS_Y, 25f));
        addActor(guildBuffs);
    }

    /**
     * The watch methods and refreshGuildBuffs only pass their use cases on to the icon row, which
     * does all the buff tracking.
     */
    public void watchGuildBuffs(GuildBuffUseCase buffs, GuildUseCase guild) {
        guildBuffs.watch(buffs, guild);
    }

    public void watchTimedBuffs(TimedBuffUseCase timed) {
        guildBuffs.watchTimed(timed);
    }

    public void watchDeathDebuff(LocationCombatUseCase combat) {
        guildBuffs.watchDeathDebuff(combat);
    }

    public void refreshGuildBuffs() {
        guildBuffs.refresh();
    }

    /**
     * Passes the delay straight to the battle rating number.
     */
    public void delayBattleRating(float seconds) {
        battleRating.delay(seconds);
    }

    // Arms the activity tip after a delay when an alarm is due and the panel shows activities.
    public void onActivitySnapshot(List<ActivityEntry> entries) {
        ActivityConfig alarm = ActivityBoard.alarm(entries, gameData);
        // Any blocking condition cancels a tip that is already pending, so a tip never appears
        // after the player enters the dark world or the battlefield.
        if (alarm == null || playerLevel < 30 || darkWorld || battlefield) {
            hideActivityTip();
            return;
        }
        // Each new snapshot restarts the countdown and hides the bubble. Snapshots at 0s and 2s
        // therefore show the tip at 5s, not 3s.
        pendingTip = alarm.name();
        tipCountdown = TIP_DELAY;
        activityTip.hide();
    }

    public void darkWorld(boolean on) {
        darkWorld = on;
        showActivity();
    }

    public void battlefield(boolean on) {
        battlefield = on;
        // The payment button and the yao button are hidden together on the battlefield.
        addCash.setVisible(!on);
        yao.setVisible(yaoOpen && !on);
        showActivity();
    }

    private void showActivity() {
        // Showing the activity button again does not re-arm a tip; that waits for the next
        // activity snapshot.
        boolean visible = !darkWorld && !battlefield;
        activity.setVisible(visible);
        activityCaption.setVisible(visible);
        if (!visible) hideActivityTip();
    }

    /** Cancels any pending tip and hides the bubble. */
    public void hideActivityTip() {
        pendingTip = null;
        tipCountdown = 0f;
        activityTip.hide();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // super.act runs first so child actors keep animating even while no tip is pending.
        if (pendingTip == null) return;
        tipCountdown -= delta;
        // At 60 frames per second (delta about 0.0167), TIP_DELAY of 3s runs out after about 180
        // frames.
        if (tipCountdown > 0f) return;
        activityTip.show(pendingTip);
        // Clearing the pending name makes the bubble show once, and later frames return early.
        pendingTip = null;
    }

    public void show(ActorInfo actor) {
        name.setText(actor.name());
        level.setText(String.valueOf(actor.level()));
        // Level also comes from show(PlayerStats), and whichever call runs last sets the yao
        // state.
        yaoOpen = actor.level() >= YAO_LEVEL;
        yao.setVisible(yaoOpen && !battlefield);
        playerLevel = actor.level();
    }

    public void showVipAwards(boolean awaiting) {
        vipAward.setVisible(awaiting);
    }

    /**
     * The stats are kept so a later click on the buy button prices the purchase from them.
     */
    public void show(PlayerStats stats) {
        this.stats = stats;
        head.show(stats.head());
        if (stats.level() > 0) {
            level.setText(String.valueOf(stats.level()));
            yaoOpen = stats.level() >= YAO_LEVEL;
            yao.setVisible(yaoOpen && !battlefield);
            // playerLevel gates the activity tip; a non-positive level leaves it unchanged.
            playerLevel = stats.level();
        }
        gold.setValue(stats.gold());
        silver.setValue(stats.silver());
        fame.setValue(stats.fame());
        honor.setValue(stats.honor());
        battleRating.setValue(stats.battleRating());
        // fitVitality must run after setText, because the fit depends on the text's preferred
        // width.
        vitality.setText(stats.vit() + " / " + stats.vitMax());
        fitVitality();
        // The bar fill comes from stats.vitFraction() rather than from the vit and vitMax values
        // shown in the text.
        vitBar.setFraction(stats.vitFraction());
        // The buy tooltip is rebuilt on every stats update, so price and remaining count track
        // vitBuyTimes and VIP.
        HudTooltip.setText(buyTip, buyText(stats));
        // A negative VIP level shows "vip-0" and 15 shows "vip-12"; 7 shows "vip-7".
        int badge = stats.vip() < 0 ? 0 : Math.min(stats.vip(), MAX_VIP);
        vip.setDrawable(assets.drawable(COMMON_PACK, "vip-" + badge));
    }

    /** Shrinks the font so the vitality text fits the label width. */
    private void fitVitality() {
        // Taking the scale from the font each time stops earlier shrinks from stacking across
        // updates.
        float scaleX = vitality.getStyle().font.getScaleX();
        float scaleY = vitality.getStyle().font.getScaleY();
        vitality.setFontScale(scaleX, scaleY);
        float fullWidth = vitality.getPrefWidth();
        if (fullWidth <= vitality.getWidth()) return;
        // A label 80px wide holding text that wants 100px gives 0.8, so both axes shrink to 80% of
        // the font scale.
        float fitted = vitality.getWidth() / fullWidth;
        vitality.setFontScale(scaleX * fitted, scaleY * fitted);
    }

    /**
     * Price, amount and purchases left all come from the same offer table, using the buy count and
     * the VIP level.
     */
    private String buyText(PlayerStats stats) {
        int price = VitPurchase.nextCost(gameData.vitOffers(), stats.vitBuyTimes());
        int amount = VitPurchase.vitPerBuy(gameData.vitOffers(), stats.vip());
        int left = VitPurchase.left(gameData.vitOffers(), stats.vip(), stats.vitBuyTimes());
        return "Потратьте " + price + " золота, чтобы приобрести " + amount
                + " очков выносливости\nОсталось покупок сегодня: " + left;
    }

    /**
     * Asks for confirmation and buys vitality; a player short of VIP level is offered VIP instead.
     */
    private void askBuyVit() {
        // A click before any stats have arrived is ignored.
        if (stats == null) return;
        // An unknown VIP level shows an error message with the level, and no purchase is offered.
        if (!VitPurchase.known(gameData.vitOffers(), stats.vip())) {
            actions.message("Ошибка, текущий VIP-уровень игрока ---> " + stats.vip());
            return;
        }
        // When canBuy refuses, the player is offered the VIP screen instead, because this branch
        // treats the refusal as a VIP shortfall.
        if (!VitPurchase.canBuy(gameData.vitOffers(), stats.vip(), stats.vitBuyTimes())) {
            actions.confirm(
                    "Недостаточно VIP-уровня. Нажмите «Да», чтобы купить VIP, «Отмена» — чтобы закрыть.",
                    actions::openVip);
            return;
        }
        // The confirmation price and amount are worked out the same way as in buyText, so the
        // dialog matches the tooltip. Only a confirmed dialog calls actions.buyVit.
        int price = VitPurchase.nextCost(gameData.vitOffers(), stats.vitBuyTimes());
        int amount = VitPurchase.vitPerBuy(gameData.vitOffers(), stats.vip());
        actions.confirm(
                "TILI",
                "Потратьте " + price + " золота, чтобы приобрести " + amount + " очков выносливости?",
                actions::buyVit);
    }

    /** Adds a tooltip describing passive vitality recovery when the rate is known. */
    private void describeRecovery(UiSkin ui) {
        // Runs once from the constructor, so the tooltip shows the recovery rate known at
        // construction time.
        VitRecovery rate = gameData.vitRecovery();
        if (!rate.known()) return;
        vitality.addListener(
                HudTooltip.text(
                        ui,
                        "Пассивное восстановление выносливости\n"
                                + "До 100 — "
                                + rate.amount()
                                + " ед. каждые "
                                + rate.seconds() / 60
                                + " мин\n"
                                + "От 100 до VIP-лимита — "
                                + rate.amount()
                                + " ед. каждые 30 мин"));
    }

    /**
     * Builds a click listener that reports the given feature name through actions.notPorted.
     */
    private ClickListener open(String feature) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                actions.notPorted(feature);
            }
        };
    }
}
