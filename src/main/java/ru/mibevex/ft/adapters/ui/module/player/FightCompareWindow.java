/*
 * Shows a window that compares one of the player's fighters against one of the opponent's, stat by
 * stat. The caller fills each side through showMine or showOpponents, which keep only fighters
 * with a non-negative position and preselect the first; the slot buttons then call pick to change
 * the selection. Every selection change goes through refresh, which redraws a side's buttons and
 * header, rewrites its value labels through fillValues, and then recolours the left side's values
 * with colorize. All labels for both sides are built in the constructor before the first refresh,
 * because refresh and colorize index into the label arrays of both sides.
 */
package ru.mibevex.ft.adapters.ui.module.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.EquipFilter;
import ru.mibevex.ft.adapters.ui.module.party.PartnerAttributes;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * Side-by-side comparison of the player's fighters with the opponent's.
 *
 * <p>Each side has its own list of up to five fighter buttons; picking a fighter on one side shows its details and
 * refreshes both sides. There is no in-window rival picker — the caller fills both sides ({@link #showMine},
 * {@link #showOpponents}).
 *
 * <p>Three tabs — basic stats (default), job stats and magic. A row whose attribute index is {@code -1} stays blank,
 * and the left side's values are tinted against the right side's.
 */
public final class FightCompareWindow extends PackWindow {

    /**
     * Pack name passed to the base window and reused to look up the slot button and the tab panel
     * background images.
     */
    public static final String PACK = "fightCompare";

    /**
     * Title position and size in flash-space, top-left origin; flashTop converts them when the
     * title is placed.
     */
    private static final float TITLE_X = 262f, TITLE_Y = 32f, TITLE_WIDTH = 313f, TITLE_HEIGHT = 31f;
    /**
     * Close button position handed to addClose.
     */
    private static final float CLOSE_X = 793f, CLOSE_Y = 38f;
    /** Panel top-left in flash-space; its height is the panel sprite's height. */
    private static final float PANEL_X = 78f, PANEL_Y = 235f;
    /** Both selection rows sit on the same line. */
    private static final float ROW_Y = 125f, MY_ROW_X = 50f, RIVAL_ROW_X = 424f, ROW_STEP = 71f;
    /**
     * Size of each fighter selection button; a slot's caption uses the same width.
     */
    private static final float BUTTON_WIDTH = 72f, BUTTON_HEIGHT = 30f;
    /** Portrait frame, top-left in flash-space (the player one; the enemy one sits at +374). */
    private static final float HEAD_Y = 155f, MY_HEAD_X = 56f, RIVAL_HEAD_X = 430f, FRAME = 64f;
    /** Portrait inset within the frame, fit-scaled. */
    private static final float PORTRAIT = 50f, PORTRAIT_INSET_X = 7f, PORTRAIT_INSET_Y = 6.5f;
    /** Tab text grid: four columns, four rows (panel-local flash coordinates). */
    private static final float CAPTION_WIDTH = 66f, VALUE_OFFSET = 68f, VALUE_WIDTH = 70f, LINE_HEIGHT = 16f;
    /**
     * Left edges of the four text columns: columns 0 and 1 belong to the left side, and 2 and 3 to
     * the right, which sits 374 further right, the same shift as the portraits.
     */
    private static final float[] CELL_X = {0f, 148f, 374f, 522f};
    /**
     * Top of each grid row, measured down from the panel's top; a cell's row is its index divided
     * by two.
     */
    private static final float[] ROW_Y_IN_PANEL = {20f, 82f, 143f, 205f};
    /**
     * Buttons per side; refresh only walks this many, so fighters past the fifth in a list get no
     * button.
     */
    private static final int SLOTS = 5;
    /**
     * Magic stones shown per side; fillValues ignores any stones beyond the fourth.
     */
    private static final int MAGIC_SLOTS = 4;

    /** Basic tab attribute indexes; -1 leaves the cell blank. */
    private static final int[] BASIC = {2, 3, 0, 4, 1, 5, 7, -1};
    /**
     * Captions aligned by index with BASIC; the blank entry pairs with the -1 cell and is never
     * drawn, because buildBasic skips that row.
     */
    private static final String[] BASIC_TITLES = {"Дух", "Здоровье", "Магия", "Атака", "Ловкость", "Защита", "Скорость", ""};

    /** Job tab attribute indexes. */
    private static final int[] JOB = {13, 9, 11, 15, 18, 21, 14, 17};
    /**
     * Captions aligned by index with JOB; every job row is drawn.
     */
    private static final String[] JOB_TITLES = {"Крит", "Блок", "Мастерство", "Стойкость", "Меткость", "Слияние", "Уклонение", "Помощь"};

    /**
     * Source of job rates, skill configs and the global skill power-up used when filling values.
     */
    private final GameDataRepository gameData;

    /** [side 0=mine,1=rival][row] value labels, null where the row is unused. */
    private final Label[][] basicValues = new Label[2][BASIC.length];
    /**
     * Every job row has a cell on both sides, so unlike basicValues this array has no null
     * entries.
     */
    private final Label[][] jobValues = new Label[2][JOB.length];
    /**
     * Skill name per magic slot, blank where the fighter has no stone there or its skill has no
     * config.
     */
    private final Label[][] magicNames = new Label[2][MAGIC_SLOTS];
    /**
     * Power number per magic slot, held as text; colorize parses it back, so it holds either a
     * plain integer or nothing.
     */
    private final Label[][] magicPowers = new Label[2][MAGIC_SLOTS];
    /** The five selection buttons of each side. */
    private final PackButton[][] slots = new PackButton[2][SLOTS];
    /**
     * Portrait image per side, hidden when nothing is selected or the icon lookup returns null.
     */
    private final Image[] portraits = new Image[2];
    /**
     * Header lines per side, placed from exported labels whose rival-side names end in s.
     */
    private final GlowLabel[] jobLine = new GlowLabel[2];
    private final GlowLabel[] levelLine = new GlowLabel[2];
    private final GlowLabel[] fightLine = new GlowLabel[2];

    /** The fighters currently listed on each side, slot n {@code <} size ⇒ slot n holds {@code shown[side].get(n)}. */
    private final List<List<Partner>> shown = new ArrayList<List<Partner>>();
    /** The fighter detailed on each side; null ⇒ that side shows nothing and no comparison colouring is applied. */
    private final Partner[] selected = new Partner[2];

    /**
     * Tab panels; select keeps exactly one of them visible.
     */
    private final Group basicPanel;
    private final Group jobPanel;
    private final Group magicPanel;
    /**
     * Toggle-style tab buttons whose pressed state mirrors the visible panel.
     */
    private final TextButton basicTab;
    private final TextButton jobTab;
    private final TextButton magicTab;

    /**
     * Opponent's display name, stored only for rivalName(); empty until showOpponents receives a
     * non-null name.
     */
    private String rivalName = "";
    /** The five caption labels of each side, one per button. */
    private final Label[][] slotCaptions = new Label[2][SLOTS];

    /**
     * Build order matters: panels must exist before their cells are added, tabs before select can
     * press one, and every label array for both sides before the first refresh, because refresh
     * ends in colorize, which reads both sides.
     */
    public FightCompareWindow(UiSkin ui, GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        // One fighter list per side, index 0 mine and index 1 the rival's; the lists are never
        // replaced, only cleared and refilled.
        shown.add(new ArrayList<Partner>());
        shown.add(new ArrayList<Partner>());

        addClose(CLOSE_X, CLOSE_Y);
        Label title = new CaptionLabel("Сравнение бойцов", ui.skin(), true);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        title.setBounds(Math.round(TITLE_X), Math.round(flashTop(TITLE_Y, TITLE_HEIGHT)), TITLE_WIDTH, TITLE_HEIGHT);
        addActor(title);

        basicPanel = panel("basicPanel");
        jobPanel = panel("jobPanel");
        magicPanel = panel("magicPanel");
        buildBasic();
        buildJob();
        buildMagic();

        basicTab = tab("Основные", "basicBtn", basicPanel);
        jobTab = tab("Профессия", "jobBtn", jobPanel);
        magicTab = tab("Магия", "magicBtn", magicPanel);
        // Basic stats is the tab that opens first.
        select(basicPanel);

        for (int side = 0; side < 2; side++) {
            buildSide(side);
        }
        // Both lists start empty, so these calls hide every slot button and portrait, clear the
        // header lines and paint the left values white.
        refresh(0);
        refresh(1);
    }

    /** The player's fighters that have a position, on the left side. */
    public void showMine(List<Partner> partners) {
        fill(0, partners);
    }

    /** The opponents on the right side, named {@code actorName}. */
    public void showOpponents(List<Partner> partners, String actorName) {
        fill(1, partners);
        // A null name is stored as empty, so rivalName() never returns null.
        rivalName = actorName == null ? "" : actorName;
        refresh(1);
    }

    /**
     * Replaces a side's list with the input filtered to fighters whose position is non-negative;
     * for example, positions 2, -1, 0 keep the first and third. The first kept fighter becomes
     * selected, or none if nothing is kept or the input is null. Kept fighters past the fifth stay
     * in the list but get no button.
     */
    private void fill(int side, List<Partner> partners) {
        List<Partner> list = shown.get(side);
        list.clear();
        if (partners != null) {
            for (Partner p : partners) {
                if (p.position() >= 0) {
                    list.add(p);
                }
            }
        }
        selected[side] = list.isEmpty() ? null : list.get(0);
        refresh(side);
    }

    /**
     * Redraws one side: buttons past the end of the list are hidden along with their captions, and
     * a button is pressed when its fighter is the selected one by identity, not by equals.
     */
    private void refresh(int side) {
        List<Partner> fighters = shown.get(side);
        for (int i = 0; i < SLOTS; i++) {
            boolean has = i < fighters.size();
            slots[side][i].setVisible(has);
            slotCaptions[side][i].setVisible(has);
            if (has) {
                Partner p = fighters.get(i);
                slotCaptions[side][i].setText(p.name());
                slots[side][i].setChecked(p == selected[side]);
            }
        }
        Partner chosen = selected[side];
        if (chosen == null) {
            portraits[side].setVisible(false);
            jobLine[side].setText("");
            levelLine[side].setText("");
            fightLine[side].setText("");
        } else {
            // The portrait comes from the role icon set under the fighter's icon id; a missing
            // icon hides the image, so no earlier portrait stays on screen.
            Drawable head = ui.icon("role", chosen.icon());
            portraits[side].setDrawable(head);
            portraits[side].setVisible(head != null);
            // The job name is looked up from the job rates of the fighter's job, as resolved by
            // EquipFilter.
            jobLine[side].setText(PartnerPlaque.jobName(gameData.jobRates(EquipFilter.job(chosen))));
            levelLine[side].setText("Ур. " + chosen.level());
            fightLine[side].setText("Боевая мощь: " + chosen.fight());
        }
        // Values are written before colorize runs, because colorize reads the magic power text set
        // here.
        fillValues(side);
        colorize();
    }

    /**
     * With no selection, attr is null and the magic list is empty, so every magic cell is blanked;
     * basic rows with index -1 have no label and are skipped.
     */
    private void fillValues(int side) {
        Partner chosen = selected[side];
        int[] attr = chosen == null ? null : chosen.attributes();
        for (int i = 0; i < BASIC.length; i++) {
            if (BASIC[i] >= 0) {
                basicValues[side][i].setText(text(attr, BASIC[i]));
            }
        }
        for (int i = 0; i < JOB.length; i++) {
            jobValues[side][i].setText(text(attr, JOB[i]));
        }
        List<MagicStone> magic = chosen == null ? Collections.<MagicStone>emptyList() : chosen.magic();
        for (int i = 0; i < MAGIC_SLOTS; i++) {
            if (i >= magic.size()) {
                magicNames[side][i].setText("");
                magicPowers[side][i].setText("");
                continue;
            }
            MagicStone stone = magic.get(i);
            // A stone whose skill id has no config gets a blank name and power, which also keeps
            // that slot white in colorize.
            SkillConfig skill = gameData.skill(stone.skillId());
            magicNames[side][i].setText(skill == null ? "" : skill.name());
            magicPowers[side][i].setText(skill == null ? "" : String.valueOf(powerOf(skill, stone, chosen)));
        }
    }

    /** The slot's attack power. */
    private int powerOf(SkillConfig skill, MagicStone stone, Partner partner) {
        // CompareMath picks the partner's element level for the skill's element property; that
        // level is then combined with the skill's attack, the stone's quality and the global
        // power-up.
        int elementLevel = CompareMath.elementLevelFor(skill.elementProperty(), partner.elementLevel());
        return CompareMath.magicPower(skill.atk(), stone.quality(), elementLevel, gameData.skillPowerUp());
    }

    /** Tints the left side's values against the right side's; white when either side is empty. */
    private void colorize() {
        // Colouring needs a fighter on both sides; otherwise every left value is painted white.
        boolean comparable = selected[0] != null && selected[1] != null;
        for (int i = 0; i < BASIC.length; i++) {
            if (BASIC[i] >= 0) {
                // Basic stats use a 0.1 tolerance, and job stats and magic use 0.2; the values
                // compared come from the attribute arrays, not from the displayed text.
                paint(basicValues[0][i], comparable, value(0, BASIC[i]), value(1, BASIC[i]), 0.1);
            }
        }
        for (int i = 0; i < JOB.length; i++) {
            paint(jobValues[0][i], comparable, value(0, JOB[i]), value(1, JOB[i]), 0.2);
        }
        for (int i = 0; i < MAGIC_SLOTS; i++) {
            // Magic has no attribute index, so it is compared through the displayed power text; a
            // slot that is blank on either side stays white.
            String left = magicPowers[0][i].getText().toString();
            String right = magicPowers[1][i].getText().toString();
            boolean both = comparable && !left.isEmpty() && !right.isEmpty();
            paint(magicPowers[0][i], both, number(left), number(right), 0.2);
        }
    }

    /**
     * Turns power text into an int, giving 0 for text that is not an integer, such as an empty
     * slot; the number only matters when both slots are non-empty.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException notANumber) {
            return 0;
        }
    }

    /**
     * Raw attribute value for the comparison, or 0 when the side has nothing selected.
     */
    private int value(int side, int attr) {
        Partner chosen = selected[side];
        return chosen == null ? 0 : PartnerAttributes.at(chosen.attributes(), attr);
    }

    /**
     * The colour is treated as 24-bit RGB: shifting it left by 8 and adding 0xFF as alpha gives
     * the RGBA8888 int that Color's constructor takes, so 0xFFFFFF becomes 0xFFFFFFFF, opaque
     * white. Only left-side labels are passed in, so right-side values keep the white they were
     * created with.
     */
    private static void paint(Label value, boolean comparable, int mine, int rival, double tolerance) {
        int rgba = comparable ? CompareMath.color(mine, rival, tolerance) : 0xFFFFFF;
        value.setColor(new Color((rgba << 8) | 0xFF));
    }

    /** "—" for absent attributes, else the number. */
    private static String text(int[] attr, int idx) {
        // Whether a value counts as absent is decided by PartnerAttributes.has, which is also
        // handed a null array when nothing is selected.
        return PartnerAttributes.has(attr, idx) ? String.valueOf(PartnerAttributes.at(attr, idx)) : "—";
    }

    /** One side's five selection buttons with captions, and the portrait/job/level/fight header. */
    private void buildSide(final int side) {
        float startX = side == 0 ? MY_ROW_X : RIVAL_ROW_X;
        for (int i = 0; i < SLOTS; i++) {
            final int slot = i;
            PackButton button = new PackButton(ui, PACK, "playerBtn",
                    layout.sprite("playerBtn").frames(), true, new Runnable() {
                @Override
                public void run() {
                    pick(side, slot);
                }
            });
            float x = startX + ROW_STEP * i;
            button.setBounds(Math.round(x), Math.round(flashTop(ROW_Y, BUTTON_HEIGHT)), BUTTON_WIDTH, BUTTON_HEIGHT);
            addActor(button);
            slots[side][i] = button;

            GlowLabel name = new GlowLabel("", ui.skin(), "default");
            name.setAlignment(Align.center);
            name.setEllipsis(true);
            name.setTouchable(Touchable.disabled);
            // The caption sits at flash y 132, inside the button's 125–155 band and on top of the
            // button; it ignores touches, so clicks reach the button.
            name.setBounds(Math.round(x), Math.round(flashTop(132f, LINE_HEIGHT)), BUTTON_WIDTH, LINE_HEIGHT);
            addActor(name);
            slotCaptions[side][i] = name;
        }

        float headX = side == 0 ? MY_HEAD_X : RIVAL_HEAD_X;
        Image frame = new Image(ui.image("common", "rolebg"));
        frame.setBounds(Math.round(headX), Math.round(flashTop(HEAD_Y, FRAME)), FRAME, FRAME);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        Image portrait = new Image();
        portrait.setScaling(Scaling.fit);
        portrait.setTouchable(Touchable.disabled);
        // The portrait is inset 7 right and 6.5 down inside the 64-pixel frame and fit-scaled into
        // 50×50.
        portrait.setBounds(Math.round(headX + PORTRAIT_INSET_X), Math.round(flashTop(HEAD_Y + PORTRAIT_INSET_Y, PORTRAIT)), PORTRAIT, PORTRAIT);
        addActor(portrait);
        portraits[side] = portrait;

        // Rival-side header labels are exported with an s suffix, for example levelTxts.
        String suffix = side == 0 ? "" : "s";
        jobLine[side] = header("jobTxt" + suffix);
        levelLine[side] = header("levelTxt" + suffix);
        fightLine[side] = header("totalFightTxt" + suffix);
    }

    /**
     * Slots past the end of the list are ignored; otherwise both sides are redrawn, so button
     * states, headers and colouring all follow the new pick.
     */
    private void pick(int side, int slot) {
        List<Partner> fighters = shown.get(side);
        if (slot >= fighters.size()) {
            return;
        }
        selected[side] = fighters.get(slot);
        refresh(side);
        refresh(1 - side);
    }

    /**
     * Header label positioned by place from its exported layout name; it stays empty until refresh
     * writes it.
     */
    private GlowLabel header(String exportName) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setColor(Color.WHITE);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        place(label, exportName);
        return label;
    }

    /**
     * Converts a top-left, y-down flash y plus a height into libGDX's bottom-up y: window height
     * minus y minus height. It reads the window's current height, so the result only holds once
     * the window has its final size.
     */
    private float flashTop(float y, float height) {
        return getHeight() - y - height;
    }

    /** A tab panel at (78, 235) in flash-space, sized to its sprite. */
    private Group panel(String sprite) {
        // The panel is sized to its sprite and gets that sprite's image as an untouchable
        // background at (0, 0), so cells added later draw over it.
        UiLayout.Sprite frame = layout.sprite(sprite);
        Group panel = new Group();
        panel.setSize(frame.width(), frame.height());
        panel.setPosition(Math.round(PANEL_X), Math.round(flashTop(PANEL_Y, frame.height())));
        Image background = new Image(ui.image(PACK, sprite));
        background.setBounds(0, 0, frame.width(), frame.height());
        background.setTouchable(Touchable.disabled);
        panel.addActor(background);
        addActor(panel);
        return panel;
    }

    /**
     * Builds a caption and value pair for each side on every non-negative row; rows marked -1 get
     * none and stay null in basicValues.
     */
    private void buildBasic() {
        for (int i = 0; i < BASIC.length; i++) {
            if (BASIC[i] < 0) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                basicValues[side][i] = cell(basicPanel, side, i, BASIC_TITLES[i]);
            }
        }
    }

    private void buildJob() {
        for (int i = 0; i < JOB.length; i++) {
            for (int side = 0; side < 2; side++) {
                jobValues[side][i] = cell(jobPanel, side, i, JOB_TITLES[i]);
            }
        }
    }

    /** A caption beside its value, the grid repeating per side. The caption shrinks to fit rather than eliding. */
    private Label cell(Group panel, int side, int index, String title) {
        // Each side has two columns: column is index mod 2, plus 2 on the rival side, and row is
        // index / 2. For example, job index 5 on the rival side lands in column 3 (x 522) and row
        // 2, at y = panel height − 143 − 16 in y-up space.
        int column = index % 2 + side * 2;
        float x = CELL_X[column];
        float y = panel.getHeight() - ROW_Y_IN_PANEL[index / 2] - LINE_HEIGHT;
        GlowLabel caption = new GlowLabel(title, ui.skin(), "default");
        caption.setColor(Color.WHITE);
        // Shrinks only when the caption is wider than 60px; integer glyphs are off so the scaled text isn't snapped.
        caption.setFontScale(Math.min(1f, 60f / caption.getPrefWidth()));
        caption.setIntegerGlyphs(false);
        caption.setEllipsis(true);
        caption.setTouchable(Touchable.disabled);
        caption.setBounds(Math.round(x), Math.round(y), CAPTION_WIDTH, LINE_HEIGHT);
        panel.addActor(caption);

        // The value sits 68 to the right of its caption and is 70 wide; fillValues and colorize
        // set its text and colour later.
        GlowLabel value = new GlowLabel("", ui.skin(), "default");
        value.setColor(Color.WHITE);
        value.setEllipsis(true);
        value.setTouchable(Touchable.disabled);
        value.setBounds(Math.round(x + VALUE_OFFSET), Math.round(y), VALUE_WIDTH, LINE_HEIGHT);
        panel.addActor(value);
        return value;
    }

    /**
     * Left-side cells use exported names ending in Txt plus the slot number, and rival cells end
     * in Txts, for example nameTxts2 and fightTxts2; names are centred and powers left-aligned.
     */
    private void buildMagic() {
        for (int side = 0; side < 2; side++) {
            String suffix = side == 0 ? "Txt" : "Txts";
            for (int i = 0; i < MAGIC_SLOTS; i++) {
                magicNames[side][i] = magicLabel("name" + suffix + i, Align.center);
                magicPowers[side][i] = magicLabel("fight" + suffix + i, Align.left);
            }
        }
        // The power captions ("Мощь") are placed relative to each power cell's exported label.
        UiLayout.Sprite frame = layout.sprite("magicPanel");
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < MAGIC_SLOTS; i++) {
                UiLayout.Label anchor = frame.label((side == 0 ? "fightTxt" : "fightTxts") + i);
                GlowLabel caption = new GlowLabel("Мощь", ui.skin(), "default");
                caption.setColor(Color.WHITE);
                caption.setTouchable(Touchable.disabled);
                // Each caption sits 132 to the left of its power cell, at the same y and 76 wide.
                caption.setBounds(Math.round(anchor.x() - 132f), Math.round(anchor.y()), 76f, LINE_HEIGHT);
                magicPanel.addActor(caption);
            }
        }
    }

    /** One magic text cell, bounds taken from the exported label of the same name. */
    private GlowLabel magicLabel(String exportName, int alignment) {
        // The exported label's coordinates are used as given, as panel-local bounds.
        UiLayout.Label placed = layout.sprite("magicPanel").label(exportName);
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setColor(Color.WHITE);
        label.setAlignment(alignment);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        label.setBounds(Math.round(placed.x()), Math.round(placed.y()), placed.width(), placed.height());
        magicPanel.addActor(label);
        return label;
    }

    /**
     * Toggle button that shows its panel when clicked; it is positioned from its exported layout
     * name.
     */
    private TextButton tab(String text, String exportName, final Group panel) {
        TextButton tab = new TextButton(text, ui.skin(), "toggle");
        tab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                select(panel);
            }
        });
        place(tab, exportName);
        return tab;
    }

    /** Shows exactly {@code panel} and presses only its tab. */
    private void select(Group panel) {
        // All three checked states are set explicitly, so the pressed tab follows the visible
        // panel whatever toggling the button did on its own click.
        basicPanel.setVisible(panel == basicPanel);
        jobPanel.setVisible(panel == jobPanel);
        magicPanel.setVisible(panel == magicPanel);
        if (basicTab != null) {
            basicTab.setChecked(panel == basicPanel);
            jobTab.setChecked(panel == jobPanel);
            magicTab.setChecked(panel == magicPanel);
        }
    }

    /**
     * Empty until showOpponents is called with a non-null name.
     */
    public String rivalName() {
        return rivalName;
    }
}
