package ru.mibevex.ft.adapters.ui.module.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BossBoard;
import ru.mibevex.ft.domain.entity.BossCosts;
import ru.mibevex.ft.domain.entity.BossDamageRow;
import ru.mibevex.ft.domain.entity.BossFight;
import ru.mibevex.ft.domain.entity.BossMapState;
import ru.mibevex.ft.domain.entity.BossSelfState;
import ru.mibevex.ft.domain.entity.BossVitals;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * The boss-fight screen: the boss, health and ranking panes pinned to the right edge, the
 * auto-attack and boost controls to the bottom, and the back button to the top.
 *
 * <p>Each pane keeps its authored size; only its position follows the frame.
 */
public final class BossOverlay extends HudView {

    /**
     * Offsets of the list are measured downwards from the top of the screen.
     */
    private static final float LIST_TOP = 175;
    /** Number of ranking rows shown. */
    private static final int ROWS = 10;
    /** Height of one row and the vertical step between rows. */
    private static final float ROW_HEIGHT = 18, ROW_STEP = 22;

    /** Atlas and layout pack of this screen. */
    private static final String BOSS_PACK = "bossInfo";
    /** Left edge of the ranking list. */
    private static final float LIST_X = 893;
    /** Positions and widths of the cells inside a row. */
    private static final float ROW_RANK_X = 0, ROW_NAME_X = 33, ROW_DAMAGE_X = 192.8F,
            ROW_BAR_X = 192.15F, ROW_SHARE_X = 307.1F,
            ROW_NAME_W = 156.4F, ROW_DAMAGE_W = 129.9F, ROW_SHARE_W = 47.05F;
    /** The damage trough of a row and the bar inside it. */
    private static final float ROW_TROUGH_X = 190.8F, ROW_TROUGH_W = 164, ROW_TROUGH_H = 16,
            ROW_BAR_W = 160, ROW_BAR_H = 12;
    /** Opacity of a row's figures: full at the top, fading towards the bottom. */
    private static final float ROW_ALPHA_BASE = 0.4F, ROW_ALPHA_SPAN = 0.6F;
    /** Name colours of the top three places. */
    private static final Color[] RANK_COLOURS = {
            new Color(0xff0000ff), new Color(0xff00ffff), new Color(0x00ff00ff)
    };
    private static final String[] RANK_ICONS = {"rankmc", "rankmc-over", "rankmc-down"};

    /**
     * Each pane moves as a whole in place(); children keep their authored positions.
     */
    private final Group right = new Group(), bottom = new Group(), top = new Group();

    private final UiAssets assets;
    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final UiLayout layout;
    private final Consumer<Boolean> onAuto;
    private final Label recordText, myRecordText, boostNow, boostCost, boostAdd,
            bossName, bossTime, hpText, myDamage, myShare, giftTime, cooldownText;
    private final Image portrait, hpStage, giftIcon;
    private final HudBar[] hpBars = new HudBar[5];
    private final HudBar myBar;
    private final HudButton autoButton;
    private final Group cooldownTip = new Group();
    private final RankRow[] rows = new RankRow[ROWS];

    /** Deadlines of the fight and of the gift, in epoch milliseconds; 0 when there is none. */
    private long fightEndsAtMs, giftEndsAtMs;
    /** The last states seen, so the deadlines restart only when a new one arrives. */
    private BossMapState stampedMap;
    private BossVitals stampedVitals;
    /**
     * -1 marks nothing shown yet. Gift ids start from it, so the first show always binds the gift.
     */
    private int shownGiftId = -1;
    private int shownFightSec = -1, shownCooldownSec = -1, shownGiftSec = -1;

    /** The player's own state, source of the revive cooldown. */
    private BossSelfState self = BossSelfState.NONE;

    public BossOverlay(UiAssets assets, UiSkin ui, GameDataRepository gameData,
                       Consumer<Boolean> onAuto, Runnable onBoost, Runnable onClearCooldown,
                       Runnable onLeave) {
        this.assets = assets;
        this.ui = ui;
        this.gameData = gameData;
        this.layout = assets.layout(BOSS_PACK);
        this.onAuto = onAuto;
        // No full-screen shade: the map stays visible beneath the panes.
        setSize(BASE_WIDTH, BASE_HEIGHT);
        // Only the widgets take input; touches in the gaps fall through to the map beneath.
        setTouchable(Touchable.childrenOnly);
        right.setTouchable(Touchable.childrenOnly);
        bottom.setTouchable(Touchable.childrenOnly);
        top.setTouchable(Touchable.childrenOnly);
        addActor(right);
        addActor(bottom);
        addActor(top);

        // The pane backgrounds, each at its authored size.
        picture(right, "topbg");
        picture(right, "rankbg");
        picture(right, "bossbg");
        picture(bottom, "autobg");
        picture(bottom, "gubg");
        picture(bottom, "adddesc");
        this.recordText = label(right, "heightScoreTxt", Align.center, Color.RED);
        this.myRecordText = label(right, "myheightScoreTxt", Align.left, Color.RED);

        this.portrait = new Image();
        this.portrait.setTouchable(Touchable.disabled);
        place(right, portrait, "enemyCell");
        this.bossName = label(right, "nameTxt", Align.center, Color.WHITE);
        this.bossTime = label(right, "timeTxt", Align.left, Color.WHITE);
        for (int i = 0; i < hpBars.length; i++) {
            String name = "mc" + i;
            hpBars[i] = new HudBar(assets.region(BOSS_PACK, name));
            hpBars[i].setBounds(layout.x(name), layout.y(name),
                    layout.width(name), layout.height(name));
            hpBars[i].setTouchable(Touchable.disabled);
            hpBars[i].setVisible(false);
            right.addActor(hpBars[i]);
        }
        this.hpStage = new Image(assets.drawable(BOSS_PACK, "rmc-0"));
        hpStage.setTouchable(Touchable.disabled);
        place(right, hpStage, "rmc");
        this.hpText = label(right, "hpTxt", Align.center, Color.WHITE);
        this.myBar = new HudBar(assets.region(BOSS_PACK, "mymc"));
        myBar.setBounds(layout.x("mymc"), layout.y("mymc"),
                layout.width("mymc"), layout.height("mymc"));
        myBar.setTouchable(Touchable.disabled);
        right.addActor(myBar);
        this.myDamage = label(right, "myhpTxt", Align.left, Color.WHITE);
        this.myShare = label(right, "mypTxt", Align.right, Color.WHITE);
        this.giftIcon = new Image();
        giftIcon.setTouchable(Touchable.disabled);
        place(right, giftIcon, "giftCell");
        this.giftTime = label(right, "gifttimeTxt", Align.left, Color.WHITE);
        addRows();

        // The reported value is the checkbox state as read when the button fires.
        this.autoButton = button(bottom, "autoBtn", this::toggleAuto).asCheckbox();
        autoButton.addListener(HudTooltip.text(ui, BossText.AUTO_HINT));
        this.boostNow = label(bottom, "nowTxt", Align.right, BossText.GREEN);
        this.boostCost = label(bottom, "cashTxt", Align.right, Color.WHITE);
        this.boostAdd = boostAdd();
        button(bottom, "guBtn", onBoost).addListener(HudTooltip.text(ui, BossText.BOOST_HINT));
        // The revive offer, shown while the player's cooldown runs.
        cooldownTip.setTouchable(Touchable.childrenOnly);
        bottom.addActor(cooldownTip);
        button(cooldownTip, "okBtn", onClearCooldown)
                .addListener(HudTooltip.text(ui, BossText.REVIVE_HINT));
        this.cooldownText = label(cooldownTip, "stateTimeTxt", Align.center, Color.RED);
        cooldownTip.setVisible(false);

        // The way out.
        button(top, "backBtn", onLeave);
    }

    /** Pins the right pane to the right edge, and the bottom and top panes to the centre. */
    @Override
    public void place(float width, float height) {
        // The local right shadows the field, hence this.right below. For a 1600×800 frame, right =
        // 350 and up = 150, so the bottom and top panes shift by 175 to stay centred. Rounding
        // keeps every pane on whole pixels.
        float right = Math.round(width - BASE_WIDTH);
        float up = Math.round(height - BASE_HEIGHT);
        this.right.setPosition(right, 0);
        bottom.setPosition(Math.round(right / 2), 0);
        top.setPosition(Math.round(right / 2), up);
    }

    /**
     * self must be stored before tick, which reads its cooldown. A null fight leaves the boss
     * without a level and the fight clock at 00:00.
     */
    public void show(BossMapState map, BossVitals vitals, BossSelfState self,
                     boolean autoFighting) {
        this.self = self;
        BossFight fight = gameData.bossFight(map.bossId());
        showBoss(map, fight);
        showHealth(vitals);
        showRanking(vitals, self);
        showBoost(self);
        showGift(vitals);
        long now = System.currentTimeMillis();
        // Deadlines restart only when a different state object arrives (a reference check, not
        // equals). Re-showing the same object leaves the running clocks alone.
        if (map != stampedMap) {
            stampedMap = map;
            long totalMs = fight == null ? 0 : fight.fightMillis();
            // pass is the time already fought, in the same milliseconds as fightMillis. For 600000
            // total and 120000 passed, the clock starts at 08:00. A negative pass or no fight
            // length leaves no deadline, and the clock reads 00:00.
            fightEndsAtMs = map.pass() < 0 || totalMs <= 0
                    ? 0 : now + Math.max(0, totalMs - map.pass());
        }
        if (vitals != stampedVitals) {
            stampedVitals = vitals;
            // giftCd is in seconds; the long multiply cannot overflow int. 90 gives a 01:30 clock.
            giftEndsAtMs = vitals.giftCd() > 0 ? now + vitals.giftCd() * 1000L : 0;
        }
        autoButton.setChecked(autoFighting);
        // Ticking here updates the clocks at once instead of on the next frame.
        tick(now);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        tick(System.currentTimeMillis());
    }

    /**
     * Updates the fight, gift and cooldown clocks. Each label is redrawn only when its whole
     * seconds change.
     */
    private void tick(long nowMs) {
        shownFightSec = clock(bossTime, left(fightEndsAtMs, nowMs), shownFightSec);
        // Without a gift deadline the gift clock is blank, not 00:00, and it is cleared only once.
        if (giftEndsAtMs <= 0) {
            if (shownGiftSec != -1) {
                giftTime.setText("");
                shownGiftSec = -1;
            }
        } else {
            shownGiftSec = clock(giftTime, left(giftEndsAtMs, nowMs), shownGiftSec);
        }
        // The revive offer is visible exactly while the cooldown is positive.
        int cooldownMs = self.remainingMs(nowMs);
        cooldownTip.setVisible(cooldownMs > 0);
        shownCooldownSec = clock(cooldownText, cooldownMs, shownCooldownSec);
    }

    /**
     * Milliseconds left until a deadline: 0 when there is none or it has passed, capped at
     * {@link Integer#MAX_VALUE}.
     */
    private static int left(long endsAtMs, long nowMs) {
        // A deadline of 0 or below means none.
        if (endsAtMs <= 0 || nowMs >= endsAtMs) return 0;
        long left = endsAtMs - nowMs;
        return left > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) left;
    }

    /** Repaints one clock only when its whole second changes; returns the second now shown. */
    private static int clock(Label label, int ms, int shownSec) {
        // Integer division truncates, so 1999 ms still counts as second 1. The initial -1 never
        // matches and forces the first paint.
        int secs = ms / 1000;
        if (secs != shownSec) label.setText(BossText.clock(ms));
        return secs;
    }

    private void showBoss(BossMapState map, BossFight fight) {
        MapNpc npc = gameData.npc(map.bossId());
        String name = npc == null ? "" : npc.name();
        EnemyInfo enemy = fight == null ? null : gameData.enemy(fight.enemyId());
        if (enemy != null) {
            name += " " + enemy.level() + BossText.LEVEL_SUFFIX;
            // Icon 0 means no portrait. Without enemy data the name carries no level and the
            // portrait is left as it was.
            portrait.setDrawable(enemy.icon() == 0
                    ? null : ui.icon("enemy", String.valueOf(enemy.icon())));
        }
        bossName.setText(name);
    }

    private void showHealth(BossVitals vitals) {
        // Clamping to 0..4 keeps any step inside the five bars. Only the bar of the current
        // segment is visible.
        int bar = Math.max(0, Math.min(4, vitals.hpStep()));
        for (int i = 0; i < hpBars.length; i++) {
            hpBars[i].setVisible(i == bar);
        }
        hpBars[bar].setFraction(BossBoard.segmentProgress(
                vitals.nowHp(), vitals.maxHp(), bar));
        // The stage marker counts down from 4; the text shows the HP within the current segment.
        hpStage.setDrawable(assets.drawable(BOSS_PACK, "rmc-" + (4 - bar)));
        hpText.setText(BossText.amount(BossBoard.hpInSegment(vitals.nowHp(), vitals.maxHp(), bar))
                + " / " + BossText.amount(BossBoard.segment(vitals.maxHp())));
        // No record yet (0 or less) hides the record line.
        recordText.setText(vitals.maxDamage() <= 0 ? ""
                : vitals.maxName() + BossText.RECORD + BossText.amount(vitals.maxDamage()));
    }

    private void showRanking(BossVitals vitals, BossSelfState self) {
        List<BossDamageRow> ranking = BossBoard.ranking(vitals.rows());
        // Slots past the end of the ranking are hidden; entries past ROWS are not shown.
        for (int slot = 0; slot < rows.length; slot++) {
            if (slot < ranking.size()) {
                rows[slot].show(slot, ranking.get(slot), vitals.maxHp());
            } else {
                rows[slot].hide();
            }
        }
        myDamage.setText(BossText.MY_DAMAGE + BossText.amount(self.damage()));
        myShare.setText(BossText.percent(BossBoard.damageShare(self.damage(), vitals.maxHp())));
        // damageShare is in percent, so 12.5 becomes a 0.125 bar and reads "12.50%".
        myBar.setFraction(BossBoard.damageShare(self.damage(), vitals.maxHp()) / 100F);
        myRecordText.setText(self.maxDamage() <= 0
                ? "" : BossText.amount(self.maxDamage()));
    }

    private void showBoost(BossSelfState self) {
        BossCosts costs = gameData.bossCosts();
        // 3 × 5 reads "15%".
        int now = self.upRatio() * costs.excitePercent();
        boostNow.setText(BossText.BOOST_NOW + now + "%");
        boostAdd.setText("+" + costs.excitePercent() + "%");
        // At or above the limit the price gives way to the limit text.
        boostCost.setText(self.upRatio() >= costs.exciteLimit()
                ? BossText.BOOST_LIMIT : BossText.BOOST_PRICE + costs.exciteGold());
    }

    private void showGift(BossVitals vitals) {
        // Rebinding only on a new id keeps the tooltip from being reattached on every update.
        if (vitals.giftId() == shownGiftId) return;
        shownGiftId = vitals.giftId();
        // Id 0 means no gift; an id with no item config is treated the same.
        ItemConfig gift = vitals.giftId() == 0 ? null : gameData.item(vitals.giftId());
        giftIcon.setDrawable(gift == null ? null : ui.icon("item", gift.icon()));
        // The tooltip describes the gift item; without an item the icon takes no input.
        ItemTooltip.attach(giftIcon, ui, gameData, gift);
        giftIcon.setTouchable(gift == null ? Touchable.disabled : Touchable.enabled);
    }

    /** Reports the checkbox state of the auto-attack button. */
    private void toggleAuto() {
        onAuto.accept(autoButton.isChecked());
    }

    /** Clears the per-fight state once the fight is over or left. */
    public void reset() {
        autoButton.setChecked(false);
        cooldownTip.setVisible(false);
        giftEndsAtMs = 0;
        giftTime.setText("");
        // Dropping the stamp makes the next show restamp the gift deadline, even for the same
        // vitals object.
        stampedVitals = null;
        shownCooldownSec = -1;
        shownGiftSec = -1;
        self = BossSelfState.NONE;
    }

    private void addRows() {
        for (int slot = 0; slot < rows.length; slot++) {
            rows[slot] = new RankRow(slot);
            right.addActor(rows[slot]);
        }
    }

    private Image picture(Group parent, String cell) {
        Image image = new Image(ui.image(BOSS_PACK, cell));
        image.setTouchable(Touchable.disabled);
        return place(parent, image, cell);
    }

    private <T extends Actor> T place(Group parent, T actor, String cell) {
        actor.setBounds(layout.x(cell), layout.y(cell), layout.width(cell), layout.height(cell));
        parent.addActor(actor);
        return actor;
    }

    /** The percent one boost adds, lifted slightly above its description line. */
    private Label boostAdd() {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setColor(BossText.GREEN);
        label.setTouchable(Touchable.disabled);
        // The lift is added to y, which in scene2d moves the text up.
        label.setBounds(layout.x("addTxt"), layout.y("adddesc") + BossOverlay.ADD_BASELINE_LIFT,
                layout.width("addTxt"), layout.height("adddesc"));
        bottom.addActor(label);
        return label;
    }

    private Label label(Group parent, String cell, int align, Color color) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setColor(color);
        label.setTouchable(Touchable.disabled);
        return place(parent, label, cell);
    }

    private HudButton button(Group parent, String cell, Runnable action) {
        HudButton button = new HudButton(assets, BOSS_PACK, cell,
                layout.x(cell), layout.y(cell), layout.width(cell), layout.height(cell), 3, action);
        parent.addActor(button);
        return button;
    }

    /** One row of the ranking: the rank badge, the name, the damage and its share of the HP. */
    private final class RankRow extends Group {

        private final Image rank;
        private final HudBar bar;
        private final Label name, damage, share;

        RankRow(int slot) {
            // Rows are laid out top-down and converted to scene y. Slot 0 sits at 650 − 175 − 18 =
            // 457, slot 9 at 259.
            float top = LIST_TOP + slot * ROW_STEP;
            setBounds(LIST_X, BASE_HEIGHT - top - ROW_HEIGHT,
                    354.8F, ROW_HEIGHT);
            setTouchable(Touchable.disabled);

            // The badge takes its size from the rankmc part of the item sprite, not from the icon
            // drawn.
            UiLayout.Part slotPart = layout.sprite("item").part("rankmc");
            this.rank = new Image();
            rank.setBounds(ROW_RANK_X, 0, slotPart.width(), slotPart.height());
            addActor(rank);

            Image trough = new Image(ui.image(BOSS_PACK, "item"));
            // The trough leaves 1 px above and below inside the 18-high row. The bar sits 2 px
            // inside the trough on each side vertically.
            trough.setBounds(ROW_TROUGH_X, 1, ROW_TROUGH_W, ROW_TROUGH_H);
            addActor(trough);
            this.bar = new HudBar(assets.region(BOSS_PACK, "pmc"));
            bar.setBounds(ROW_BAR_X, 3, ROW_BAR_W, ROW_BAR_H);
            addActor(bar);

            this.name = new GlowLabel("", ui.skin(), "default");
            name.setAlignment(Align.left);
            name.setBounds(ROW_NAME_X, 0, ROW_NAME_W, ROW_HEIGHT);
            addActor(name);
            this.damage = new GlowLabel("", ui.skin(), "default");
            damage.setAlignment(Align.left);
            damage.setBounds(ROW_DAMAGE_X, 1, ROW_DAMAGE_W, ROW_TROUGH_H);
            addActor(damage);
            // The share sits right-aligned at the end of the bar.
            this.share = new GlowLabel("", ui.skin(), "default");
            share.setAlignment(Align.right);
            share.setBounds(ROW_SHARE_X, 1, ROW_SHARE_W, ROW_TROUGH_H);
            addActor(share);
            setVisible(false);
        }

        void show(int slot, BossDamageRow row, long maxHp) {
            setVisible(true);
            // Only the top three places have a badge; lower rows hide it.
            rank.setDrawable(slot < RANK_ICONS.length
                    ? assets.drawable(BOSS_PACK, RANK_ICONS[slot]) : null);
            rank.setVisible(slot < RANK_ICONS.length);
            name.setText(row.name());
            name.setColor(slot < RANK_COLOURS.length ? RANK_COLOURS[slot] : Color.WHITE);
            // The figures fade with the place in the ranking.
            float alpha = ROW_ALPHA_BASE + (ROWS - slot) / (float) ROWS * ROW_ALPHA_SPAN;
            damage.setText(BossText.amount(row.damage()));
            // Slot 0 gives 0.4 + 10/10 × 0.6 = 1.0, and slot 9 gives 0.46. Names keep their full
            // colour alpha.
            damage.setColor(1, 1, 1, Math.min(1, alpha));
            float share = BossBoard.damageShare(row.damage(), maxHp);
            this.share.setText(BossText.percent(share));
            this.share.setColor(1, 1, 1, Math.min(1, alpha));
            bar.setFraction(share / 100F);
        }

        void hide() {
            setVisible(false);
        }
    }

    /** How far the boost percent is lifted above its description line. */
    private static final float ADD_BASELINE_LIFT = 4;

    /** The authored size of the screen the panes are laid out on. */
    private static final float BASE_WIDTH = 1250, BASE_HEIGHT = 650;
}
