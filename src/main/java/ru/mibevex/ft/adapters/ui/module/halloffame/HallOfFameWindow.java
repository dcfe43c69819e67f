/*
 * Builds and drives a hall-of-fame window: a paged list of five famous-mage cards and a detail
 * card for the selected mage, all placed with the PackWindow helpers. Party, bag and fame arrive
 * through showParty, showBag and showFame. Each one stores its input and calls refresh, which
 * redraws the page counter, the list cells and, through showCard, the detail card. The page, the
 * selected cell and the rank tab are the shared state: turning a page or picking a cell resets the
 * tab, and picking a tab redraws only the card. The recruit button runs the same HallOfFamePlan
 * refusal check that shades it, then either alerts the reason or asks the use case to hire.
 */
package ru.mibevex.ft.adapters.ui.module.halloffame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.fame.FameColors;
import ru.mibevex.ft.adapters.ui.module.party.RoleRank;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.HallOfFameUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.FamousMageStep;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.HallOfFamePlan;

/**
 * The famous-mage hall of fame.  Paged cards on the left; the selected mage's avatar, stats, born
 * skill, story and recruit cost on the right, with rank tabs for its steps.  Recruiting is checked
 * via {@link HallOfFamePlan}.
 */
public final class HallOfFameWindow extends PackWindow implements Disposable {

    private static final String PACK = "halloffame";
    /**
     * Cards per page; the cells array and the list loop in refresh both use it.
     */
    private static final int ROWS = 5;
    /**
     * Highest rank the rank labels show; larger values are clamped to it before the letter and
     * colour are picked.
     */
    private static final int TOP_RANK = 8;

    /**
     * These x and y values are top-down offsets handed to put, not scene2d's bottom-up
     * coordinates.
     */
    private static final float TITLE_X = 200, TITLE_Y = 8, TITLE_WIDTH = 150, TITLE_HEIGHT = 27;
    private static final float CLOSE_X = 506, CLOSE_Y = 27;
    private static final float ROW_X = 35, ROW_Y = 86;
    private static final float LIST_TITLE_X = 27, LIST_TITLE_Y = 52, LIST_TITLE_WIDTH = 80, LIST_TITLE_HEIGHT = 16;
    private static final float MAX_RANK_TITLE_X = 131, MAX_RANK_TITLE_Y = 56, MAX_RANK_TITLE_WIDTH = 170;
    private static final float MAX_RANK_X = 305, RANK_Y = 55, RANK_WIDTH = 58;
    private static final float NOW_RANK_X = 277, NOW_RANK_Y = 275, NOW_RANK_WIDTH = 58;
    private static final float PAGE_X = 51, PAGE_Y = 452.6f, PAGE_WIDTH = 33;
    private static final float AVATAR_WIDTH = 150, AVATAR_HEIGHT = 190;
    private static final float NAME_X = 151.9f, NAME_Y = 85.7f, NAME_WIDTH = 140;
    private static final float STAT_X = 400, STAT_Y = 119.6f, STAT_WIDTH = 104, STAT_HEIGHT = 16;
    // The seven stat values are separate labels one line apart.  `AVATAR_FEET_*` anchors the
    // bottom centre of the avatar art.
    private static final float AVATAR_FEET_X = 220, AVATAR_FEET_Y = 276;
    private static final float LINE = 18f;   // one text line
    private static final float SKILL_X = 334, SKILL_Y = 249;
    private static final float SKILL_INSET = 3;
    private static final float SKILL_NAME_X = 390, SKILL_NAME_Y = 259.7f, SKILL_NAME_WIDTH = 104;
    private static final float SKILL_DESC_X = 392, SKILL_DESC_Y = 306.7f, SKILL_DESC_WIDTH = 118, SKILL_DESC_HEIGHT = 39.3f;
    private static final float STORY_X = 138, STORY_Y = 305, STORY_WIDTH = 166.9f, STORY_HEIGHT = 46;
    /**
     * Height of the inner label in each clipped field, taller than any field box so wrapped text
     * overflows and is cut by the ClipBox; see clipped.
     */
    private static final float TEXT_ROOM = 128;
    private static final float ITEM_X = 129, ITEM_Y = 393;
    private static final float ITEM_NUM_X = 183, ITEM_NUM_Y = 396.6f, ITEM_NUM_WIDTH = 57;
    private static final float SOURCE_X = 269.9f, SOURCE_Y = 397.9f, SOURCE_WIDTH = 137, SOURCE_HEIGHT = 71;
    private static final float FAME_X = 192.9f, FAME_Y = 447.9f, FAME_WIDTH = 79;

    // Rank tabs: direct children under the title bar.
    private static final float TAB_X = 380, TAB_Y = 64, TAB_WIDTH = 46, TAB_HEIGHT = 25, TAB_STEP = 49;
    /**
     * Symbols for ranks TAB_FIRST_RANK up to TAB_FIRST_RANK + 3; tabSymbol indexes this array by
     * rank minus TAB_FIRST_RANK.
     */
    private static final String[] TAB_SYMBOLS = {"btn_A", "btn_S", "btn_SS", "btn_SSS"};
    private static final int TAB_FIRST_RANK = 5;
    private static final Color SKILL_NAME_COLOUR = new Color(1, 0.4f, 0, 1);
    private static final Color SKILL_DESC_COLOUR = new Color(1, 0.8f, 0.2f, 1);
    private static final Color SOURCE_COLOUR = new Color(1, 1, 0, 1);

    /**
     * Alpha for page arrows that cannot move further; dim also makes them untouchable.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    /**
     * Green when the player holds enough of the recruit item or fame, red when short.
     */
    private static final Color ENOUGH = new Color(0f, 1f, 0f, 1f), SHORT = new Color(1f, 0f, 0f, 1f);

    private final GameDataRepository gameData;
    private final HallOfFameUseCase hallOfFame;
    private final Consumer<String> alert;
    private final AvatarActor avatar;
    /** The shipped roster, in its original order — paged in fixed windows. */
    private final List<FamousMage> shelf;

    /**
     * Fixed list cells reused for every page; refresh fills empty slots with a null mage.
     */
    private final FamousMageCell[] cells = new FamousMageCell[ROWS];
    private final Label maxRankLabel, nowRankLabel, nameLabel, pageLabel, fameLabel, itemNum, source,
            skillName, skillDesc, story;
    /**
     * Seven stat labels; showCard reads indexes 0 to 6 of the stats array, so that array must have
     * at least this many entries.
     */
    private final Label[] statLabels = new Label[7];
    private final TextTooltip[] statTips = new TextTooltip[statLabels.length];
    private final ItemCell itemCell;
    private final PackButton leftButton, rightButton, recruitButton;
    private final Image skillIcon, recruitShade;
    private final Label recruitCaption;
    /** The invisible widget carrying the skill tooltip over the icon slot. */
    private final Actor skillTarget;
    private final TextTooltip storyTip, sourceTip;
    private final List<PackButton> tabs = new ArrayList<>();
    /**
     * Rebuilt for every card by replaceSkillTip and null while the card has no skill text, which
     * is why hideTips checks them.
     */
    private TextTooltip skillIconTip, skillNameTip, skillDescTip;
    /**
     * Starts as the empty party so level, hiredState and refusal never see null before showParty
     * runs.
     */
    private List<Partner> partners = Partner.none();
    /** The bag — for the recruit item count. */
    private Bag bag;
    /**
     * Zero until showFame is called.
     */
    private int fame;
    /** The shown page, 1-based. */
    private int page = 1;
    /** The selected card within {@link #page}, 0-based. */
    private int selected;
    /** The picked rank tab, 0-based. */
    private int step;

    /**
     * Actors are added in drawing order, so later ones draw over earlier ones: the shade and
     * caption over the recruit button, the invisible skill target over the icon. refresh runs
     * last, once every field it touches is set.
     */
    public HallOfFameWindow(UiSkin ui, HallOfFameUseCase hallOfFame, GameDataRepository gameData,
                            AssetSource assets, Consumer<String> alert, Runnable openShop, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        this.hallOfFame = hallOfFame;
        this.alert = alert;
        avatar = new AvatarActor(assets);
        // Kept in the repository's order; HallOfFamePlan.page slices it for each page.
        shelf = gameData.famousMages();

        addClose(CLOSE_X, CLOSE_Y);
        Image topLabel = new Image(ui.image(PACK, "topLabel"));
        topLabel.setTouchable(Touchable.disabled);
        place(topLabel, "topLabel");
        Label title = new CaptionLabel("Зал славы", ui.skin(), true);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);
        label("Список", "default", LIST_TITLE_X, LIST_TITLE_Y, LIST_TITLE_WIDTH, LIST_TITLE_HEIGHT, 1);
        label("Высший ранг:", "default", MAX_RANK_TITLE_X, MAX_RANK_TITLE_Y, MAX_RANK_TITLE_WIDTH, LINE, 8);
        maxRankLabel = label("", "titleWhite", MAX_RANK_X, RANK_Y, RANK_WIDTH, LINE, 8);
        nowRankLabel = label("", "titleWhite", NOW_RANK_X, NOW_RANK_Y, NOW_RANK_WIDTH, LINE, 8);

        for (int i = 0; i < ROWS; i++) {
            final int index = i;
            // Each cell captures its own row index, so a click selects that row on whatever page
            // is shown.
            FamousMageCell cell = new FamousMageCell(ui, PACK, () -> select(index));
            put(cell, ROW_X, ROW_Y + i * layout.rowStep(), 64, 64);
            cells[i] = cell;
        }
        leftButton = new PackButton(ui, PACK, layout, "leftBtn", false, () -> turn(-1));
        addActor(leftButton);
        rightButton = new PackButton(ui, PACK, layout, "rightBtn", false, () -> turn(+1));
        addActor(rightButton);
        Image pageBg = new Image(ui.image(PACK, "pageBg"));
        pageBg.setTouchable(Touchable.disabled);
        place(pageBg, "pageBg");
        pageLabel = label("", "default", PAGE_X, PAGE_Y, PAGE_WIDTH, 16, 1);

        // Converts the top-down feet anchor into bottom-up bounds centred on AVATAR_FEET_X: x =
        // round(220 - 150 / 2) = 145 and y = window height - 276.
        avatar.setBounds(Math.round(AVATAR_FEET_X - AVATAR_WIDTH / 2), Math.round(getHeight() - AVATAR_FEET_Y),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        nameLabel = label("", "titleWhite", NAME_X, NAME_Y, NAME_WIDTH, LINE, 1);
        for (int i = 0; i < statLabels.length; i++) {
            statLabels[i] = label("", "default",
                    STAT_X, STAT_Y + i * LINE, STAT_WIDTH, STAT_HEIGHT, 1);
            statTips[i] = HudTooltip.text(ui,
                    "Базовые характеристики на 1 ур., без экипировки и усилений.");
            // Enabled so the hover tooltip reacts; showCard disables them again when there is no
            // mage.
            statLabels[i].setTouchable(Touchable.enabled);
            statLabels[i].addListener(statTips[i]);
        }
        // The born skill icon stands in a 46px frame, inset 3 px on each side, on the same row as its name.
        Image skillBg = new Image(ui.image("common", "itembg"));
        skillBg.setTouchable(Touchable.disabled);
        put(skillBg, SKILL_X, SKILL_Y, 46, 46);
        skillIcon = new Image();
        skillIcon.setScaling(Scaling.fit);
        skillIcon.setTouchable(Touchable.disabled);
        put(skillIcon, SKILL_X + SKILL_INSET, SKILL_Y + SKILL_INSET,
                46 - 2 * SKILL_INSET, 46 - 2 * SKILL_INSET);
        // An invisible square so the shared hover tooltip also covers the empty icon slot.
        skillTarget = new Actor();
        put(skillTarget, SKILL_X, SKILL_Y, 46, 46);
        skillName = label("", "default", SKILL_NAME_X, SKILL_NAME_Y, SKILL_NAME_WIDTH, 16, 8);
        skillName.setColor(SKILL_NAME_COLOUR);
        skillName.setEllipsis(true);
        skillName.setTouchable(Touchable.enabled);
        // Long skill details are clipped rather than cut with an ellipsis.
        skillDesc = clipped(SKILL_DESC_X, SKILL_DESC_Y, SKILL_DESC_WIDTH, SKILL_DESC_HEIGHT);
        skillDesc.setColor(SKILL_DESC_COLOUR);
        // The mage story is clipped to the "desctxtBg" text area; the full text shows on hover.
        Image descBg = new Image(ui.image(PACK, "desctxtBg"));
        descBg.setTouchable(Touchable.disabled);
        place(descBg, "desctxtBg");
        story = clipped(STORY_X, STORY_Y, STORY_WIDTH, STORY_HEIGHT);
        // The tooltip listens on the ClipBox parent, because the label itself stays untouchable.
        storyTip = tip(story.getParent());
        itemCell = new ItemCell(ui, gameData);
        put(itemCell, ITEM_X, ITEM_Y, 46, 46);
        itemNum = label("", "default", ITEM_NUM_X, ITEM_NUM_Y, ITEM_NUM_WIDTH, 16, 1);
        source = clipped(SOURCE_X, SOURCE_Y, SOURCE_WIDTH, SOURCE_HEIGHT);
        source.setColor(SOURCE_COLOUR);
        sourceTip = tip(source.getParent());
        fameLabel = label("", "default", FAME_X, FAME_Y, FAME_WIDTH, 16, 8);
        // The get-item button only runs openShop; nothing in this window tracks its result.
        addActor(new PackButton(ui, PACK, layout, "getItemBtn", false, openShop));
        recruitButton = new PackButton(ui, PACK, layout, "recruitBtn", false, this::recruit);
        addActor(recruitButton);
        // A half-transparent black cover over the recruit button while hiring is refused.
        recruitShade = new Image(ui.image(PACK, "recruitBtn"));
        recruitShade.setColor(0f, 0f, 0f, 0.5f);
        recruitShade.setTouchable(Touchable.disabled);
        recruitShade.setVisible(false);
        place(recruitShade, "recruitBtn");
        // The recruit caption, centred on the button.
        recruitCaption = label("Нанять", "titleWhite", layout.x("recruitBtn"),
                flashY("recruitBtn") + layout.height("recruitBtn") / 2f - LINE / 2, layout.width("recruitBtn"), LINE, 1);
        refresh();
    }

    public void showParty(List<Partner> party) {
        // A null party is replaced with the empty one, so later loops over partners never see
        // null.
        this.partners = party == null ? Partner.none() : party;
        refresh();
    }

    public void showBag(Bag newBag) {
        // Only the main bag (type 0) counts for recruiting.
        if (newBag == null || newBag.type() != 0) {
            // Other bag types are ignored without a refresh, and the last main bag is kept.
            return;
        }
        this.bag = newBag;
        refresh();
    }

    /** The player's reputation, checked against the recruit cost. */
    public void showFame(int newFame) {
        this.fame = newFame;
        refresh();
    }

    private void turn(int delta) {
        // Clamps to 1..pageCount: with 3 pages, page 3 and delta +1 give min(4, 3) = 3, which
        // equals page, so nothing happens. If pageCount is 0 or 1, the page stays 1.
        int next = Math.max(1, Math.min(page + delta, HallOfFamePlan.pageCount(shelf.size())));
        if (next == page) {
            return;
        }
        page = next;
        // A new page starts on the first rank tab.
        step = 0;
        refresh();
    }

    private void select(int index) {
        // Clicking the already selected cell keeps the picked tab instead of resetting it.
        if (index == selected) {
            return;
        }
        selected = index;
        step = 0;
        refresh();
    }

    private void recruit() {
        FamousMage mage = current();
        if (mage == null) {
            return;
        }
        // This is the same check that drives the shading in showCard, so the alert explains why
        // the button is shaded.
        HallOfFamePlan.Refusal refusal = HallOfFamePlan.refusal(mage, partners, level(),
                inBag(mage), fame);
        if (refusal != HallOfFamePlan.Refusal.NONE) {
            alert.accept(reason(refusal, mage));
            return;
        }
        // Only the use case is called; this window changes none of its own state here.
        hallOfFame.hire(mage.mage());
    }

    private String reason(HallOfFamePlan.Refusal refusal, FamousMage mage) {
        switch (refusal) {
            case HIRED:
                return "Этот маг уже нанят";
            case LEVEL:
                return "Нанять можно с " + mage.limitLevel() + " уровня";
            case ITEMS:
                // A missing item config leaves the name empty while the counts still show.
                ItemConfig item = gameData.item(mage.itemId());
                return "Не хватает предметов: " + (item != null ? item.name() : "")
                        + " " + inBag(mage) + " из " + mage.itemNum();
            case FAME:
                return "Нужно репутации: " + mage.fame() + ", есть " + fame;
            // NONE has no message; recruit never passes it here.
            case NONE:
            default:
                return "";
        }
    }

    private void refresh() {
        java.util.List<FamousMage> onPage = HallOfFamePlan.page(shelf, page);
        // A shorter page, such as the last one, can hold fewer cards than the old selection index,
        // so the selection falls back to the first card.
        if (selected >= onPage.size()) {
            selected = 0;
        }
        int pages = HallOfFamePlan.pageCount(shelf.size());
        pageLabel.setText(page + "/" + pages);
        dim(leftButton, page <= 1);
        dim(rightButton, page >= pages);

        int playerLevel = level();
        for (int i = 0; i < ROWS; i++) {
            // Rows past the page's cards get a null mage, a null role and hired state 0, which
            // blanks the cell.
            FamousMage mage = i < onPage.size() ? onPage.get(i) : null;
            RoleConfig role = mage == null ? null : gameData.role(mage.mage());
            cells[i].show(mage, role,
                    mage == null ? 0 : HallOfFamePlan.hiredState(mage, partners), playerLevel, ui);
            cells[i].setSelected(mage != null && i == selected);
        }
        // After the reset above, selected is below onPage.size() whenever the page is non-empty.
        showCard(onPage.isEmpty() ? null : onPage.get(selected));
    }

    private void showCard(FamousMage mage) {
        // Tabs are rebuilt first, also for a null mage, so the previous card's tabs go away.
        buildTabs(mage);

        // With no mage, every field, tooltip and the avatar are cleared, and recruiting is shaded.
        if (mage == null) {
            nameLabel.setText("");
            maxRankLabel.setText("");
            nowRankLabel.setText("");
            for (Label statLabel : statLabels) {
                statLabel.setText("");
            }
            for (int i = 0; i < statTips.length; i++) {
                statTips[i].hide();
                statLabels[i].setTouchable(Touchable.disabled);
            }
            skillIcon.setDrawable(null);
            skillName.setText("");
            skillDesc.setText("");
            showSkillTip("");
            say(story, storyTip, "");
            itemCell.show(null, 0);
            itemNum.setText("");
            say(source, sourceTip, "");
            fameLabel.setText("");
            avatar.hide();
            setRecruitEnabled(false);
            return;
        }

        RoleConfig role = gameData.role(mage.mage());
        nameLabel.setText(role == null ? "" : role.name());
        rank(maxRankLabel, mage.maxRank());
        rank(nowRankLabel, HallOfFamePlan.currentRank(mage, partners));

        // The picked tab decides which step the numbers show.
        FamousMageStep shownStep = HallOfFamePlan.shownStep(mage, step);
        // With no step, the rates are JobRates.NONE and there is no profile.
        JobRates rates = shownStep == null ? JobRates.NONE : gameData.jobRates(shownStep.job());
        RoleProfile profile = shownStep == null ? null : gameData.roleProfile(shownStep.role());
        // With a role profile, the stats come from it at level 1, matching the stat tooltip;
        // otherwise they come from the step itself.
        int[] stats = profile == null
                ? HallOfFamePlan.stats(shownStep, rates)
                : HallOfFamePlan.stats(profile, rates, 1);
        for (int i = 0; i < statLabels.length; i++) {
            statLabels[i].setText(String.valueOf(stats[i]));
            statLabels[i].setTouchable(Touchable.enabled);
        }
        // The born skill depends on the picked tab and is resolved through role promotions.
        int skillId = HallOfFamePlan.bornSkill(mage, step, gameData::rolePromotion);
        SkillConfig skill = gameData.skill(skillId);
        // An empty icon name counts as no icon.
        skillIcon.setDrawable(skill == null || skill.icon().isEmpty() ? null : ui.icon("skill", skill.icon()));
        skillName.setText(skill == null ? "" : skill.name());
        // The skill detail is squeezed onto one line inside its clipped area.
        skillDesc.setText(skill == null ? "" : oneLine(skill.explain()));
        JobRates nativeJob = skill == null ? JobRates.NONE : gameData.jobRates(skill.canJob());
        // The tooltip text uses the skill level from HallOfFameSkillText and the name of the
        // skill's job, or an empty name when that lookup returns null.
        showSkillTip(HallOfFameSkillText.text(skill, HallOfFameSkillText.level(mage, partners),
                nativeJob == null ? "" : nativeJob.name()));
        say(story, storyTip, oneLine(mage.story()));
        showAvatar(mage);

        ItemConfig item = gameData.item(mage.itemId());
        itemCell.show(item, mage.itemNum());
        int countInBag = inBag(mage);
        itemNum.setText(countInBag + "/" + mage.itemNum());
        // Green only when the bag holds at least the required count; for example, 3/5 shows red
        // and 5/5 shows green.
        itemNum.setColor(countInBag >= mage.itemNum() ? ENOUGH : SHORT);
        // The item description's markup becomes plain text with line breaks before it fills the
        // source field.
        say(source, sourceTip, item == null ? "" : plainText(item.getDesc()));
        fameLabel.setText(String.valueOf(mage.fame()));
        fameLabel.setColor(fame >= mage.fame() ? ENOUGH : SHORT);
        // The shade follows the same refusal check that recruit runs.
        setRecruitEnabled(HallOfFamePlan.refusal(mage, partners, level(), countInBag, fame)
                == HallOfFamePlan.Refusal.NONE);
    }

    /** Lays the shown card's rank tabs under the title bar. */
    private void buildTabs(FamousMage mage) {
        // The tab count depends on the mage, so the old tabs are removed from the window and
        // dropped first.
        for (PackButton tab : tabs) {
            tab.remove();
        }
        tabs.clear();
        if (mage == null) {
            return;
        }
        int[] ranks = HallOfFamePlan.tabRanks(mage);
        for (int i = 0; i < ranks.length; i++) {
            // Ranks without a symbol get no tab.
            String symbol = tabSymbol(ranks[i]);
            if (symbol == null) {
                continue;
            }
            // The index counts only created tabs, so a skipped rank leaves no gap in position or
            // step number.
            final int index = tabs.size();
            PackButton tab = new PackButton(ui, PACK, symbol, 3, true, () -> showStep(index));
            // Tabs run left to right, TAB_STEP apart; y turns the top-down TAB_Y into bottom-up,
            // so a window of height h gives h - 64 - 25.
            tab.setBounds(Math.round(TAB_X + tabs.size() * TAB_STEP), Math.round(getHeight() - TAB_Y - TAB_HEIGHT),
                    TAB_WIDTH, TAB_HEIGHT);
            // The tab matching the current step is checked, with step capped at the last rank
            // index.
            tab.setChecked(index == Math.min(step, ranks.length - 1));
            addActor(tab);
            tabs.add(tab);
        }
    }

    private static String tabSymbol(int rank) {
        // Rank 5 maps to btn_A and 7 to btn_SS; ranks below 5 or above 8 return null.
        int set = rank - TAB_FIRST_RANK;
        return set >= 0 && set < TAB_SYMBOLS.length ? TAB_SYMBOLS[set] : null;
    }

    private void showStep(int index) {
        // Clicking the open tab again does nothing; otherwise only the card is redrawn, not the
        // list.
        if (index == step) {
            return;
        }
        step = index;
        showCard(current());
    }

    private void rank(Label label, int value) {
        // Ranks above TOP_RANK show as TOP_RANK.
        int shown = Math.min(value, TOP_RANK);
        label.setText(RoleRank.letter(shown));
        // The fame colour is read as 0xRRGGBB, shifted up one byte and given full alpha to form
        // RGBA8888; for example, 0x00FF00 becomes 0x00FF00FF.
        label.setColor(new Color(FameColors.of(shown) << 8 | 0xFF));
    }

    private void showAvatar(FamousMage mage) {
        AvatarConfig sprite = gameData.avatar(gameData.avatarIdOfRole(mage.mage()));
        // If there is no avatar config for the role's avatar id, the avatar is hidden.
        if (sprite == null) {
            avatar.hide();
            return;
        }
        avatar.show(sprite.idle());
    }

    private void setRecruitEnabled(boolean enabled) {
        // The shade is only visual; the recruit button stays clickable, and recruit repeats the
        // check itself.
        recruitShade.setVisible(!enabled);
        // Grey the caption while the shade covers the button.
        recruitCaption.setColor(enabled ? Color.WHITE : Color.LIGHT_GRAY);
    }

    private FamousMage current() {
        java.util.List<FamousMage> onPage = HallOfFamePlan.page(shelf, page);
        // Recomputes the page slice and returns null when the selection is past its end.
        return selected < onPage.size() ? onPage.get(selected) : null;
    }

    private int level() {
        // The player's level is the level of the partner flagged self; with no such partner, 0 is
        // returned.
        for (Partner partner : partners) {
            if (partner != null && partner.self()) {
                return partner.level();
            }
        }
        return 0;
    }

    /** How many of the recruit's items the player holds, summed over the bag slots. */
    private int inBag(FamousMage mage) {
        if (bag == null || mage == null) {
            return 0;
        }
        int total = 0;
        for (Item item : bag.items()) {
            if (item != null && item.itemId() == mage.itemId()) {
                // A slot with num 0 or less still counts as one; for example, slots holding 3 and
                // 0 give 4.
                total += Math.max(1, item.num());
            }
        }
        return total;
    }

    /**
     * Keeps {@code <br>} tags as line breaks and drops all other tags; an unclosed tag ends the text.
     */
    private static String plainText(String markup) {
        if (markup == null || markup.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder(markup.length());
        for (int i = 0; i < markup.length(); i++) {
            char symbol = markup.charAt(i);
            if (symbol != '<') {
                text.append(symbol);
                continue;
            }
            // An unclosed '<' drops the rest of the text.
            int tagEnd = markup.indexOf('>', i);
            if (tagEnd < 0) {
                break;
            }
            String tag = markup.substring(i + 1, tagEnd).trim();
            // Any tag whose trimmed body starts with br, in any case, becomes a newline; for
            // example, a<BR/>b<i>c</i> gives a, a newline, then bc.
            if (tag.toLowerCase().startsWith("br")) {
                text.append('\n');
            }
            // The loop's i++ then moves past the closing bracket.
            i = tagEnd;
        }
        return text.toString();
    }

    /** Collapses every run of whitespace into one space and trims both ends. */
    private static String oneLine(String html) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder(html.length());
        boolean spaceWaiting = false;
        for (int i = 0; i < html.length(); i++) {
            char symbol = html.charAt(i);
            // Only space, tab, line feed and carriage return count as whitespace.
            if (symbol == ' ' || symbol == '\t' || symbol == '\n' || symbol == '\r') {
                // Whitespace before the first kept character sets no pending space, and trailing
                // whitespace is never written; for example, "  a \n b  " gives "a b".
                spaceWaiting = text.length() > 0;
                continue;
            }
            if (spaceWaiting) {
                text.append(' ');
                spaceWaiting = false;
            }
            text.append(symbol);
        }
        return text.toString();
    }

    private float flashY(String element) {
        // Turns a layout entry's bottom-up y back into the top-down y that put takes, e.g. height
        // 500, y 400, height 40 gives 60.
        return getHeight() - layout.y(element) - layout.height(element);
    }

    private void dim(PackButton button, boolean disabled) {
        // The alpha is set on the button's own colour, so it fades the whole button.
        button.getColor().a = disabled ? DISABLED_ALPHA : 1f;
        button.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
    }

    /** A bottom-aligned, untouchable glow label placed in the window. */
    private Label label(String text, String style, float x, float y, float width, float height, int align) {
        Label label = new GlowLabel(text, ui.skin(), style);
        // The caller's horizontal alignment is combined with bottom alignment.
        label.setAlignment(align | Align.bottom);
        label.setTouchable(Touchable.disabled);
        put(label, x, y, width, height);
        return label;
    }

    /** The multi-line detail fields — wrapped text, clipped to the field's box. */
    private Label clipped(float x, float y, float width, float height) {
        Label text = new GlowLabel("", ui.skin(), "default");
        text.setAlignment(Align.topLeft);
        text.setWrap(true);
        text.setEllipsis(false);
        text.setTouchable(Touchable.disabled);
        // The label is taller than the box and placed so its top meets the box top; for example, a
        // box height of 46 gives y = 46 - 128 = -82, and text below the box is clipped.
        text.setBounds(0, height - TEXT_ROOM, width, TEXT_ROOM);

        ClipBox clip = new ClipBox();
        // The box, not the label, catches hover, so tip and say work on the label's parent.
        clip.setTouchable(Touchable.enabled);
        clip.addActor(text);
        put(clip, x, y, width, height);
        return text;
    }

    private static final class ClipBox extends Group {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushes pending draws so that the scissor set by clipBegin affects only this group's
            // children.
            batch.flush();
            // clipBegin returns false for an empty area; then nothing is drawn and clipEnd is not
            // called.
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) {
                return;
            }
            super.draw(batch, parentAlpha);
            // Flushes again so the children are rendered before clipEnd removes the scissor.
            batch.flush();
            clipEnd();
        }
    }

    /** A tooltip whose field stays pointable while its text changes per card. */
    private TextTooltip tip(Actor field) {
        TextTooltip tip = HudTooltip.text(ui, "");
        field.setTouchable(Touchable.enabled);
        field.addListener(tip);
        return tip;
    }

    /** Sets a text field and its tooltip together — an empty card keeps no stale help. */
    private static void say(Label field, TextTooltip tip, String text) {
        field.setText(text);
        HudTooltip.setText(tip, text);
        // The field must sit inside a parent, as clipped gives it, because touch is switched on
        // that parent.
        if (text.isEmpty()) {
            tip.hide();
            field.getParent().setTouchable(Touchable.disabled);
        } else {
            field.getParent().setTouchable(Touchable.enabled);
        }
    }

    private void showSkillTip(String text) {
        // Three hover targets share the same text: the icon slot, the skill name and the
        // description box.
        skillIconTip = replaceSkillTip(skillTarget, skillIconTip, text);
        skillNameTip = replaceSkillTip(skillName, skillNameTip, text);
        skillDescTip = replaceSkillTip(skillDesc.getParent(), skillDescTip, text);
    }

    private TextTooltip replaceSkillTip(Actor field, TextTooltip previous, String text) {
        // A fresh tooltip is built on each call; empty text gives none.
        TextTooltip next = text.isEmpty() ? null : HudTooltip.text(ui, text);
        // Swap the old tooltip for the new one; with no text the field stops catching touches.
        HudTooltip.replace(field, listener -> listener == previous, next);
        field.setTouchable(next == null ? Touchable.disabled : Touchable.enabled);
        // The caller stores the result so the next call can find and remove this listener by
        // identity.
        return next;
    }

    private void hideTips() {
        // Skill tooltips are null when the shown card had no skill text.
        if (skillIconTip != null) {
            skillIconTip.hide();
        }
        if (skillNameTip != null) {
            skillNameTip.hide();
        }
        if (skillDescTip != null) {
            skillDescTip.hide();
        }
        for (TextTooltip statTip : statTips) {
            statTip.hide();
        }
        storyTip.hide();
        sourceTip.hide();
    }

    @Override
    public boolean remove() {
        // Tooltips are hidden before the window leaves, so none stays open over the stage.
        hideTips();
        return super.remove();
    }

    @Override
    public void dispose() {
        hideTips();
        // Hides the tooltips first, then disposes the avatar, which is the only member released
        // here.
        avatar.dispose();
    }
}
