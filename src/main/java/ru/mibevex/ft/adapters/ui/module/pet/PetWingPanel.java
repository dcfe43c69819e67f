package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.chat.ChatFaces;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetWing;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.PetWingUpgrade;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.PetAppearance;

/**
 * The wing-upgrade panel: a {@link PackWindow} over the authored
 * {@code swingPane} from the {@code pet} atlas. It shows the name and level
 * header, the pet avatar in the {@code petAvtar} slot (via
 * {@link PetAppearance#avatarId}), the ten wing stats (current level on the
 * left, next level on the right, tinted with the step's color), the progress
 * bar with its {@code expTxt} pair, the four upgrade paths with their
 * attempts and prices, the gold/silver/feather counters, the VIP badge and a
 * close button.
 */
final class PetWingPanel extends PackWindow {

    private static final String PACK = "pet";
    private static final String PANEL = "swingPane";
    private static final float PANEL_X = 80f;
    private static final float PANEL_Y = 15f;
    private static final float CLOSE_X = 509f;
    private static final float CLOSE_Y = 18f;
    private static final float AVATAR_WIDTH = 140f;
    private static final float AVATAR_HEIGHT = 150f;

    private static final String NO_GOLD = "Не хватает золота";

    private static final String GOLD_QUESTION = "Потратить %d золота на улучшение крыльев?";

    private final AvatarActor avatar;
    private final GameDataRepository gameData;
    private final PetUseCase pets;
    private final ConfirmWindow.Ask confirm;
    private final PetExpBar expBar;
    private final Label nameText;
    private final Label levelText;
    private final Label expText;
    private final List<Label> current = new ArrayList<>();
    private final List<Label> preview = new ArrayList<>();
    private final Label[] leftText = new Label[4];
    private final Label[] costText = new Label[3];

    /**
     * The dark translucent band behind the free-upgrade caption; visible only
     * while free upgrades remain.
     */
    private final Image freeCaptionCover;

    /** Gold prices of the gold and super-gold paths, refreshed by {@link #showCosts}. */
    private int goldCost;
    private int superGoldCost;

    /**
     * The read-only gold/silver/feather counters, re-set from the latest
     * values; see {@link #showStats(PlayerStats)} / {@link #showFeathers}.
     */
    private final PetMoney goldText;
    private final PetMoney silverText;
    private final PetMoney feathers;
    private final Group vipBadge;
    private PlayerStats stats;

    /**
     * This stays -1 until show() gets a pet. While it is negative, upgrade() does nothing for the
     * gold paths.
     */
    private int petId = -1;

    PetWingPanel(UiSkin ui, GameDataRepository gameData, PetUseCase pets, AssetSource assets,
                 ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, PANEL, onClose);
        this.avatar = new AvatarActor(assets);
        this.gameData = gameData;
        this.pets = pets;
        this.confirm = confirm;
        setPosition(PANEL_X, PANEL_Y);
        setName("pet-wings-panel");
        UiLayout.Sprite spec = layout.sprite(PANEL);
        UiLayout.Slot avatarSlot = spec.slot("petAvtar");
        // The avatar is centred on the slot's x. The slot's top-down topY is turned into scene2d's
        // bottom-up y with getHeight() - topY.
        avatar.setBounds(avatarSlot.x() - AVATAR_WIDTH / 2f, getHeight() - avatarSlot.topY(),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        // The progress bar stays hidden until the first show().
        this.expBar = PetExpBar.panel(ui, PACK);
        UiLayout.Part progress = spec.part("expBar");
        expBar.setVisible(false);
        addActor(expBar);
        expBar.setPosition(progress.x(), progress.y());
        nameText = panelLabel(ui, spec, "petNameTxt");
        levelText = panelLabel(ui, spec, "lvTxt");
        expText = panelLabel(ui, spec, "expTxt");
        // Both lists fill in STAT_ROWS order, so index i matches step.stat(i). Preview slots carry
        // a "1" suffix.
        for (String stat : STAT_ROWS) {
            current.add(panelLabel(ui, spec, stat));
            preview.add(panelLabel(ui, spec, stat + "1"));
        }
        // Captions beside the two mastery stat rows.
        masteryCaption(spec, "armTxt", 230f);
        masteryCaption(spec, "armTxt1", 378f);
        // Index order is white, green, yellow, free; showCosts writes them by these indices.
        leftText[0] = panelLabel(ui, spec, "whiteTxt");
        leftText[1] = panelLabel(ui, spec, "greenTxt");
        leftText[2] = panelLabel(ui, spec, "yellowTxt");
        leftText[3] = panelLabel(ui, spec, "freeTxt");
        // There are three prices only; the free path has no cost label.
        costText[0] = panelLabel(ui, spec, "whiteCostTxt");
        costText[1] = panelLabel(ui, spec, "greenCostTxt");
        costText[2] = panelLabel(ui, spec, "yellowCostTxt");
        // The four upgrade paths: type 0 (silver), 2 (gold), 3 (super gold)
        // and 4 (free); the gold paths ask for confirmation first.
        button(ui, spec, "whiteBtn", () -> pets.upgradeWing(0, petId));
        // The lambda reads goldCost at click time, so it uses the price from the latest showCosts.
        button(ui, spec, "greenBtn", () -> upgrade(2, goldCost, "GOLDEN_WING"));
        button(ui, spec, "yellowBtn", () -> upgrade(3, superGoldCost, "SUPER_GOLDEN_WING"));
        button(ui, spec, "freeBtn", () -> pets.upgradeWing(4, petId));
        // The band behind the free-upgrade caption, spanning the white
        // button's width at the whiteTxt slot height.
        UiLayout.Button free = spec.button("whiteBtn");
        UiLayout.Label freeCaption = spec.label("whiteTxt");
        this.freeCaptionCover = new Image(ui.skin().newDrawable("white", new Color(0x3e3025ff)));
        freeCaptionCover.setName("pet-wing-free-caption-cover");
        freeCaptionCover.setTouchable(Touchable.disabled);
        // The band starts 2 px below the caption and is 4 px taller, leaving a 2-px margin above
        // and below.
        freeCaptionCover.setBounds(Math.round(free.x()), Math.round(freeCaption.y() - 2f),
                free.width(), freeCaption.height() + 4f);
        freeCaptionCover.setVisible(false);
        addActor(freeCaptionCover);
        // Bands behind the gold and super-gold attempt captions.
        coverAttemptCaption(ui, spec, "greenBtn", leftText[1]);
        coverAttemptCaption(ui, spec, "yellowBtn", leftText[2]);
        // The read-only money counters; values bound from showStats /
        // showFeathers, not user-editable.
        goldText = money(ui, spec, "goldTxt", "iconGold", chars(77, 140));
        silverText = money(ui, spec, "sliverTxt", "iconSilver", chars(140, 232));
        feathers = money(ui, spec, "featherTxt", "feather", chars(23, 77));
        feathers.setName("pet-wing-feathers");
        feathers.setVisible(false);
        // The VIP badge, filled in by showStats.
        vipBadge = vipBadge(spec);
        addClose(CLOSE_X, CLOSE_Y);
        // Captions and prices draw over the button art.
        for (Label value : leftText) {
            value.toFront();
        }
        for (Label value : costText) {
            value.toFront();
        }
    }

    /** The "Мастерство" caption, right-aligned in a 54-px box and shrunk to fit. */
    private void masteryCaption(UiLayout.Sprite spec, String slot, float x) {
        UiLayout.Label label = spec.label(slot);
        GlowLabel actor = new GlowLabel("Мастерство", ui.skin(), "default");
        actor.setName("mastery-caption-" + slot);
        actor.setColor(new Color(0xf1cb7fff));
        actor.setGlowColor(new Color(0x634018ff));
        actor.setAlignment(Align.right);
        // The scale is measured before scaling and never exceeds 1. For example, a 72-px caption
        // scales to 0.75.
        actor.setFontScale(Math.min(1f, 54f / actor.getPrefWidth()));
        // Glyph positions aren't rounded to whole pixels, so the fractional scale renders
        // smoothly.
        actor.setIntegerGlyphs(false);
        actor.setTouchable(Touchable.disabled);
        actor.setBounds(x, Math.round(label.y()), 54f, label.height());
        addActor(actor);
    }

    /** The number of 7-px glyphs that fit between two x positions after the icon. */
    private static int chars(float left, float right) {
        // Truncates. For example, a 63-px span minus the 25-px icon offset gives 38/7, which is 5.
        return (int) ((right - left - PetMoney.TEXT_DX) / PetMoney.DIGIT);
    }

    /** A money counter anchored at a panel slot. */
    private PetMoney money(UiSkin ui, UiLayout.Sprite spec, String slot, String icon, int maxChars) {
        UiLayout.Slot at = spec.slot(slot);
        PetMoney counter = new PetMoney(ui, ui.image("common", icon), maxChars);
        // Puts the counter's 20-px top at the slot's top-down topY.
        counter.setPosition(Math.round(at.x()), Math.round(getHeight() - at.topY() - PetMoney.ICON_SIZE));
        addActor(counter);
        return counter;
    }

    /** A dark band across a button's width, with the caption moved onto it. */
    private void coverAttemptCaption(UiSkin ui, UiLayout.Sprite spec, String buttonId, Label value) {
        UiLayout.Button frame = spec.button(buttonId);
        Image cover = new Image(ui.skin().newDrawable("white", new Color(0x3e3025ff)));
        cover.setName("pet-wing-" + buttonId + "-caption-cover");
        cover.setTouchable(Touchable.disabled);
        // The band is a fixed 32 px tall, starting 2 px below the caption's authored y.
        cover.setBounds(Math.round(frame.x()), Math.round(value.getY() - 2f), frame.width(), 32f);
        addActor(cover);
        // The caption takes the band's bounds, so it centres on the band rather than its authored
        // slot.
        value.setBounds(cover.getX(), cover.getY(), cover.getWidth(), cover.getHeight());
    }

    private Group vipBadge(UiLayout.Sprite spec) {
        UiLayout.Slot at = spec.slot("vipIcon");
        Group badge = new Group();
        // The origin is the slot's top. Children use negative y, so they hang below it.
        badge.setPosition(Math.round(at.x()), Math.round(getHeight() - at.topY()));
        badge.setTouchable(Touchable.disabled);
        badge.setVisible(false);
        addActor(badge);
        return badge;
    }

    /** The VIP word and level number, hanging down from the vipIcon slot. */
    private void showVip(int vip) {
        // Cleared first, so repeated showStats calls replace the images instead of stacking them.
        vipBadge.clearChildren();
        Image vipText = new Image(ui.image("common", ChatFaces.vipWordRegion(vip)));
        Image vipNum = new Image(ui.image("common", ChatFaces.vipNumberRegion(vip)));
        vipText.setBounds(0, -vipText.getPrefHeight(), vipText.getPrefWidth(), vipText.getPrefHeight());
        // The number sits directly right of the word, both top-aligned at the origin.
        vipNum.setBounds(vipText.getPrefWidth(), -vipNum.getPrefHeight(), vipNum.getPrefWidth(), vipNum.getPrefHeight());
        vipText.setTouchable(Touchable.disabled);
        vipNum.setTouchable(Touchable.disabled);
        vipBadge.addActor(vipText);
        vipBadge.addActor(vipNum);
        vipBadge.setVisible(true);
    }

    void showStats(PlayerStats value) {
        // Null keeps the previous stats and counters as they are.
        if (value == null) {
            return;
        }
        // Kept for the gold check in upgrade().
        this.stats = value;
        goldText.set(value.gold());
        silverText.set(value.silver());
        showVip(value.vip());
    }

    /** Shows the feather counter. */
    void showFeathers(int value) {
        feathers.set(value);
        feathers.setVisible(true);
    }

    private void upgrade(int path, int goldCost, String tip) {
        if (petId < 0) {
            return;
        }
        // Client guard: not enough gold, no upgrade request.
        if ((stats == null ? 0 : stats.gold()) < goldCost) {
            confirm.ask(NO_GOLD, null);
            return;
        }
        // The request is sent only from the confirm callback. petId is read when the callback
        // runs, not when the dialog opens.
        confirm.ask(tip, String.format(GOLD_QUESTION, goldCost), () -> pets.upgradeWing(path, petId));
    }

    private void button(UiSkin ui, UiLayout.Sprite spec, String slot, Runnable onClick) {
        UiLayout.Button placed = spec.button(slot);
        PackButton button = new PackButton(ui, PACK, slot, placed.frames(), false, onClick);
        button.setName("pet-wing-" + slot);
        button.setBounds(Math.round(placed.x()), Math.round(placed.y()), placed.width(), placed.height());
        addActor(button);
    }

    /** One authored {@code swingPane} label, empty until {@link #show}. */
    private Label panelLabel(UiSkin ui, UiLayout.Sprite spec, String slot) {
        UiLayout.Label placed = spec.label(slot);
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setName("pet-wing-" + slot);
        label.setTouchable(Touchable.disabled);
        label.setAlignment(placed.align());
        label.setBounds(Math.round(placed.x()), Math.round(placed.y()), placed.width(), placed.height());
        addActor(label);
        return label;
    }

    // The ten stat texts, one per slot pair (current / next-level preview).
    private static final String[] STAT_ROWS = new String[] {
            "lfTxt", "atcTxt", "defTxt", "spTxt", "hitTxt", "evaTxt",
            "armTxt", "keeTxt", "beaTxt", "touTxt"
    };

    void show(Pet pet, PetWing wing) {
        if (pet == null) {
            return;
        }
        // Set first, so every button acts on this pet from here on.
        petId = pet.id();
        PetConfig config = gameData.pet(pet.entId());
        nameText.setText(config == null ? "" : "Крылья " + config.name());
        // A missing wing reads as level 0.
        int level = wing == null ? 0 : wing.level();
        levelText.setText("Уровень: " + level);
        PetWingStep step = gameData.petWingStep(pet.entId(), level);
        // A null next step means the level cap; see showStats and showProgress.
        PetWingStep next = gameData.petWingStep(pet.entId(), level + 1);
        showAvatar(pet, config, step);
        showStats(step, next);
        showProgress(wing, step, next);
        showCosts(wing, level);
    }

    /** The pet avatar at its current wing step, hidden when none is configured. */
    private void showAvatar(Pet pet, PetConfig config, PetWingStep step) {
        int avatarId = PetAppearance.avatarId(config, pet.wingsUnlocked(), step);
        AvatarConfig entry = gameData.avatar(avatarId);
        if (entry == null) {
            avatar.hide();
        } else {
            avatar.show(entry.idle());
        }
    }

    /** Current stats and the next level's stats (the current ones when at the cap). */
    private void showStats(PetWingStep step, PetWingStep next) {
        // At the cap, the preview repeats the current step and takes its color.
        PetWingStep color = next == null ? step : next;
        for (int i = 0; i < STAT_ROWS.length; i++) {
            // A missing step shows "0", while a zero stat from a present step shows blank.
            current.get(i).setText(step == null ? "0" : text(step.stat(i)));
            preview.get(i).setText(color == null ? "0" : text(color.stat(i)));
        }
        applyColor(color);
    }

    /** A zero stat shows blank. */
    private static String text(int value) {
        return value == 0 ? "" : String.valueOf(value);
    }

    /** The step's RGB hex color onto the preview labels, green by default. */
    private void applyColor(PetWingStep color) {
        float r = 0f;
        float g = 1f;
        float b = 0f;
        // Only exactly six hex digits with no prefix are accepted. For example, "ff8800" gives
        // r=1, g=0x88/255≈0.53, b=0.
        if (color != null && color.color() != null && color.color().length() == 6) {
            try {
                int rgb = Integer.parseInt(color.color(), 16);
                r = ((rgb >> 16) & 0xff) / 255f;
                g = ((rgb >> 8) & 0xff) / 255f;
                b = (rgb & 0xff) / 255f;
            } catch (NumberFormatException ignored) {
                // Malformed color: keep the default green.
            }
        }
        for (Label value : preview) {
            value.setColor(r, g, b, 1f);
        }
    }

    /** Progress toward the next level (full once capped) and the raw pair text. */
    private void showProgress(PetWing wing, PetWingStep step, PetWingStep next) {
        if (wing == null || step == null || next == null) {
            // Capped or no step: a full bar if any exp was gained.
            int full = wing == null || step == null ? 0 : wing.exp() - step.exp();
            expText.setText(full + "/" + full);
            expBar.ratio(full > 0 ? 1f : 0f);
            expBar.setVisible(true);
            return;
        }
        int cur = wing.exp() - step.exp();
        int need = next.exp() - step.exp();
        expText.setText(cur + "/" + need);
        // The ratio is exp gained since this step over the step's span. For example, 30 of 120
        // gives 0.25. It is not clamped, so cur above need passes a ratio over 1.
        expBar.ratio(need > 0 ? (float) cur / need : 0f);
        expBar.setVisible(true);
    }

    /** The per-path attempts, item counts and prices at the current level. */
    private void showCosts(PetWing wing, int level) {
        leftText[1].setText("Попыток: " + (wing == null ? "—" : wing.goldTimes()));
        leftText[2].setText("Попыток: " + (wing == null ? "—" : wing.superGoldTimes()));
        leftText[3].setText(wing == null ? "0" : String.valueOf(wing.vipTimes()));
        // Level 0 is looked up as level 1, so a fresh wing shows first-level prices.
        PetWingUpgrade silver = gameData.petWingUpgrade(1, Math.max(1, level));
        PetWingUpgrade gold = gameData.petWingUpgrade(2, Math.max(1, level));
        PetWingUpgrade superGold = gameData.petWingUpgrade(3, Math.max(1, level));
        // While free upgrades remain, the white path shows their count and costs no silver.
        boolean free = wing != null && wing.freeTimes() > 0;
        // No wing shows "—", free upgrades show their count, and otherwise the silver item count
        // shows.
        leftText[0].setText(wing == null ? "—" : free
                ? "Бесплатно: " + wing.freeTimes()
                : String.valueOf(silver == null ? 0 : silver.itemCount()));
        freeCaptionCover.setVisible(free);
        if (free) {
            // The free caption spans the band behind it.
            leftText[0].setBounds(freeCaptionCover.getX(), freeCaptionCover.getY(),
                    freeCaptionCover.getWidth(), freeCaptionCover.getHeight());
        } else {
            // Back to the authored whiteTxt slot.
            UiLayout.Label slot = layout.sprite(PANEL).label("whiteTxt");
            leftText[0].setBounds(Math.round(slot.x()), Math.round(slot.y()), slot.width(), slot.height());
        }
        // The scale is reset on every refresh, whichever branch ran.
        leftText[0].setFontScale(1f);
        // While upgrades are free, the silver price shows 0.
        CurrencyLabels.set(costText[0], free || silver == null ? 0L : silver.silver());
        // A missing table row makes the price 0, which passes the gold check in upgrade().
        goldCost = gold == null ? 0 : gold.gold();
        superGoldCost = superGold == null ? 0 : superGold.gold();
        costText[1].setText(String.valueOf(goldCost));
        costText[2].setText(String.valueOf(superGoldCost));
    }

    void dispose() {
        // Only the avatar is released here.
        avatar.dispose();
    }
}
