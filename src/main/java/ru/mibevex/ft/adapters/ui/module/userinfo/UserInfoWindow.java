package ru.mibevex.ft.adapters.ui.module.userinfo;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.fame.FameProperties;
import ru.mibevex.ft.adapters.ui.module.party.PartnerAttributes;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.FameRankState;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.FightBreakdown;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * The user info window: a role tab with the hero's level, job, guild, stats,
 * four magic stone slots, avatar and the fame panel (rank emblem, stars,
 * bonuses and silver/crystal of the current step), and a fight tab with the
 * fight breakdown panel.
 */
public final class UserInfoWindow extends PackWindow implements Disposable {
    private static final String PACK = "userInfo";

    /** Magic stone cell and its icon inside it. */
    private static final float CELL = 46f;
    private static final float ICON = 40f;
    private static final float ICON_PAD = 3f;

    /** Close button position. */
    private static final float CLOSE_X = 723f, CLOSE_Y = 38f;

    private static final float AVATAR_WIDTH = 180f, AVATAR_HEIGHT = 230f;
    private static final int MAGIC_SLOTS = 4;
    private static final float LIFT = 4f;
    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };
    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final ShaderProgram gray;
    private final PackButton roleTab;
    private final PackButton fightTab;
    private final FightInfoPanel fightPanel;
    private final Label level;
    private final Label job;
    private final Label guild;
    private final Label battleRating;
    private final Label[] stats = new Label[4];
    private final Label[] bonuses = new Label[3];
    private final Label silver;
    private final Label crystal;
    private final Image rankBadge;
    private final Image stars;
    private final int starFrames;
    private final AvatarActor avatar;
    private final Image[] magicIcons = new Image[MAGIC_SLOTS];
    private final TextTooltip[] magicTips = new TextTooltip[MAGIC_SLOTS];

    /**
     * Avatar id currently shown -- the actor is reused across showParty() calls
     * and re-bound only when the avatar id changes.
     */
    private int shownAvatar = -1;

    public UserInfoWindow(AssetSource assets, UiSkin ui, GameDataRepository gameData,
                          Runnable onRoleTab, Runnable onFightTab, Runnable onAchievements,
                          Runnable onPromotion, FightInfoPanel.RowAction rowAction, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.gameData = gameData;
        gray = GrayImage.loadShader();

        usePack("fightinfo");
        usePack("common");
        UiLayout.Sprite bg = layout.sprite("bg");

        // The rank emblem at the grade slot and the star strip at its own layout box.
        UiLayout.Slot gradeSlot = bg.slot("grade");
        rankBadge = new Image();
        rankBadge.setScaling(Scaling.none);
        rankBadge.setTouchable(Touchable.disabled);
        rankBadge.setPosition(Math.round(gradeSlot.x()),
                Math.round(getHeight() - gradeSlot.topY() - layout.sprite("grade1").height()));
        addActor(rankBadge);

        UiLayout.Sprite starGrade = layout.sprite("starGrade");
        starFrames = starGrade.frames();
        stars = new Image();
        stars.setTouchable(Touchable.disabled);
        stars.setBounds(Math.round(layout.x("starGrade")),
                Math.round(layout.y("starGrade")), layout.width("starGrade"), layout.height("starGrade"));
        addActor(stars);

        // The avatar, centered horizontally on the body slot.
        UiLayout.Slot body = bg.slot("body");
        avatar = new AvatarActor(assets);
        // With AVATAR_WIDTH 180, a body slot at x 300 gives a left edge of 210. The avatar's
        // bottom edge sits at the slot point, flipped to y-up.
        avatar.setBounds(Math.round(body.x() - AVATAR_WIDTH / 2f), Math.round(getHeight() - body.topY()),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        addActor(avatar);

        // Equipped magic slots.
        for (int i = 0; i < MAGIC_SLOTS; i++) {
            addMagicCell(bg, i);
        }

        level = plain(bg, "userLevelTxt", true);
        job = plain(bg, "userJobTxt", true);
        guild = plain(bg, "myGroupTxt", true);
        battleRating = plain(bg, "totalAttackTxt", false);
        stats[0] = plain(bg, "lifeTxt", false);
        stats[1] = plain(bg, "fightTxt", false);
        stats[2] = plain(bg, "defTxt", false);
        stats[3] = plain(bg, "speedTxt", false);
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = plain(bg, "attrValueTxt" + i, false);
        }
        plain(bg, "silverLabel", false).setText("Серебро");
        plain(bg, "crystalLabel", false).setText("Маг.кристаллы");
        silver = plain(bg, "coinTxt", false);
        crystal = plain(bg, "crystalTxt", false);

        roleTab = tab("roleBtn", onRoleTab);
        fightTab = tab("fightBtn", onFightTab);
        button("achieveBtn", onAchievements);
        // The badge button has no action and is shown grayed out.
        PackButton badge = button("badgeBtn", null);
        badge.setGrayShader(gray);
        badge.setGray(true);
        button("upgradeBtn", onPromotion);

        UiLayout.Slot panel = bg.slot("panel");
        fightPanel = new FightInfoPanel(ui, rowAction);
        put(fightPanel, panel.x(), panel.topY(), fightPanel.getWidth(), fightPanel.getHeight());
        fightPanel.setVisible(false);

        addClose(CLOSE_X, CLOSE_Y);
        // The role tab is the default opening view.
        showTab(false);
    }

    /**
     * Switches between the role tab and the fight tab.
     *
     * @param fight true for the fight-info panel, false for the hero stats
     */
    public void showTab(boolean fight) {
        roleTab.setChecked(!fight);
        fightTab.setChecked(fight);
        // Only the panel's visibility changes. The role labels stay in place beneath it.
        fightPanel.setVisible(fight);
    }

    /** Fills the fight panel from the fight breakdown. */
    public void showBreakdown(FightBreakdown breakdown) {
        fightPanel.showBreakdown(breakdown);
    }

    /**
     * Fills the role tab from the player's own partner: level, job, the four
     * stats, the magic stone row and the avatar. Does nothing when the party
     * holds no own partner.
     *
     * @param party the party members
     */
    public void showParty(List<Partner> party) {
        Partner hero = null;
        // The first partner marked self wins. An empty party leaves hero null.
        for (Partner partner : party) {
            if (partner.self()) {
                hero = partner;
                break;
            }
        }
        if (hero == null) { // no own partner -- the labels keep their text
            return;
        }
        level.setText("Ур" + hero.level());

        RoleConfig role = gameData.role(hero.mageId());
        // An unknown role clears the job text instead of keeping the previous hero's job.
        job.setText(role == null ? "" : PartnerPlaque.jobName(gameData.jobRates(role.job())));
        // The life label reads attribute index 3, not a dedicated getter like the other three
        // stats.
        stats[0].setText(String.valueOf(PartnerAttributes.at(hero.attributes(), 3)));
        stats[1].setText(String.valueOf(hero.attack()));
        stats[2].setText(String.valueOf(hero.defence()));
        stats[3].setText(String.valueOf(hero.speed()));

        showMagic(hero);
        showAvatar(hero);
    }

    /**
     * Fills the fame panel: the rank emblem (hidden for rank 0), the star strip
     * frame and the bonuses plus the silver/crystal of the current step. A null
     * state clears the block.
     */
    public void showFame(FameRankState fame) {
        int rank = fame == null ? 0 : fame.rank();
        FameStep step = step(fame);
        // Rank 0 and a null state both clear the drawable and hide the emblem.
        rankBadge.setDrawable(rank > 0 ? gradeImage(rank) : null);
        rankBadge.pack();
        rankBadge.setVisible(rank > 0);
        int star = step == null ? 0 : step.star();
        // The star count is 1-based and the frame index 0-based, clamped to the strip. With 5
        // frames, 0 stars gives frame 0, 3 stars frame 2, and 9 stars frame 4.
        int frame = Math.max(0, Math.min(starFrames - 1, star - 1)); // frame for the star count, clamped
        stars.setDrawable(ui.image(PACK, "starGrade-" + frame));
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i].setText(bonus(step, i));
        }
        if (step == null) {
            CurrencyLabels.clear(silver);
        } else {
            CurrencyLabels.set(silver, step.silver(), ui);
        }
        crystal.setText(step == null ? "" : String.valueOf(step.crystal()));
    }

    /** Fills the battle rating label. */
    public void showBattleRating(long power) {
        battleRating.setText(String.valueOf(power));
    }

    /** Fills the guild label; null shows an empty label. */
    public void showGuild(String name) {
        guild.setText(name == null ? "" : name);
    }

    @Override
    public void dispose() {
        avatar.dispose();
        // The shader is released only when one was loaded. dispose() does not touch the other
        // actors.
        if (gray != null) {
            gray.dispose();
        }
    }

    /** Current {@link FameStep} by the state's {@code fameId} index; null when unknown. */
    private FameStep step(FameRankState fame) {
        if (fame == null) {
            return null;
        }
        List<FameStep> steps = gameData.fameSteps();
        int id = fame.fameId();
        // An out-of-range fameId yields null, which blanks the bonuses, silver and crystal.
        return id < 0 || id >= steps.size() ? null : steps.get(id);
    }

    /** The {@code index}-th bonus cell text -- property name plus value -- or empty. */
    private String bonus(FameStep step, int index) {
        // Steps with fewer than three bonuses leave the remaining cells empty.
        if (step == null || index >= step.bonuses().size()) {
            return "";
        }
        FameStep.Bonus bonus = step.bonuses().get(index);
        return FameProperties.name(bonus.propertyId()) + "+" + bonus.value();
    }

    /** The fame emblem for {@code rank} -- grade1..grade8, higher ranks use grade8. */
    private Drawable gradeImage(int rank) {
        // Capped at 8, so rank 11 shows grade8.
        return ui.image(PACK, "grade" + Math.min(rank, 8));
    }

    private void showMagic(Partner hero) {
        for (int i = 0; i < MAGIC_SLOTS; i++) {
            MagicStone stone = hero.magicAt(i);
            SkillConfig skill = stone == null ? null : stone.config();
            Drawable icon = stone == null ? null : ui.icon("skill", stone.icon());
            magicIcons[i].setDrawable(icon);
            // A null icon hides the image instead of drawing an empty one.
            magicIcons[i].setVisible(icon != null);
            // A stone without a config still shows its icon but gets an empty tooltip.
            HudTooltip.setText(magicTips[i], skill == null ? "" : skill.name() + "\n\n" + skill.explain());
        }
    }

    private void showAvatar(Partner hero) {
        int avatarId = gameData.avatarIdOfRole(hero.mageId());
        // A negative id equal to the -1 sentinel also returns here, so "no avatar" is not
        // re-hidden on every call.
        if (avatarId == shownAvatar) { // same avatar -- no reload
            return;
        }
        AvatarConfig config = avatarId < 0 ? null : gameData.avatar(avatarId);
        if (config == null) { // no artwork -- hidden, not the old avatar
            avatar.hide();
            // Resetting the sentinel makes a later valid id load again, even if it matches the
            // avatar shown before.
            shownAvatar = -1;
            return;
        }
        avatar.show(config.idle());
        shownAvatar = avatarId;
    }

    private void addMagicCell(UiLayout.Sprite bg, int slot) {
        UiLayout.Slot point = bg.slot("magic" + slot);
        float x = Math.round(point.x());
        // Flipped so the cell's top edge meets the slot. A window 400 high and topY 100 give a
        // bottom of 254.
        float y = Math.round(getHeight() - point.topY() - CELL);
        Image cell = new Image(ui.image("common", "itembg"));
        cell.setBounds(x, y, CELL, CELL);
        addActor(cell);
        Image icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        // The icon is inset 3 px on every side: 3 + 40 + 3 = 46, the cell size.
        icon.setBounds(x + ICON_PAD, y + ICON_PAD, ICON, ICON);
        // The icon stays hidden until showMagic finds a stone for this slot.
        icon.setVisible(false);
        addActor(icon);
        magicIcons[slot] = icon;
        magicTips[slot] = HudTooltip.text(ui, "");
        // tooltip with the skill name and explanation
        cell.addListener(magicTips[slot]);
    }

    private PackButton tab(String element, Runnable onUp) {
        PackButton button = new PackButton(ui, PACK, layout, element, true, onUp);
        addActor(button);
        return button;
    }

    private PackButton button(String element, Runnable onUp) {
        // A null action becomes the shared no-op, so every button is built with a non-null
        // Runnable.
        PackButton button = new PackButton(ui, PACK, layout, element, false, onUp == null ? NOTHING : onUp);
        addActor(button);
        return button;
    }

    /**
     * Adds a non-touchable label placed, colored and aligned by the sprite's
     * label spec and lifted by 4 pixels; {@code glow} makes it a {@link GlowLabel}.
     */
    private Label plain(UiLayout.Sprite sprite, String element, boolean glow) {
        UiLayout.Label hud = sprite.label(element);
        Label label = glow ? new GlowLabel("", ui.skin(), "default") : new Label("", ui.skin(), "default");
        label.setColor(hud.color());
        label.setAlignment(hud.align());
        label.setTouchable(Touchable.disabled);
        label.setBounds(Math.round(hud.x()), Math.round(hud.y() + LIFT), hud.width(), hud.height());
        addActor(label);
        return label;
    }
}
