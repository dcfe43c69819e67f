/*
 * Shows the current tower room. It has a two-row grid of enemy icons for the fights on the floor,
 * with a frame over the current fight, and the main enemy's stats. It also shows a power sum over
 * the roster, up to four boss skill icons with tooltips, and a reward grid. All cells and labels
 * are created once in the constructor, and refresh(state) fills them from tower.currentRoom() and
 * gameData. The skills, skillFrames and skillTips lists share one index because addSkillCell
 * appends to all three together. The buttons start the room's battle, leave the floor through the
 * tower use case, or go back to town.
 */
package ru.mibevex.ft.adapters.ui.module.tower;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TowerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TowerState;

/**
 * «tower» - комната этажа башни: бои этажа, главный враг с характеристиками и умениями,
 * награда, кнопки начала боя и возврата к выбору этажа.
 */
public final class TowerRoomScreen extends PackWindow {

    private static final String PACK = "tower";

    // Бои этажа: сетка по 5 в ряд.
    private static final int CELLS_PER_ROW = 5;

    private static final float CELL_X = 372f;

    private static final float CELL_Y = 156f;

    private static final float CELL_SIZE = 64f;

    private static final float CELL_GAP = 20f;

    private static final float CELL_ICON = 50f;

    /**
     * Centres a 50-pixel icon in a 64-pixel cell: (64 - 50) / 2 = 7.
     */
    private static final float CELL_INSET = (CELL_SIZE - CELL_ICON) * 0.5f;

    private static final float SELECT_SIZE = 51f;

    /**
     * Offset of the selection frame from the cell's corner.
     */
    private static final float SELECT_INSET = 6f;

    // Награда: сетка 5×2.
    private static final float REWARD_X = 764f;

    private static final float REWARD_Y = 444f;

    private static final float REWARD_STEP_X = 50f;

    private static final float REWARD_STEP_Y = 48f;

    private static final int REWARDS_PER_ROW = 5;

    private static final int REWARD_CELLS = 10;

    // Умения босса: ячейки в столбец.
    private static final float SKILL_X = 608f;

    private static final float SKILL_Y = 370f;

    private static final float SKILL_STEP = 50f;

    private static final int SKILLS = 4;

    /**
     * Skills of this type are treated as the ultimate and always go into slot SKILL_ULTIMATE.
     */
    private static final int SKILL_TYPE_ULTIMATE = 3;

    private static final int SKILL_ULTIMATE = 3;

    private final UiSkin ui;

    private final TowerUseCase tower;

    private final BattleUseCase battles;

    private final GameDataRepository gameData;

    private final Label floorLabel;

    private final Label recordLabel;

    private final Label levelLabel;

    private final Label atkLabel;

    private final Label defLabel;

    private final Label hpLabel;

    private final Label speedLabel;

    private final Label countLabel;

    private final Label powerLabel;

    private final Label expLabel;

    private final Label silverLabel;

    private final Label energyLabel;

    private final Image select;

    /**
     * Holds the enemy icon images only; their background frames are added to the window but not
     * kept.
     */
    private final List<Image> cells = new ArrayList<>();

    private final List<Image> skills = new ArrayList<>();

    /**
     * Filled inside addSkillCell, so index i here matches skills and skillTips.
     */
    private final List<Image> skillFrames = new ArrayList<>();

    private final List<TextTooltip> skillTips = new ArrayList<>();

    private final List<ItemCell> rewards = new ArrayList<>();

    public TowerRoomScreen(final UiSkin ui, final TowerUseCase tower, final BattleUseCase battles,
                           final GameDataRepository gameData, final Runnable onTown) {
        super(ui, PACK, null);
        this.ui = ui;
        this.tower = tower;
        this.battles = battles;
        this.gameData = gameData;

        // Ten cells in two rows of five; for example index 7 sits at x = 372 + 2 * 84 = 540 and y
        // = 156 + 84 = 240.
        for (int i = 0; i < 10; i++) {
            cells.add(addEnemyCell(cellX(i), cellY(i)));
        }

        // Рамка текущего боя поверх иконок.
        select = new Image(ui.image("common", "roleSelect"));
        select.setTouchable(Touchable.disabled);
        // Added at the origin and hidden; showFights moves it over the current fight.
        put(select, 0f, 0f, SELECT_SIZE, SELECT_SIZE);
        select.setVisible(false);

        for (int i = 0; i < SKILLS; i++) {
            skills.add(addSkillCell(SKILL_X, SKILL_Y + i * SKILL_STEP));
        }

        for (int i = 0; i < REWARD_CELLS; i++) {
            final ItemCell cell = new ItemCell(ui, gameData);
            // Index i goes to column i % 5 and row i / 5; for example index 7 lands at x = 864, y
            // = 492.
            put(cell, REWARD_X + i % REWARDS_PER_ROW * REWARD_STEP_X,
                    REWARD_Y + i / REWARDS_PER_ROW * REWARD_STEP_Y,
                    46f, 46f);
            rewards.add(cell);
        }

        floorLabel = label("layerTxt", Align.center, "title");
        recordLabel = label("goodPlayerTxt", Align.left, "default");
        // Number labels use the default style and are shifted up by the given number of pixels
        // after placement.
        levelLabel = number("enemyLevelTxt", Align.center, 4f);
        atkLabel = number("atkTxt", Align.center, 4f);
        defLabel = number("defTxt", Align.center, 4f);
        hpLabel = number("hpTxt", Align.center, 4f);
        speedLabel = number("speedTxt", Align.center, 4f);
        countLabel = number("enemyNumTxt", Align.center, 4f);
        powerLabel = label("totalFightTxt", Align.left, "default");
        // Сдвиг подписи общей мощи.
        powerLabel.setPosition(493f, powerLabel.getY() + 7f);
        expLabel = number("expTxt", Align.left, 2f);
        silverLabel = number("silverTxt", Align.left, 2f);
        energyLabel = number("elementTxt", Align.left, 2f);

        addActor(new PackButton(ui, PACK, layout, "startBtn", false, new Runnable() {
            @Override
            public void run() {
                start();
            }
        }));
        addActor(new PackButton(ui, PACK, layout, "returnLayerBtn", false, new Runnable() {
            @Override
            public void run() {
                tower.leaveFloor();
            }
        }));
        addActor(TownLabel.create(ui, getWidth(), getHeight(), onTown));
    }

    public void refresh(final TowerState state) {
        // The room comes from the use case, not from the state; with no current room nothing on
        // screen is changed.
        final TowerRoom room = tower.currentRoom();
        if (room == null) {
            return;
        }
        floorLabel.setText("Этаж " + room.floor());
        // Рекорд башни; без рекорда подпись пуста.
        recordLabel.setText(state.recordFloor() > 0
                ? state.recordFloor() + "-" + state.recordFight() : "");

        showFights(room, state.currentFight());
        showEnemy(gameData.instance(room.instanceId()));
        showReward(room);
    }

    private void showFights(final TowerRoom current, final int currentFight) {
        final List<TowerRoom> rooms = gameData.towerFloor(current.floor());
        for (int i = 0; i < cells.size(); i++) {
            final Image icon = cells.get(i);
            // Each icon is cleared first, so cells past the floor's room count, or with missing
            // data, stay empty.
            icon.setDrawable(null);
            if (i >= rooms.size()) {
                continue;
            }
            final InstanceInfo instance = gameData.instance(rooms.get(i).instanceId());
            if (instance == null) {
                continue;
            }
            final EnemyInfo enemy = gameData.enemy(instance.mainEnemy());
            // An icon id of 0 is taken as no icon and leaves the cell blank.
            if (enemy != null && enemy.icon() != 0) {
                icon.setDrawable(ui.icon("enemy", String.valueOf(enemy.icon())));
            }
        }
        // currentFight indexes the cells directly; any value outside 0 to 9 hides the frame.
        final boolean shown = currentFight >= 0 && currentFight < cells.size();
        select.setVisible(shown);
        if (shown) {
            moveTo(select, cellX(currentFight) + SELECT_INSET, cellY(currentFight) + SELECT_INSET,
                    SELECT_SIZE, SELECT_SIZE);
        }
    }

    private void showEnemy(final InstanceInfo instance) {
        for (int i = 0; i < skills.size(); i++) {
            skills.get(i).setDrawable(null);
            // Every frame is made untouchable so stale tooltips stay hidden; only slots filled
            // below get touches back.
            skillFrames.get(i).setTouchable(Touchable.disabled);
        }
        // With no instance, only the skill slots are cleared and the labels keep their previous
        // text.
        if (instance == null) {
            return;
        }

        final EnemyInfo main = gameData.enemy(instance.mainEnemy());
        levelLabel.setText(main == null ? "" : String.valueOf(main.level()));
        atkLabel.setText(main == null ? "" : String.valueOf(main.atk()));
        defLabel.setText(main == null ? "" : String.valueOf(main.def()));
        hpLabel.setText(main == null ? "" : String.valueOf(main.hp()));
        speedLabel.setText(main == null ? "" : String.valueOf(main.speed()));
        // The enemy count is the roster length, duplicates included.
        countLabel.setText(String.valueOf(instance.roster().length));

        expLabel.setText(String.valueOf(instance.exp()));
        CurrencyLabels.set(silverLabel, instance.silver(), ui);
        energyLabel.setText(String.valueOf(instance.energy()));

        // Power is the sum of hp + atk + def + speed over every roster entry, with unknown ids
        // skipped. For example two enemies of 100, 20, 10 and 5 give 270.
        long power = 0;
        for (final int enemyId : instance.roster()) {
            final EnemyInfo enemy = gameData.enemy(enemyId);
            if (enemy != null) {
                power += enemy.hp() + enemy.atk() + enemy.def() + enemy.speed();
            }
        }
        powerLabel.setText(String.valueOf(power));

        if (main == null) {
            return;
        }
        // Ульта (type=3) в последней ячейке; остальные - подряд.
        int slot = 0;
        for (final int skillId : main.combo()) {
            final SkillConfig skill = gameData.skill(skillId);
            if (skill == null) {
                continue;
            }
            // The ultimate (type 3) always takes slot 3, and other skills fill 0, 1, 2 in combo
            // order. Other skills whose place falls past slot 2 are dropped, as are unknown
            // skill ids.
            final int place = skill.type() == SKILL_TYPE_ULTIMATE ? SKILL_ULTIMATE : slot++;
            // slot also advances for skills that get dropped. For example a combo of four normal
            // skills and then an ultimate gives slots 0, 1, 2; the fourth skill maps to 3 and is
            // dropped, and the ultimate takes 3. A second ultimate would overwrite the first.
            if (place >= skills.size()
                    || (skill.type() != SKILL_TYPE_ULTIMATE && place >= SKILL_ULTIMATE)) {
                continue;
            }
            // An empty icon name leaves the slot blank, but its tooltip and touch are still
            // enabled.
            skills.get(place).setDrawable(skill.icon().isEmpty() ? null
                    : ui.icon("skill", skill.icon()));
            HudTooltip.setText(skillTips.get(place), skillTip(skill));
            skillFrames.get(place).setTouchable(Touchable.enabled);
        }
    }

    private void showReward(final TowerRoom room) {
        // Both arrays are flat item id and count pairs; fixed rewards take the first cells and
        // weighted rewards follow.
        final int[] fixed = room.fixedReward();
        final int[] weighted = room.weightedReward();
        int index = fill(fixed, 0);
        index = fill(weighted, index);
        // Cells after the last filled one are cleared so the previous room's rewards do not
        // linger.
        for (int i = index; i < rewards.size(); i++) {
            rewards.get(i).show(null, 0);
        }
    }

    /**
     * Reads id and count pairs into cells from index from onward. Unknown item ids use no cell, a
     * trailing odd element is ignored, and it stops when the cells run out. For example {5, 2, 9,
     * 1} from 0 fills cells 0 and 1 and returns 2.
     */
    private int fill(final int[] pairs, final int from) {
        int index = from;
        for (int i = 0; 2 * i + 1 < pairs.length && index < rewards.size(); i++) {
            final ItemConfig item = gameData.item(pairs[2 * i]);
            if (item == null) {
                continue;
            }
            rewards.get(index).show(item, pairs[2 * i + 1]);
            index++;
        }
        return index;
    }

    private void start() {
        final TowerRoom room = tower.currentRoom();
        if (room != null) {
            // The battle uses the instance of the room current at click time; with no room the
            // click does nothing.
            battles.startTowerBattle(room.instanceId());
        }
    }

    private static float cellX(final int index) {
        // Column is index % 5 and row is index / 5, with a step of 64 + 20 = 84 pixels in both
        // directions.
        return CELL_X + index % CELLS_PER_ROW * (CELL_SIZE + CELL_GAP);
    }

    private static float cellY(final int index) {
        return CELL_Y + index / CELLS_PER_ROW * (CELL_SIZE + CELL_GAP);
    }

    private Image addEnemyCell(final float x, final float y) {
        // Background frame, placed under the icon that is returned.
        final Image frame = new Image(ui.image("common", "rolebg"));
        frame.setTouchable(Touchable.disabled);
        put(frame, x, y, CELL_SIZE, CELL_SIZE);

        final Image icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        put(icon, x + CELL_INSET, y + CELL_INSET, CELL_ICON, CELL_ICON);
        return icon;
    }

    private Image addSkillCell(final float x, final float y) {
        final Image frame = new Image(ui.image("common", "itembg"));
        frame.setTouchable(Touchable.disabled);
        // The tooltip hangs on the frame with empty text; showEnemy sets the text later and
        // enables the frame for touches.
        final TextTooltip tip = HudTooltip.text(ui, "");
        frame.addListener(tip);
        skillFrames.add(frame);
        skillTips.add(tip);
        put(frame, x, y, 46f, 46f);

        final Image icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        // A 40-pixel icon inset 3 pixels on each side of the 46-pixel frame.
        final float size = 46f - 6f;
        put(icon, x + 3f, y + 3f, size, size);
        return icon;
    }

    private static String skillTip(final SkillConfig skill) {
        final String explain = skill.explain() == null ? "" : skill.explain();
        // The tooltip shows the name alone, or the name, a blank line and the explanation; a null
        // explanation counts as empty.
        return explain.isEmpty() ? skill.name() : skill.name() + "\n\n" + explain;
    }

    private Label number(final String element, final int align, final float rise) {
        final Label label = label(element, align, "default");
        // Applied after place, so the shift is added to the layout position.
        label.moveBy(0f, rise);
        return label;
    }

    private Label label(final String element, final int align, final String style) {
        final Label label = new Label("", ui.skin(), style);
        label.setAlignment(align);
        place(label, element);
        return label;
    }
}
