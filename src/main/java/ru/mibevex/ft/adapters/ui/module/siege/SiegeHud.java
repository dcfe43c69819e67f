/*
 * Builds the siege screen overlay from the sprite layout of the siege resource pack and keeps it
 * in step with the siege use case. The constructor lays out actors in a fixed 1250x650 frame
 * across four groups, and place() moves those groups when the screen size changes. show() pulls
 * the board, rankings and fights in one pass. act() refreshes the event clock and both cooldown
 * plates every frame but rewrites text only when the displayed second changes. The revive and
 * clear-cooldown buttons check the gold last passed to stats() and route alerts and confirmations
 * through the host's Actions callbacks.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SiegeBoard;
import ru.mibevex.ft.domain.entity.SiegeCosts;
import ru.mibevex.ft.domain.entity.SiegeOutcome;
import ru.mibevex.ft.domain.entity.SiegeStage;
import ru.mibevex.ft.domain.entity.SiegeStructure;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.SiegePlan;

public final class SiegeHud extends HudView {

    public static final String LEAVE_CONFIRM = "Вы уверены, что хотите выйти из осады?";
    public static final String NOT_IN_INSTANCE = "Невозможно посетить событие осады в инстансе";

    private static final float BASE_WIDTH = 1250f;
    private static final float BASE_HEIGHT = 650f;
    /** Пакет ресурсов осады. */
    public static final String SIEGE_PACK = "citypvp";

    private static final float FIGHTS_PANEL_X = 984f;
    private static final float FIGHTS_PANEL_Y = 43.9f;
    private static final float RANK_PANEL_X = 290.5f;
    private static final float RANK_PANEL_Y = 11f;

    private static final float STAGE_TITLE_X = 698.4f;
    private static final float STAGE_TITLE_Y = 19.95f;
    private static final float STAGE_BAR_X = 734.95f;
    private static final float STAGE_BAR_Y = 43.95f;

    private static final float ATTACK_PLATE_X = 623f;

    /**
     * Grey tint for the bomb icon while its multiplier is zero or less, so an inactive bomb reads
     * as disabled.
     */
    private static final Color DIMMED = new Color(0.45f, 0.45f, 0.45f, 1f);

    /**
     * Callbacks into the hosting screen: leave exits the siege, confirm receives a message plus
     * the action for a yes answer, and alert shows a plain message.
     */
    public interface Actions {
        void leave();

        void confirm(String message, Runnable onYes);

        void alert(String message);
    }

    private final UiAssets assets;
    private final UiSkin ui;
    private final SiegeUseCase siege;
    private final Actions actions;
    private final UiLayout layout;

    /**
     * Children are positioned relative to these groups, so place() can shift each column as a
     * whole.
     */
    private final Group left = new Group();
    private final Group center = new Group();
    private final Group cooldowns = new Group();
    private final Group right = new Group();

    private final HudBar targetBar;
    private final HudBar totalBar;
    private final Image stageTitle;
    private final Image stageBar;
    private final Label ownerName;
    private final Label targetHp;
    private final Label totalHp;
    private final Image bomb;
    private final TextTooltip bombTip;
    private final Group revivePlate;
    private final Label reviveText;
    private final HudButton reviveBtn;
    private final Group attackPlate;
    private final Label attackText;
    private final HudButton clearAttackBtn;
    private final Label eventTime;
    private final SiegeRankPanel rankPanel;
    private final SiegeFightsPanel fightsPanel;

    // последние показанные секунды таймеров; -1 — ещё не показано
    private int shownEventSec = -1;
    private int shownReviveSec = -1;
    private int shownAttackSec = -1;

    /**
     * Gold from the last stats() call. It stays 0 until stats() is called, and both purchase
     * buttons compare prices against it.
     */
    private long goldAmount;

    public SiegeHud(UiAssets assets, UiSkin ui, SiegeUseCase siege, Actions actions) {
        this.assets = assets;
        this.ui = ui;
        this.siege = siege;
        this.actions = actions;
        this.layout = assets.layout(SIEGE_PACK);

        // With childrenOnly on the root and on each group, empty space lets input pass through and
        // only child actors can be hit.
        setSize(BASE_WIDTH, BASE_HEIGHT);
        setTouchable(Touchable.childrenOnly);
        left.setTouchable(Touchable.childrenOnly);
        center.setTouchable(Touchable.childrenOnly);
        cooldowns.setTouchable(Touchable.childrenOnly);
        right.setTouchable(Touchable.childrenOnly);
        // Actors added later draw and hit-test above earlier ones, so cooldowns, added last, sits
        // over every column.
        addActor(left);
        addActor(center);
        addActor(right);
        addActor(cooldowns);

        // --- центр: плашка цели + общий счёт
        picture(center, "topbar");
        picture(center, "barsPlate");
        picture(center, "ownerPlate");
        targetBar = bar(center, "tarHpFill");
        totalBar = bar(center, "totalHpFill");
        // Both stage images start on frame 0; showTarget swaps their frame and hides them while
        // the board is not known.
        stageTitle = stage(center, STAGE_TITLE_X, STAGE_TITLE_Y);
        stageBar = stage(center, STAGE_BAR_X, STAGE_BAR_Y);
        ownerName = label(center, "targetNameTxt", Align.left, Color.WHITE);
        targetHp = label(center, "nowHpTxt1", Align.center, Color.WHITE);
        totalHp = label(center, "totalHpTxt", Align.center, Color.WHITE);
        bomb = picture(center, "bombCell");
        // The tooltip starts empty and is filled by showBomb; it can only appear while the bomb
        // icon is touchable.
        bombTip = HudTooltip.text(ui, "");
        bomb.addListener(bombTip);

        // --- кулдауны: воскрешение и перезарядка атаки босса
        revivePlate = plate(cooldowns, layout.x("cdPlate"));
        reviveText = label(cooldowns, "reviveTxt", Align.center, Color.RED);
        reviveBtn = button(cooldowns, "reviveBtn", this::revive);
        // The attack plate reuses the cdPlate sprite and its layout y, but sits at ATTACK_PLATE_X
        // instead of the layout x.
        attackPlate = plate(cooldowns, ATTACK_PLATE_X);
        attackText = label(cooldowns, "actTimeTxt", Align.center, Color.RED);
        clearAttackBtn = button(cooldowns, "clearActTimeBtn", this::clearAttackCooldown);

        // --- право: таймер осады, возврат, панель боёв
        picture(right, "timerPlate");
        eventTime = label(right, "endTimeTxt", Align.left, Color.WHITE);
        button(right, "returnBtn", () -> actions.leave());

        // --- панели списков: слева рейтинг, справа бои
        rankPanel = new SiegeRankPanel(assets, ui, SIEGE_PACK);
        // Panel offsets are measured from the frame top, so y is 650 minus the offset minus the
        // panel height, which pins the rank panel's top 11 units below the frame top.
        rankPanel.setPosition(RANK_PANEL_X, BASE_HEIGHT - RANK_PANEL_Y - rankPanel.getHeight());
        left.addActor(rankPanel);
        // A fight picked in the panel goes straight to the use case's viewFight.
        fightsPanel = new SiegeFightsPanel(assets, ui, SIEGE_PACK, siege::viewFight);
        fightsPanel.setPosition(FIGHTS_PANEL_X, BASE_HEIGHT - FIGHTS_PANEL_Y - fightsPanel.getHeight());
        right.addActor(fightsPanel);
    }

    /**
     * Example: a 1450x700 screen gives xOff 200 and yOff 50, so left sits at (0, 50), center at
     * (100, 50) and right at (200, 50); yOff keeps each column's top aligned with the screen top.
     * An odd surplus such as 201 puts center at round(100.5) = 101.
     */
    @Override
    public void place(float w, float h) {
        // Смещения групп округляем до целых пикселей.
        float xOff = Math.round(w - BASE_WIDTH);
        float yOff = Math.round(h - BASE_HEIGHT);
        left.setPosition(0f, yOff);
        center.setPosition(Math.round(xOff / 2f), yOff);
        right.setPosition(xOff, yOff);
        // кулдауны масштабируются по кадру и настройке масштаба интерфейса
        SiegeHudLayout.Cooldowns cd = SiegeHudLayout.cooldowns(w, h, interfaceScale,
                layout.y("cdPlate"));
        cooldowns.setScale(cd.scale);
        cooldowns.setPosition(cd.x, cd.y);
    }

    public static String outcome(SiegeOutcome outcome) {
        return SiegeText.outcome(outcome.defenceWon(), outcome.guildName());
    }

    public void stats(PlayerStats stats) {
        this.goldAmount = stats.gold();
    }

    /**
     * Reads the board once for showTarget and showBomb, then refreshes the owner name, both list
     * panels with the player's side, and the cooldown plates. The clock waits for the next act()
     * call.
     */
    public void show() {
        SiegeBoard s = siege.board();
        showTarget(s);
        showBomb(s);
        ownerName.setText(s.ownerGuildName());

        rankPanel.setSide(siege.myTeam());
        rankPanel.show(siege.attackers(), siege.defenders(), siege.guilds());
        fightsPanel.show(siege.fights());

        showCooldowns(System.currentTimeMillis());
    }

    public void expandPanels(boolean expanded) {
        rankPanel.setExpanded(expanded);
        fightsPanel.setExpanded(expanded);
    }

    /**
     * Forgets the shown seconds so the next refresh rewrites the clock and both countdowns, even
     * when the seconds match what is already on screen.
     */
    public void reset() {
        shownEventSec = shownReviveSec = shownAttackSec = -1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A hidden HUD still runs super.act but skips reading the use case and updating texts.
        if (!isVisible()) return;
        long now = System.currentTimeMillis();
        showClock(now);
        showCooldowns(now);
    }

    private void showTarget(SiegeBoard s) {
        SiegeStage stage = s.stage();
        int frame = stageFrame(stage);
        stageTitle.setDrawable(ui.image(SIEGE_PACK, "targetStage-" + frame));
        stageBar.setDrawable(ui.image(SIEGE_PACK, "targetStage-" + frame));
        // The stage images and total text appear only for a known board, while the total bar gets
        // its fraction either way.
        boolean known = s.known();
        stageTitle.setVisible(known);
        stageBar.setVisible(known);

        SiegeStructure t = s.target();
        // A null target sets the target bar to 0 and its text to empty.
        targetBar.setFraction(t == null ? 0f : t.healthFraction());
        targetHp.setText(t == null ? "" : t.hp() + "/" + t.maxHp());
        totalBar.setFraction(s.totalFraction());
        totalHp.setText(known ? s.totalHp() + "/" + s.totalMaxHp() : "");
    }

    /**
     * Maps the stage to the targetStage-N sprite suffix: TOWERS gives 2, CRYSTAL gives 1, and any
     * other stage gives 0.
     */
    private static int stageFrame(SiegeStage stage) {
        return switch (stage) {
            case TOWERS -> 2;
            case CRYSTAL -> 1;
            default -> 0;
        };
    }

    /**
     * The multiplier comes from the costs for the days the owner has held; anything above 0 marks
     * the bomb active.
     */
    private void showBomb(SiegeBoard s) {
        int days = s.daysHeld();
        float mult = siege.costs().bombMultiplier(days);
        boolean active = mult > 0f;
        bomb.setColor(active ? Color.WHITE : DIMMED);
        SkillConfig skill = siege.bombSkill();
        // The bomb is touchable, and so shows its tooltip, only while it is active and a bomb
        // skill exists. With no skill the tip is empty; otherwise it combines the skill name, the
        // bomb level for the held days, the multiplier and the skill explanation.
        bomb.setTouchable(active && skill != null ? Touchable.enabled : Touchable.disabled);
        HudTooltip.setText(bombTip, skill == null ? ""
                : SiegeText.bombTip(skill.name(), SiegeCosts.bombLevel(days), mult, skill.explain()));
    }

    private void showClock(long now) {
        long endsAt = siege.board().endsAt();
        // An end time of 0 or less blanks the clock and resets the cached second, so a later end
        // time is drawn at once.
        if (endsAt <= 0) {
            eventTime.setText("");
            shownEventSec = -1;
            return;
        }
        // Remaining milliseconds floor to whole seconds and clamp at 0 after the end, so 125500 ms
        // left gives 125 and the text 02:05. Minutes are not capped at 59, so 3725 seconds reads
        // 62:05.
        int sec = (int) Math.max(0, (endsAt - now) / 1000L);
        if (sec == shownEventSec) return;
        shownEventSec = sec;
        eventTime.setText(String.format("%02d:%02d", sec / 60, sec % 60));
    }

    /**
     * Each cached second is replaced by the returned value, so a finished cooldown stores -1 and a
     * new one is written on its first frame.
     */
    private void showCooldowns(long now) {
        shownReviveSec = showCooldown(revivePlate, reviveText, reviveBtn,
                siege.deathCdEndsAt(), now, shownReviveSec, true);
        shownAttackSec = showCooldown(attackPlate, attackText, clearAttackBtn,
                siege.bossCdEndsAt(), now, shownAttackSec, false);
    }

    // Показывает плашку кулдауна; возвращает показанные секунды или -1, если кулдауна нет.
    private int showCooldown(Group plate, Label text, HudButton button, long endsAt, long now,
                             int shown, boolean reviveCopy) {
        // No cooldown hides the plate, its text and its purchase button together.
        if (endsAt <= 0) {
            plate.setVisible(false);
            text.setVisible(false);
            button.setVisible(false);
            return -1;
        }
        plate.setVisible(true);
        text.setVisible(true);
        button.setVisible(true);

        int sec = (int) Math.max(0, (endsAt - now) / 1000L);
        // Visibility is set on every call, but the text changes only with the whole second;
        // reviveCopy picks the revive or attack countdown wording.
        if (sec == shown) return shown;
        text.setText(reviveCopy ? SiegeText.reviveCountdown(sec) : SiegeText.attackCountdown(sec));
        return sec;
    }

    /**
     * The price is checked before asking, so an unaffordable price only raises an alert. On a yes
     * answer the use case receives goldAmount as read at that moment.
     */
    private void revive() {
        int price = siege.costs().clearDeathCdGold();
        if (!SiegePlan.affordable(goldAmount, price)) {
            actions.alert("Недостаточно золота");
            return;
        }
        actions.confirm(String.format("Вы хотите потратить %s чтобы восскреситься ?", price + " зол."),
                () -> siege.revive(goldAmount));
    }

    /**
     * Same flow as revive, using the boss cooldown clearing price and use case call.
     */
    private void clearAttackCooldown() {
        int price = siege.costs().clearBossCdGold();
        if (!SiegePlan.affordable(goldAmount, price)) {
            actions.alert("Недостаточно золота");
            return;
        }
        actions.confirm(String.format("Вы хотите потратить %s чтобы очистить время перезарядки ?", price + " зол."),
                () -> siege.clearAttackCooldown(goldAmount));
    }

    //  --- обёртки строителя
    private Image picture(Group into, String key) {
        // Decorative images are never touchable, so they do not swallow clicks meant for buttons.
        Image s = new Image(ui.image(SIEGE_PACK, key));
        s.setTouchable(Touchable.disabled);
        return place(into, s, key);
    }

    /**
     * Creates a group at atX with the layout y and size of cdPlate and stretches the cdPlate
     * sprite over it. The countdown text and button are separate siblings in the same parent.
     */
    private Group plate(Group into, float atX) {
        Group plate = new Group();
        plate.setTouchable(Touchable.disabled);
        float w = layout.width("cdPlate"), h = layout.height("cdPlate");
        plate.setBounds(atX, layout.y("cdPlate"), w, h);
        Image under = new Image(ui.image(SIEGE_PACK, "cdPlate"));
        under.setBounds(0f, 0f, w, h);
        under.setTouchable(Touchable.disabled);
        plate.addActor(under);
        into.addActor(plate);
        return plate;
    }

    //  y задан во flash-координатах (от верха), переводим в координаты сцены
    private Image stage(Group into, float atX, float atY) {
        // atX and atY are added to the sprite's layout offsets, and the top-based result is
        // flipped against 650. For example, offsetY 0, atY 19.95 and height 30 give y = 650 -
        // 19.95 - 30 = 600.05.
        UiLayout.Sprite k = layout.sprite("targetStage");
        Image s = new Image(ui.image(SIEGE_PACK, "targetStage-0"));
        s.setBounds(k.offsetX() + atX, BASE_HEIGHT - (k.offsetY() + atY) - k.height(), k.width(), k.height());
        s.setTouchable(Touchable.disabled);
        into.addActor(s);
        return s;
    }

    /**
     * Copies x, y, width and height for the key straight from the layout, without flipping.
     */
    private <A extends Actor> A place(Group into, A actor, String key) {
        actor.setBounds(layout.x(key), layout.y(key), layout.width(key), layout.height(key));
        into.addActor(actor);
        return actor;
    }

    private Label label(Group into, String key, int alignment, Color color) {
        Label lbl = new GlowLabel("", ui.skin(), "default");
        lbl.setAlignment(alignment);
        lbl.setColor(color);
        lbl.setTouchable(Touchable.disabled);
        return place(into, lbl, key);
    }

    private HudBar bar(Group into, String key) {
        HudBar b = new HudBar(assets.region(SIEGE_PACK, key));
        b.setBounds(layout.x(key), layout.y(key), layout.width(key), layout.height(key));
        b.setTouchable(Touchable.disabled);
        into.addActor(b);
        return b;
    }

    /**
     * Buttons take their bounds from the layout entry of the same key, with onClick passed in as
     * the click handler.
     */
    private HudButton button(Group into, String key, Runnable onClick) {
        HudButton b = new HudButton(assets, SIEGE_PACK, key, layout.x(key), layout.y(key),
                layout.width(key), layout.height(key), 3, onClick);
        into.addActor(b);
        return b;
    }
}
