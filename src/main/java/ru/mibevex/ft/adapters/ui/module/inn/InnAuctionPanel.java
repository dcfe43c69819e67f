/*
 * Shows one tavern auction lot inside a scene2d group: portrait, rank badge, three talent slots
 * plus passive cells, base and bonus stats, prices, a countdown and four bid buttons. show() fills
 * the widgets from the InnAuction and from GameDataRepository lookups, and act() calls tick()
 * every frame to refresh the countdown and to clear the panel once the lot runs out. empty()
 * blanks every widget and also runs at the end of construction, so the panel starts empty with its
 * bid buttons hidden. Tooltips go through a single InnAuctionTooltips, bound to invisible hit
 * actors and passive cells, and are rebuilt only when the role changes.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TavernLot;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.MageCardPreview;

/**
 * Панель аукциона трактира: портрет мага, ранг, 3 слота таланта, имя,
 * базовые характеристики, цены, таймер и ставки.
 */
final class InnAuctionPanel extends Group implements Disposable {
    /**
     * Layout constants are in pixels with y measured downward from the panel top; label() and
     * picture() convert them to scene2d's upward y.
     */
    private static final float AVATAR_X = 109f;
    private static final float AVATAR_Y = 211f;
    private static final float AVATAR_WIDTH = 150f;
    private static final float AVATAR_HEIGHT = 190f;
    private static final float NAME_X = 77.85f;
    private static final float NAME_Y = 236f;
    private static final float NAME_WIDTH = 101.2f;
    private static final float NAME_HEIGHT = 22f;
    private static final float RANK = 45f;
    private static final float TALENT_X = 202f;
    private static final float TALENT_Y = 218f;
    private static final float TALENT = 46f;
    private static final float TALENT_STEP = 52f;
    private static final int TALENTS = 3;
    private static final float TALENT_INSET = 3f;
    private static final float STAT_X = 236.35f;
    /**
     * One row per stat; the array length sets how many base/bonus label pairs exist, and show
     * fills them in intellect, mind, dexterity order.
     */
    private static final float[] STAT_Y = {123.6f, 143.45f, 162.8f};
    private static final float STAT_WIDTH = 99.3f;
    private static final float STAT_HEIGHT = 16f;
    private static final float BASE_X = 164.35f;
    private static final float BASE_Y = 290.45f;
    private static final float BASE_WIDTH = 78.95f;
    private static final float MY_X = 282.4f;
    private static final float MY_Y = 291f;
    private static final float MY_WIDTH = 79.95f;
    private static final float PRICE_HEIGHT = 18f;
    private static final float HIGH_X = 51.1f;
    private static final float HIGH_Y = 352.75f;
    private static final float HIGH_WIDTH = 137.9f;
    private static final float HIGH_HEIGHT = 22.2f;
    private static final float TIME_X = 197.05f;
    private static final float TIME_Y = 402.7f;
    private static final float TIME_WIDTH = 96.6f;
    private static final float TIME_HEIGHT = 16f;
    /** Зелёный бонуса статистики. */
    private static final Color BONUS = new Color(0f, 1f, 0f, 1f);

    /**
     * One PackButton per amount, looked up in the layout as "pai" plus the amount, e.g. "pai500";
     * a click passes that amount to onBid.
     */
    private static final int[] BIDS = {100, 500, 1000, 5000};

    private final UiSkin ui;
    private final String pack;
    private final GameDataRepository gameData;
    /**
     * Kept so the top-down constants can still be flipped after construction, as showTooltips
     * does.
     */
    private final float height;
    private final InnAuctionTooltips tooltips = new InnAuctionTooltips();
    private final AvatarActor avatar;
    private final Actor avatarTarget;
    private final Actor[] talentTargets = new Actor[InnAuctionPanel.TALENTS];
    /**
     * Holds the passive-skill cells built for the current role; cleared on every rebuild and by
     * empty().
     */
    private final Group passives = new Group();
    /**
     * Role id whose tooltips and slot layout are currently built; -1 means none, so the next lot
     * always rebuilds them.
     */
    private int previewRole = -1;
    private final Image[] talentFrames = new Image[InnAuctionPanel.TALENTS];
    private final Image[] talentIcons = new Image[InnAuctionPanel.TALENTS];
    private final Image rank;
    /**
     * Each base label shares its row with a bonus label, which show moves to just after the base
     * text.
     */
    private final Label[] statBase = new Label[InnAuctionPanel.STAT_Y.length];
    private final Label[] statBonus = new Label[InnAuctionPanel.STAT_Y.length];
    private final Label basePrice;
    private final Label myPrice;
    private final Label highPrice;
    private final Label time;
    private final PackButton[] bids = new PackButton[InnAuctionPanel.BIDS.length];
    private final Label name;
    /**
     * Last auction passed to show, or the replacement set by tick on expiry; null before the first
     * show.
     */
    private InnAuction shown;
    /**
     * Last text written to the time label, compared in tick so the label changes only when the
     * formatted time does.
     */
    private String timeText = "";

    /**
     * Builds every child actor once; later calls only change text, drawables, visibility and
     * bounds. childrenOnly lets input reach children while the group itself is never a hit target.
     */
    InnAuctionPanel(UiSkin ui, String pack, AssetSource assets, GameDataRepository gameData, float width, float height, final IntConsumer onBid) {
        this.ui = ui;
        this.pack = pack;
        this.gameData = gameData;
        this.height = height;
        setSize(width, height);
        setTouchable(Touchable.childrenOnly);

        UiLayout layout = ui.layout(pack);
        avatar = new AvatarActor(assets);
        // AVATAR_Y is subtracted from height alone, so it is the distance from the panel top to
        // the avatar's bottom edge; x is a fixed 34.
        avatar.setBounds(Math.round(34), Math.round(height - InnAuctionPanel.AVATAR_Y), InnAuctionPanel.AVATAR_WIDTH, InnAuctionPanel.AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        // The avatar is untouchable, so this invisible actor over the portrait receives the hover
        // and tap for the mage tooltip.
        avatarTarget = target("inn-auction-mage", avatar.getX(), avatar.getY(), InnAuctionPanel.AVATAR_WIDTH, InnAuctionPanel.AVATAR_HEIGHT);
        rank = picture(null, layout.x("lvmc"), height - layout.y("lvmc") - InnAuctionPanel.RANK, InnAuctionPanel.RANK, InnAuctionPanel.RANK);
        for (int index = 0; index < InnAuctionPanel.TALENTS; index++) {
            // Slots start TALENT_STEP apart, e.g. index 2 at 202 + 2 * 52 = 306, leaving a 6-pixel
            // gap between 46-pixel frames.
            float talentX = InnAuctionPanel.TALENT_X + index * InnAuctionPanel.TALENT_STEP;
            talentFrames[index] = picture(ui.image("common", "itembg"), talentX, InnAuctionPanel.TALENT_Y, InnAuctionPanel.TALENT, InnAuctionPanel.TALENT);
            // A 3-pixel inset on each side gives a 40x40 icon inside the 46x46 frame.
            talentIcons[index] = picture(null, talentX + InnAuctionPanel.TALENT_INSET, InnAuctionPanel.TALENT_Y + InnAuctionPanel.TALENT_INSET,
                    InnAuctionPanel.TALENT - 2 * InnAuctionPanel.TALENT_INSET, InnAuctionPanel.TALENT - 2 * InnAuctionPanel.TALENT_INSET);
            talentIcons[index].setScaling(Scaling.fit);
            // target() does not flip y, so the flipped bottom height - 218 - 46 is computed here
            // to line up with the frame placed by picture().
            talentTargets[index] = target("inn-auction-talent-" + index, talentX, height - InnAuctionPanel.TALENT_Y - InnAuctionPanel.TALENT,
                    InnAuctionPanel.TALENT, InnAuctionPanel.TALENT);
        }
        passives.setTouchable(Touchable.childrenOnly);
        addActor(passives);
        name = label("titleWhite", InnAuctionPanel.NAME_X, InnAuctionPanel.NAME_Y, InnAuctionPanel.NAME_WIDTH, InnAuctionPanel.NAME_HEIGHT, Align.left);
        for (int index = 0; index < InnAuctionPanel.STAT_Y.length; index++) {
            statBase[index] = label("default", InnAuctionPanel.STAT_X, InnAuctionPanel.STAT_Y[index], InnAuctionPanel.STAT_WIDTH, InnAuctionPanel.STAT_HEIGHT, Align.left);
            // Starts at the base label's x; show shifts it right once the base text is known.
            statBonus[index] = label("default", InnAuctionPanel.STAT_X, InnAuctionPanel.STAT_Y[index], InnAuctionPanel.STAT_WIDTH, InnAuctionPanel.STAT_HEIGHT, Align.left);
            statBonus[index].setColor(InnAuctionPanel.BONUS);
        }
        basePrice = label("titleWhite", InnAuctionPanel.BASE_X, InnAuctionPanel.BASE_Y, InnAuctionPanel.BASE_WIDTH, InnAuctionPanel.PRICE_HEIGHT, Align.left);
        myPrice = label("titleWhite", InnAuctionPanel.MY_X, InnAuctionPanel.MY_Y, InnAuctionPanel.MY_WIDTH, InnAuctionPanel.PRICE_HEIGHT, Align.left);
        highPrice = label("titleWhite", InnAuctionPanel.HIGH_X, InnAuctionPanel.HIGH_Y, InnAuctionPanel.HIGH_WIDTH, InnAuctionPanel.HIGH_HEIGHT, Align.center);
        time = label("default", InnAuctionPanel.TIME_X, InnAuctionPanel.TIME_Y, InnAuctionPanel.TIME_WIDTH, InnAuctionPanel.TIME_HEIGHT, Align.left);
        for (int index = 0; index < InnAuctionPanel.BIDS.length; index++) {
            // Copied into a final local so each anonymous Runnable reports its own amount, e.g.
            // the third button passes 1000.
            final int money = InnAuctionPanel.BIDS[index];
            bids[index] = new PackButton(ui, pack, layout, "pai" + money, false, new Runnable() {
                @Override
                public void run() {
                    onBid.accept(money);
                }
            });
            addActor(bids[index]);
        }
        empty();
    }

    /**
     * True only when an auction is shown and it reports a lot; false before any show and after a
     * null or lot-less one.
     */
    boolean hasLot() {
        return shown != null && shown.hasLot();
    }

    void show(InnAuction auction) {
        // When sameAs matches the shown auction, only the reference is swapped, so tick uses the
        // newer object while the widgets stay as they are.
        if (auction != null && auction.sameAs(shown)) {
            shown = auction;
            return;
        }
        shown = auction;
        // A null or lot-less auction clears the panel, though shown still keeps it.
        if (auction == null || !auction.hasLot()) {
            empty();
            return;
        }
        RoleConfig role = gameData.role(auction.roleId());
        TavernLot lot = gameData.tavernLot(auction.roleId());
        // Tooltips and slot layout depend only on the role, so they are rebuilt only when the role
        // id differs from previewRole.
        if (previewRole != auction.roleId()) {
            previewRole = auction.roleId();
            showTooltips(role);
        }
        AvatarConfig avatarConfig = gameData.avatar(gameData.avatarIdOfRole(auction.roleId()));
        if (avatarConfig == null) {
            avatar.hide();
        } else {
            avatar.show(avatarConfig.idle());
        }
        // Falls back to the numeric role id when no role config exists.
        name.setText(role == null ? String.valueOf(auction.roleId()) : role.name());
        // The rank drawable comes from InnMath.rankFrame, with rank 0 when the role is missing.
        rank.setDrawable(ui.image(pack, "rank-" + InnMath.rankFrame(role == null ? 0 : role.rank())));
        rank.setVisible(true);
        int[] talents = role == null ? new int[0] : role.talents();
        for (int index = 0; index < InnAuctionPanel.TALENTS; index++) {
            // Slots past the role's talent list, unknown skills and skills with an empty icon name
            // get no icon.
            SkillConfig skill = index < talents.length ? gameData.skill(talents[index]) : null;
            talentIcons[index].setDrawable(skill == null || skill.icon().isEmpty() ? null : ui.icon("skill", skill.icon()));
        }
        // Without a lot the base stats show as zeros and the start price stays blank.
        int[] base = lot == null
                ? new int[]{0, 0, 0}
                : new int[]{lot.intellect(), lot.mind(), lot.dexterity()};
        int[] bonus = {auction.intellect(), auction.mind(), auction.dexterity()};
        for (int index = 0; index < InnAuctionPanel.STAT_Y.length; index++) {
            statBase[index].setText(String.valueOf(base[index]));
            // Bonus text comes from InnPlan.bonus on the base and auction values, and is blank
            // when the auction has no stats.
            statBonus[index].setText(auction.hasStats() ? InnPlan.bonus(base[index], bonus[index]) : "");
            // setText has just invalidated the base label, so getPrefWidth measures the new text;
            // a base text 14 pixels wide puts the bonus at round(236.35 + 14) = 250.
            statBonus[index].setX(Math.round(InnAuctionPanel.STAT_X + statBase[index].getPrefWidth()));
        }
        basePrice.setText(lot == null ? "" : String.valueOf(lot.startPrice()));
        myPrice.setText(String.valueOf(auction.myScore()));
        // A high score of zero or less shows nothing.
        highPrice.setText(auction.highScore() > 0 ? String.valueOf(auction.highScore()) : "");
        for (PackButton bid : bids) {
            bid.setVisible(true);
        }
        // Clearing the cache makes tick write the time label even when the new time text equals
        // the previous lot's.
        timeText = "";
        tick();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs every frame so the countdown follows the wall clock and expiry is noticed without a
        // new show call.
        tick();
    }

    @Override
    protected void setStage(Stage stage) {
        // tooltips is final and only null before its initializer runs, so the check covers a call
        // during superclass construction; otherwise any stage change, removal included, closes the
        // open tooltip and removes its stage listener.
        if (tooltips != null) {
            tooltips.hide();
        }
        super.setStage(stage);
    }

    @Override
    public void dispose() {
        // Closes any open tooltip and unhooks its stage listener before the avatar is disposed.
        tooltips.hide();
        avatar.dispose();
    }

    /**
     * Unbinds every tooltip, drops the passive cells and resets previewRole so the next lot
     * rebuilds them; invisible bid buttons are skipped by hit detection, so no bid can be sent
     * while nothing is shown.
     */
    private void empty() {
        tooltips.hide();
        tooltips.bind(avatarTarget, null);
        for (Actor target : talentTargets) {
            tooltips.bind(target, null);
        }
        passives.clearChildren();
        previewRole = -1;
        avatar.hide();
        rank.setVisible(false);
        name.setText("");
        for (Image icon : talentIcons) {
            icon.setDrawable(null);
        }
        for (int index = 0; index < InnAuctionPanel.STAT_Y.length; index++) {
            statBase[index].setText("");
            statBonus[index].setText("");
        }
        basePrice.setText("");
        myPrice.setText("");
        highPrice.setText("");
        time.setText("");
        timeText = "";
        for (PackButton bid : bids) {
            bid.setVisible(false);
        }
    }

    /**
     * Rebinds the mage and talent tooltips and lays the three talent slots plus one cell per
     * passive in a row as wide as three full slots with their gaps.
     */
    private void showTooltips(RoleConfig role) {
        tooltips.hide();
        passives.clearChildren();
        // A missing role gives no preview, which unbinds the mage tooltip and adds no passive
        // cells.
        MageCardPreview preview = role == null ? null : MageCardPreview.ofRole(role.id(), 1, gameData);
        tooltips.bind(avatarTarget, preview == null ? null : PartnerTooltip.createPreview(
                ui, preview.role(), preview.stats(), preview.born(), preview.jobName(), preview.passives()));
        int[] talents = role == null ? new int[0] : role.talents();
        int passiveCount = preview == null ? 0 : preview.passives().size();
        int count = InnAuctionPanel.TALENTS + passiveCount;
        float gap = 6f;
        // 2 * 6 + 3 * 46 = 150 pixels, the width of the three default slots and their gaps.
        float availableWidth = 2 * gap + InnAuctionPanel.TALENTS * InnAuctionPanel.TALENT;
        // Cell size so that count cells and their gaps fill that width, capped at 46: no passives
        // give (150 - 12) / 3 = 46, two passives give (150 - 24) / 5 = 25.2, and 5 * 25.2 + 4 * 6
        // = 150.
        float step = Math.min(InnAuctionPanel.TALENT, (availableWidth - (count - 1) * gap) / count);
        // Keeps every cell centred on the default slot midline height - 218 - 23, since y + step /
        // 2 equals it for any step.
        float y = height - InnAuctionPanel.TALENT_Y - (InnAuctionPanel.TALENT + step) * 0.5f;
        for (int index = 0; index < InnAuctionPanel.TALENTS; index++) {
            float x = InnAuctionPanel.TALENT_X + index * (step + gap);
            talentFrames[index].setBounds(x, y, step, step);
            talentTargets[index].setBounds(x, y, step, step);
            talentIcons[index].setBounds(x + InnAuctionPanel.TALENT_INSET, y + InnAuctionPanel.TALENT_INSET, step - 2 * InnAuctionPanel.TALENT_INSET, step - 2 * InnAuctionPanel.TALENT_INSET);
            SkillConfig skill = index < talents.length ? gameData.skill(talents[index]) : null;
            // A missing skill leaves the talent slot with no tooltip.
            tooltips.bind(talentTargets[index], skill == null ? null : HudTooltip.titled(ui, skill.name(), skill.explain()));
        }
        if (preview == null) {
            return;
        }
        for (int index = 0; index < preview.passives().size(); index++) {
            BornSkillConfig passive = preview.passives().get(index);
            Group cell = new Group();
            cell.setName("inn-auction-passive-" + index);
            // Passive i takes position i + 3, right after the talents.
            cell.setBounds(InnAuctionPanel.TALENT_X + (index + InnAuctionPanel.TALENTS) * (step + gap), y, step, step);
            Image frame = new Image(ui.image("common", "itembg"));
            frame.setBounds(0, 0, step, step);
            // Frame and icon are untouchable so hits land on the cell itself, the anchor that
            // InnAuctionTooltips compares with the event target.
            frame.setTouchable(Touchable.disabled);
            cell.addActor(frame);
            Image icon = new Image(ui.icon("skill", passive.icon()));
            icon.setBounds(InnAuctionPanel.TALENT_INSET, InnAuctionPanel.TALENT_INSET, step - 2 * InnAuctionPanel.TALENT_INSET, step - 2 * InnAuctionPanel.TALENT_INSET);
            icon.setScaling(Scaling.fit);
            icon.setTouchable(Touchable.disabled);
            cell.addActor(icon);
            passives.addActor(cell);
            tooltips.bind(cell, HudTooltip.titled(ui, passive.name(), passive.explain()));
        }
    }

    /**
     * Creates an invisible, drawless actor used only as a tooltip anchor; it is added after
     * earlier children, so it sits above them for hit testing.
     */
    private Actor target(String targetName, float x, float y, float targetWidth, float targetHeight) {
        Actor actor = new Actor();
        actor.setName(targetName);
        actor.setBounds(x, y, targetWidth, targetHeight);
        addActor(actor);
        return actor;
    }

    /**
     * Does nothing without a lot; otherwise gets the remaining seconds from
     * InnPlan.remainingSeconds and the current time.
     */
    private void tick() {
        if (shown == null || !shown.hasLot()) {
            return;
        }
        int left = InnPlan.remainingSeconds(shown, System.currentTimeMillis());
        // At zero or less the lot is over: shown becomes an InnAuction built from fixed values
        // that keeps the old receivedAtMs, the widgets are cleared, and later show calls compare
        // against it.
        if (left <= 0) {
            shown = new InnAuction(-1, 0, 0, 0, false, 0, 0, 0, shown.receivedAtMs());
            empty();
            return;
        }
        String next = InnMath.time(left);
        if (!next.equals(timeText)) {
            timeText = next;
            time.setText(next);
        }
    }

    /**
     * Creates a GlowLabel with its text bottom-aligned; the bottom is height - y - h, so in a
     * 500-high panel the time label (y 402.7, h 16) sits at round(81.3) = 81. Only x and y are
     * rounded.
     */
    private Label label(String style, float x, float y, float width, float h, int horizontal) {
        Label result = new GlowLabel("", ui.skin(), style);
        result.setAlignment(horizontal | Align.bottom);
        result.setTouchable(Touchable.disabled);
        result.setBounds(Math.round(x), Math.round(height - y - h), width, h);
        addActor(result);
        return result;
    }

    /**
     * Same flip and rounding as label(); a null drawable is allowed and draws nothing until set.
     */
    private Image picture(Drawable drawable, float x, float y, float width, float h) {
        Image result = new Image(drawable);
        result.setBounds(Math.round(x), Math.round(height - y - h), width, h);
        result.setTouchable(Touchable.disabled);
        addActor(result);
        return result;
    }

}
