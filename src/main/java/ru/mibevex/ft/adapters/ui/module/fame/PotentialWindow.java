/*
 * Shows the selected partner's potential figures and forwards training requests to
 * PotentialUseCase. Partners, bags and player stats come in through showParty, showBag and
 * showStats. The partner list reports selection changes to select, and each of these inputs ends
 * in refresh, which redraws from the shared fields partners, selectedRole, bag, store and stats.
 * train checks PotentialPlan first, then shows an alert, asks for confirmation or sends the
 * request at once. Fame tabs and the fruit cell hand off to other panels through Panels, and
 * dispose releases the avatar and the gray shader.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.module.party.RoleRank;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PotentialUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PartnerPotential;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RecastName;
import ru.mibevex.ft.domain.service.PotentialPlan;
import ru.mibevex.ft.domain.service.PromotionPlan;

/**
 * Potential training window: shows the selected partner's potential and
 * trains it with silver (mode 0), fruit (mode 1) or the automatic mode (mode 2).
 */
public final class PotentialWindow extends PackWindow implements Disposable {

    /**
     * Callbacks to sibling panels: the fame and promotion tabs call showFame and showPromotion,
     * and a click on the fruit item cell calls showShop.
     */
    public interface Panels {
        void showFame();
        void showPromotion();
        void showShop();
    }

    /**
     * Asset pack name used by the base window, every PackButton here, picture and the state and
     * rank background images.
     */
    public static final String PACK = "qianlipeiyang";

    /**
     * Confirmation text for mode 2, used only when PotentialPlan reports no risk for the current
     * snapshot.
     */
    private static final String AUTO_CONFIRM = "После использования автоматически расходуются предметы отдыха "
            + "для увеличения очков потенциала, пока очки потенциала не достигнут 40 или предметы не закончатся";
    /**
     * Fixed tooltip on the automatic button, attached once in the constructor.
     */
    private static final String AUTO_TIP = "Нажмите для обновления, расходуя текущее количество предмета, "
            + "и не останавливайтесь, пока потенциальный пункт не достигнет 40 или предмет не закончится";
    /**
     * Prefix of the silver button tooltip; refresh and showNobody append the computed silver
     * price.
     */
    private static final String SILVER_TIP = "Потребление серебра:";

    private static final Color EXTRA_COLOR = new Color(0f, 1f, 0f, 1f);
    /**
     * ENOUGH and SHORT colour the fruit count in showFruit: green when at least one is owned, red
     * at zero.
     */
    private static final Color ENOUGH = new Color(0f, 1f, 0f, 1f);
    private static final Color SHORT = new Color(1f, 0f, 0f, 1f);
    private static final String NO_PARTNERS = "Бойцов нет";

    /**
     * Column x positions shared by all seven rows of base and extra values.
     */
    private static final float BASE_X = 379.2f, EXTRA_X = 436.7f;
    private static final float BASE_WIDTH = 50.95f, EXTRA_WIDTH = 62.2f, ROW_HEIGHT = 16f;
    /**
     * Row i sits at ROW_TOP + i * ROW_STEP, so row 3 is at 158.05 + 60 = 218.05.
     */
    private static final float ROW_TOP = 158.05f, ROW_STEP = 20f;
    private static final float BACKDROP_WIDTH = 187f;
    private static final float BACKDROP_HEIGHT = 275f;
    private static final float BACKDROP_LIFT = 198f;
    private static final float SHOW_WIDTH = 128f;
    private static final float SHOW_HEIGHT = 219f;
    private static final float SHOW_X = 60f;
    private static final float SHOW_Y = 206f;
    private static final float FEET_X = 252f;
    private static final float FEET_Y = 300f;
    private static final float NAME_X = 200.95f;
    private static final float NAME_Y = 327.95f;
    private static final float NAME_WIDTH = 118f;
    private static final float NAME_HEIGHT = 19.05f;
    private static final float STORY_X = 205.95f;
    private static final float STORY_Y = 347.95f;
    private static final float STORY_WIDTH = 102f;
    private static final float STORY_HEIGHT = 152f;
    /** Height of the story label; it is taller than the clipping box. */
    private static final float TEXT_ROOM = 256f;
    private static final float LEVEL_X = 587.95f;
    private static final float LEVEL_Y = 145.05f;
    private static final float LEVEL_WIDTH = 104f;
    private static final float LEVEL_HEIGHT = 22f;
    private static final float POINTS_X = 593.95f;
    private static final float POINTS_Y = 105.05f;
    private static final float POINTS_WIDTH = 106f;
    private static final float POINTS_HEIGHT = 27.75f;
    private static final float PERCENT_X = 590f;
    private static final float PERCENT_Y = 202.05f;
    private static final float PERCENT_WIDTH = 109.95f;
    private static final float PERCENT_HEIGHT = 41f;
    /**
     * Applied only to the percent label, so the percentage draws larger than the points and level
     * labels, which share its style.
     */
    private static final float PERCENT_SCALE = 1.5625f;
    private static final float MAX_BADGE_X = 418f;
    private static final float MAX_BADGE_Y = 100f;
    private static final float ITEM_X = 494f;
    private static final float ITEM_Y = 428f;
    private static final float LIST_X = 26f;
    private static final float LIST_Y = 136f;
    private static final float LIST_WIDTH = 151f;
    private static final float LIST_HEIGHT = 372f;
    private static final float CLOSE_X = 656f;
    private static final float CLOSE_Y = 27f;

    private final GameDataRepository gameData;
    private final PromotionPlan.Tables tables;
    private final PotentialUseCase potential;
    private final Panels panels;
    private final Consumer<String> alert;
    private final ConfirmWindow.Ask confirm;
    private final ShaderProgram gray;
    private final AvatarActor avatar;
    private final Image backdrop = new Image();
    private final ClipBox backdropBox = new ClipBox();
    private final Label name, story;
    private final TextTooltip storyTip;
    private final Group storyBox = new ClipBox();
    /**
     * Records whether storyTip is attached to storyBox, so showStory never adds it twice or
     * detaches it when absent.
     */
    private boolean storyTipOn;
    private final TextTooltip silverTip;
    private final PackButton auto;
    /**
     * Seven labels per column, filled in refresh from PotentialPlan.base and PotentialPlan.extra,
     * which must return at least seven entries each.
     */
    private final Label[] base = new Label[7];
    private final Label[] extra = new Label[7];
    private final Label points, percent, level;
    private final Image state, maxBadge = new Image();
    private final TargetList list;
    private final ItemCell itemCell;

    private List<Partner> partners = Partner.none();
    /**
     * -1 means nothing selected; selectedPartner looks up a partner by this roleId.
     */
    private int selectedRole = -1;
    /**
     * bag holds type 0 and store holds type 1 from showBag. Either may be null until supplied, and
     * the fruit count reads both.
     */
    private Bag bag, store;
    /**
     * Null until showStats; vip and silver then fall back to 0, so training modes that need VIP or
     * silver are refused.
     */
    private PlayerStats stats;

    public PotentialWindow(UiSkin ui, PotentialUseCase potential, GameDataRepository gameData,
                           AssetSource assets, Consumer<String> alert,
                           ConfirmWindow.Ask confirm, Panels panels, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        // Promotion tables are built once here and reused for the rank, background and badge
        // lookups in showFigure.
        this.tables = PromotionPlan.tablesOf(gameData);
        this.potential = potential;
        this.panels = panels;
        this.alert = alert;
        this.confirm = confirm;
        // Shared gray shader for the automatic button; dispose releases it if it loaded.
        this.gray = GrayImage.loadShader();
        this.avatar = new AvatarActor(assets);

        // Added first, so every later actor draws on top of the panel art.
        picture("panel");

        name = label("default", NAME_X, NAME_Y, NAME_WIDTH, NAME_HEIGHT, Align.center);
        name.setEllipsis(true);
        // Built directly rather than through label because it lives inside the clipping storyBox
        // with its own bounds.
        story = new GlowLabel("", ui.skin(), "default");
        storyTip = HudTooltip.text(ui, "");
        addStory();

        for (int i = 0; i < 7; i++) {
            float y = ROW_TOP + i * ROW_STEP;
            base[i] = label("default", BASE_X, y, BASE_WIDTH, ROW_HEIGHT, Align.center);
            extra[i] = label("default", EXTRA_X, y, EXTRA_WIDTH, ROW_HEIGHT, Align.center);
            extra[i].setColor(EXTRA_COLOR);
        }

        // The three buttons call train with mode 0 (silver), 1 (fruit) and 2 (automatic); only the
        // silver button carries the price tooltip.
        PackButton train = add(new PackButton(ui, PACK, layout, "btn0", false,
                () -> train(0)));
        silverTip = HudTooltip.text(ui, "");
        train.addListener(silverTip);
        add(new PackButton(ui, PACK, layout, "btn1", false,
                () -> train(1)));
        auto = add(new PackButton(ui, PACK, layout, "btn2", false,
                () -> train(2)));
        // Grayed through the shader when the VIP level does not open the automatic mode; refresh
        // updates this on every call.
        auto.setGrayShader(gray);
        auto.addListener(HudTooltip.text(ui, AUTO_TIP));

        points = label("titleWhite", POINTS_X, POINTS_Y, POINTS_WIDTH, POINTS_HEIGHT, Align.left);
        percent = label("titleWhite", PERCENT_X, PERCENT_Y, PERCENT_WIDTH, PERCENT_HEIGHT, Align.left);
        percent.setFontScale(PERCENT_SCALE);
        // The state picture swaps between statemc-0 and statemc-1 in refresh according to the
        // snapshot's baonu flag.
        state = picture("statemc");
        level = label("titleWhite", LEVEL_X, LEVEL_Y, LEVEL_WIDTH, LEVEL_HEIGHT, Align.left);
        picture("side");
        picture("vipmc");

        addTabs();

        list = new TargetList(ui, new TargetList.Listener() {
            @Override public void onTarget(ForgeTarget value) {
                // A null target clears the selection by selecting -1, which makes refresh fall
                // through to showNobody.
                select(value == null ? -1 : value.roleId());
            }
        }, false, LIST_WIDTH, LIST_HEIGHT, gameData);
        list.setEmptyText(NO_PARTNERS);
        put(list, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        // Rank background behind the avatar, clipped to its own box.
        backdropBox.setTouchable(Touchable.disabled);
        // Clipping box for the rank backdrop; showFigure places the oversized backdrop inside it
        // in local coordinates.
        put(backdropBox, 192f, 94f, SHOW_WIDTH, SHOW_HEIGHT);
        backdrop.setTouchable(Touchable.disabled);
        backdrop.setScaling(Scaling.none);
        backdropBox.addActor(backdrop);
        avatar.setTouchable(Touchable.disabled);
        // Centres the avatar on FEET_X: x = 252 - 128 / 2 = 188, and its height runs from 94 up to
        // FEET_Y, which is 206.
        put(avatar, FEET_X - SHOW_WIDTH / 2f, 94f, SHOW_WIDTH, FEET_Y - 94f);

        // Bounds are set later in showFigure from the badge drawable's own size, since
        // Scaling.none keeps it unscaled.
        maxBadge.setTouchable(Touchable.disabled);
        maxBadge.setScaling(Scaling.none);
        addActor(maxBadge);

        itemCell = new ItemCell(ui, gameData);
        itemCell.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float cx, float cy) {
                PotentialWindow.this.panels.showShop();
            }
        });
        put(itemCell, ITEM_X, ITEM_Y, 46f, 46f);

        addClose(CLOSE_X, CLOSE_Y);
        // With no partner selected yet, this first refresh draws the empty state and the current
        // fruit count.
        refresh();
    }

    public void showParty(List<Partner> value) {
        // The list is copied, so later changes to the caller's list do not affect the lookup in
        // selectedPartner.
        partners = value == null ? Partner.none() : new ArrayList<>(value);
        List<ForgeTarget> targets = new ArrayList<>();
        for (Partner partner : partners) targets.add(ForgeTarget.of(partner, PartnerPlaque.displayName(partner)));
        // Asks the list to keep the current partner selected across the reload; with no selection
        // the list chooses on its own.
        if (selectedRole >= 0) list.prefer(selectedRole);
        list.show(targets, new ArrayList<>(), 0);
    }

    public void showBag(Bag value) {
        if (value == null) return;
        // Only types 0 and 1 are stored; any other type returns before refresh, so nothing is
        // redrawn.
        if (value.type() == 0) bag = value;
        else if (value.type() == 1) store = value;
        else return;
        refresh();
    }

    public void showStats(PlayerStats value) {
        // Null is accepted here and treated as VIP 0 with 0 silver.
        stats = value;
        refresh();
    }

    private void select(int roleId) {
        selectedRole = roleId;
        refresh();
    }

    private void train(final int mode) {
        // Does nothing when no partner is selected.
        Partner partner = selectedPartner();
        if (partner == null) return;
        PartnerPotential snapshot = partner.potential();
        long cost = silverPrice(snapshot);
        int fruit = fruit();
        int vipLevel = vip();
        long silver = silver();
        // The refusal check sees the same snapshot, price, fruit count, VIP and silver that the
        // messages report; any refusal other than NONE alerts and stops.
        PotentialPlan.Refusal refusal = PotentialPlan.refusal(mode, snapshot, vipLevel, silver, cost, fruit);
        if (refusal != PotentialPlan.Refusal.NONE) {
            alert.accept(reason(refusal, cost));
            return;
        }
        // roleId and mode are captured now, so a confirmed request still targets the partner that
        // was selected at the click, even if the selection changes while the dialog is open.
        final int roleId = partner.roleId();
        final Runnable send = new Runnable() {
            @Override public void run() { PotentialWindow.this.potential.train(roleId, mode); }
        };
        // Mode 2 always asks, with the risk warning taking precedence over AUTO_CONFIRM. Modes 0
        // and 1 ask only when PotentialPlan says the result cannot rise, and otherwise send at
        // once.
        boolean hasRisk = PotentialPlan.cannotRaise(mode, snapshot);
        if (mode == 2) {
            confirm.ask(hasRisk ? warning(mode, snapshot) : AUTO_CONFIRM, send);
        }
        else if (hasRisk) confirm.ask(warning(mode, snapshot), send);
        else send.run();
    }

    private String reason(PotentialPlan.Refusal refusal, long price) {
        // Turns a refusal into alert text; price is the silver cost computed in train, and NONE or
        // any other value yields an empty string.
        switch (refusal) {
            case MAXED: return "Потенциал уже на максимуме (45%)";
            case VIP: return "«В один клик» доступно с VIP 7, сейчас VIP " + vip();
            case SILVER: return "Недостаточно серебра: нужно " + price + ", есть " + silver();
            case ITEMS: {
                // Item 303 is the fruit counted by fruit(); if its config is missing, the message
                // uses a fixed fallback name.
                ItemConfig fruitConfig = gameData.item(303);
                return "Нет предмета «" + (fruitConfig == null
                        ? "Плод потенциала" : fruitConfig.name()) + "» ни в сумке, ни на складе";
            }
            default: return "";
        }
    }

    private static String warning(int mode, PartnerPotential snapshot) {
        // Builds the risk warning from the current percentage plus mode text; any mode other than
        // 0 or 1 gets the automatic wording.
        String current = "Сейчас потенциал " + PotentialPlan.percent(snapshot) + ". ";
        switch (mode) {
            case 0:
                return current + "Серебро даёт от 1 до 20% и заменяет нынешнее значение — "
                        + "потенциал не вырастет и, скорее всего, упадёт. Всё равно обновить?";
            case 1:
                return current + "Плод даёт от 20 до 40% и заменяет нынешнее значение; "
                        + "выше поднимет только редкий бросок в 45%. Всё равно обновить?";
            default:
                return current + "«В один клик» заново бросает плоды, пока не выпадет 40% или больше; "
                        + "если плоды кончатся раньше, останется последний бросок. Всё равно продолжить?";
        }
    }

    private void refresh() {
        // The automatic button state and the fruit cell are updated before the partner check, so
        // they follow VIP and bag changes even with nobody selected.
        auto.setGray(!PotentialPlan.autoOpen(vip()));
        showFruit();
        Partner partner = selectedPartner();
        if (partner == null) { showNobody(); return; }
        PartnerPotential snapshot = partner.potential();
        HudTooltip.setText(silverTip, SILVER_TIP
                + silverPrice(snapshot));

        // Fills each row's base value and bonus value from the partner's derived arrays.
        int[] basic = PotentialPlan.base(partner);
        int[] bonus = PotentialPlan.extra(partner);
        for (int i = 0; i < 7; i++) {
            base[i].setText(String.valueOf(basic[i]));
            extra[i].setText(String.valueOf(bonus[i]));
        }
        List<RecastName> names = gameData.recastNames();
        // PotentialPlan.color returns a colour string parsed by Color.valueOf; points, percent and
        // level all share this one colour.
        Color color = Color.valueOf(PotentialPlan.color(snapshot, names));
        points.setText(PotentialPlan.points(snapshot));
        points.setColor(color);
        percent.setText(PotentialPlan.percent(snapshot));
        percent.setColor(color);
        // A recast count of 0 shows no level name; otherwise the count is mapped to a level
        // through the recast names table.
        fitLevel(snapshot.recastNum() == 0 ? ""
                : PotentialPlan.levelName(PotentialPlan.level(snapshot.recastNum(), names)));
        level.setColor(color);
        state.setDrawable(ui.image(PACK, snapshot.baonu() ? "statemc-1" : "statemc-0"));
        state.setVisible(true);
        showFigure(partner);
    }

    private void showNobody() {
        // The silver tooltip still shows a price, computed from the empty potential
        // PartnerPotential.NONE.
        HudTooltip.setText(silverTip, SILVER_TIP
                + silverPrice(PartnerPotential.NONE));
        for (int i = 0; i < 7; i++) {
            base[i].setText("");
            extra[i].setText("");
        }
        points.setText("");
        percent.setText("");
        level.setText("");
        state.setVisible(false);
        name.setText("");
        // Routed through showStory so the story tooltip is detached along with the text.
        showStory("");
        backdropBox.setVisible(false);
        avatar.hide();
        maxBadge.setVisible(false);
    }

    /** Shows the fruit item with the owned count, red when none is left. */
    private void showFruit() {
        int shown = fruit();
        itemCell.show(gameData.item(303), shown);
        itemCell.setCountColor(shown > 0 ? ENOUGH : SHORT);
    }

    /** Shows the partner's name, story, rank background, avatar and top rank badge. */
    private void showFigure(Partner partner) {
        name.setText(partner.name());
        showStory(gameData.roleStory(partner.mageId()));
        // The backdrop box is hidden whenever rankBackground yields null, for example when the
        // rank has no background variant.
        int grade = PromotionPlan.rank(partner.mageId(), tables);
        Drawable frame = rankBackground(grade);
        backdrop.setDrawable(frame);
        backdropBox.setVisible(frame != null);
        // Places the 187x275 backdrop at x = round(-33.5) = -33 and y = 198 - 275 = -77 inside the
        // 128x219 box, so its edges are clipped by ClipBox.
        backdrop.setBounds(Math.round(-33.5f), BACKDROP_LIFT - BACKDROP_HEIGHT, BACKDROP_WIDTH, BACKDROP_HEIGHT);
        // The avatar is looked up through the role's avatar id; a missing config hides the actor
        // instead of showing stale art.
        AvatarConfig figure = gameData.avatar(gameData.avatarIdOfRole(partner.mageId()));
        if (figure == null) avatar.hide();
        else avatar.show(figure.idle());

        // Badge for the highest reachable rank; rank 0 uses fame_F, and other ranks use the letter
        // from RoleRank.
        int rank = PromotionPlan.badge(PromotionPlan.maxRank(partner.mageId(), tables));
        Drawable badge = ui.image("common", rank == 0 ? "fame_F" : "fame_" + RoleRank.letter(rank));
        maxBadge.setDrawable(badge);
        // y is measured down from the window top: with a window 500 high and a 40-high badge, y =
        // round(500 - 100 - 40) = 360.
        maxBadge.setBounds(MAX_BADGE_X, Math.round(getHeight() - MAX_BADGE_Y - badge.getMinHeight()),
                badge.getMinWidth(), badge.getMinHeight());
        maxBadge.setVisible(true);
    }

    /** Falls back to the smaller style when the level name does not fit. */
    private void fitLevel(String text) {
        // The larger style is restored first, so a label that was shrunk for a long name gets the
        // large style back for shorter text.
        level.setStyle(ui.skin().get("titleWhite", Label.LabelStyle.class));
        level.setText(text);
        if (level.getPrefWidth() > LEVEL_WIDTH)
            level.setStyle(ui.skin().get("default", Label.LabelStyle.class));
    }

    /** Shows the story text; the tooltip is attached only while there is text. */
    private void showStory(String raw) {
        // The raw story is passed through PotentialPlan.story before display, and the emptiness
        // check tests the result, not the raw text.
        String text = PotentialPlan.story(raw);
        story.setText(text);
        if (text.isEmpty()) {
            if (storyTipOn) {
                HudTooltip.detach(storyBox, storyTip);
                storyTipOn = false;
            }
            return;
        }
        HudTooltip.setText(storyTip, text);
        if (!storyTipOn) {
            storyBox.addListener(storyTip);
            storyTipOn = true;
        }
    }

    /** Returns the background for the rank, or null when there is none or it cannot be loaded. */
    private Drawable rankBackground(int grade) {
        // Variant 0 means the rank has no background.
        int variant = gameData.rankBackground(grade);
        if (variant == 0) return null;
        try {
            return ui.image(PACK, "rankbg-" + variant);
        } catch (IllegalStateException code) {
            return null;
        }
    }

    private long silverPrice(PartnerPotential snapshot) {
        // Combines the base silver cost from game data with the snapshot's count of past silver
        // trainings.
        return PotentialPlan.silverCost(gameData.potentialSilverCost(), snapshot.countSilver());
    }

    private int fruit() {
        // Counts item 303 across both the bag and the store; either may still be null.
        return PromotionPlan.owned(303, bag, store);
    }

    private Partner selectedPartner() {
        // Linear search; returns null when no partner carries selectedRole, which callers treat as
        // no selection.
        for (Partner partner : partners) if (partner.roleId() == selectedRole) return partner;
        return null;
    }

    private int vip() {
        return stats == null ? 0 : stats.vip();
    }

    private long silver() {
        return stats == null ? 0 : stats.silver();
    }

    /** Tabs of the fame panels; this window's own tab stays checked. */
    private void addTabs() {
        // The array gives the other tabs' callbacks a handle to this window's tab, which they
        // re-check before switching panels.
        final PackButton[] own = {add(new PackButton(ui, PACK, layout, "con3Btn", true,
                new Runnable() {
            // Clicking this window's own tab does nothing.
            @Override public void run() {        }
        }))};
        PackButton fame = add(new PackButton(ui, PACK, layout, "con1Btn", true,
                new Runnable() {
            @Override public void run() { own[0].setChecked(true); panels.showFame(); }
        }));
        PackButton promotion = add(new PackButton(ui, PACK, layout, "con2Btn", true,
                new Runnable() {
            @Override public void run() { own[0].setChecked(true); panels.showPromotion(); }
        }));
        ButtonGroup<PackButton> group = new ButtonGroup<>();
        // With min and max both 1, exactly one of the three tabs stays checked.
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        group.add(fame);
        group.add(promotion);
        group.add(own[0]);
        own[0].setChecked(true);
    }

    /** `story` is taller than `storyBox`, which clips the overflow. */
    private void addStory() {
        story.setAlignment(Align.topLeft);
        story.setWrap(true);
        story.setTouchable(Touchable.disabled);
        // y = 152 - 256 = -104 aligns the label's top with the box top, so wrapped text runs down
        // past the box and is clipped there.
        story.setBounds(0, STORY_HEIGHT - TEXT_ROOM, STORY_WIDTH, TEXT_ROOM);
        // The box is touchable while the label is not, so hover events reach the tooltip through
        // the box.
        storyBox.setTouchable(Touchable.enabled);
        storyBox.addActor(story);
        put(storyBox, STORY_X, STORY_Y, STORY_WIDTH, STORY_HEIGHT);
    }

    private PackButton add(PackButton button) {
        // Adds the button to the window and returns it, so callers can keep a reference in one
        // expression.
        addActor(button);
        return button;
    }

    private Image picture(String element) {
        // Elements without sprite data use their plain layout bounds; sprite elements use the
        // sprite's size and offsets.
        if (!layout.hasSprite(element)) {
            Image image = new Image(ui.image(PACK, element));
            image.setTouchable(Touchable.disabled);
            image.setBounds(Math.round(layout.x(element)), Math.round(layout.y(element)),
                    layout.width(element), layout.height(element));
            addActor(image);
            return image;
        }
        UiLayout.Sprite sprite = layout.sprite(element);
        // Multi-frame sprites show their first frame, element-0; single-frame sprites use the
        // element name itself.
        Image image = new Image(ui.image(PACK, sprite.frames() > 1 ? element + "-0" : element));
        image.setTouchable(Touchable.disabled);
        // offsetX is added and offsetY subtracted, with both results rounded to whole pixels.
        image.setBounds(Math.round(layout.x(element) + sprite.offsetX()),
                Math.round(layout.y(element) - sprite.offsetY()), sprite.width(), sprite.height());
        addActor(image);
        return image;
    }

    private Label label(String style, float x, float y, float width, float height, int align) {
        Label value = new GlowLabel("", ui.skin(), style);
        // Every label built here is bottom-aligned vertically, whatever horizontal alignment is
        // passed.
        value.setAlignment(align | Align.bottom);
        value.setTouchable(Touchable.disabled);
        put(value, x, y, width, height);
        return value;
    }

    @Override
    public void dispose() {
        // Releases the avatar's resources and the gray shader; the shader is checked for null
        // first.
        avatar.dispose();
        if (gray != null) gray.dispose();
    }

    /** Group that clips its children to its own bounds. */
    private static final class ClipBox extends Group {

        @Override
        public void draw(Batch batch, float alpha) {
            // Flushing first keeps earlier batched draws out of the scissor area.
            batch.flush();
            // When clipBegin returns false, no clip was pushed, so children are skipped and
            // clipEnd must not be called.
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;
            super.draw(batch, alpha);
            // Flushing again before clipEnd makes sure the children are actually drawn while the
            // clip is active.
            batch.flush();
            clipEnd();
        }
    }
}
