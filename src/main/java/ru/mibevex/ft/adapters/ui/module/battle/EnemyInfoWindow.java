/*
 * Shows a dungeon before battle: its enemies and the player's formation on a field of cells, the
 * main enemy, level and advice texts, rewards, up to four loot items, and start and sweep buttons.
 * show(instanceId) reads the instance from game data and refills each section, and each filler
 * first clears what the previous dungeon left. Clicking an occupied enemy cell, or calling
 * showCard with a field position, opens the EnemyCardPanel overlay, which closes through its own
 * close button or on the next show. Start goes to the battle use case, and sweep goes to the sweep
 * use case with the stored instance id.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;

/**
 * Окно сведений о подземелье и запуска сражения.
 */
public final class EnemyInfoWindow extends PackWindow implements Disposable {
    private static final String PACK = "enemy_info";

    /**
     * Координаты полей
     */
    private static final float CLOSE_RIGHT_PAD = 44;
    private static final float CLOSE_TOP = 8;
    /**
     * Height assumed by centerLikeOriginal when centring, independent of the window's real height.
     */
    private static final float CENTER_HEIGHT = 564;

    /**
     * Ячейки поля: [позиция, x, y].
     */
    private static final int[][] MY_CELLS = {{1, 274, 181}, {3, 184, 127}, {5, 210, 236}, {6, 63, 151}, {8, 65, 215}};
    /**
     * The player side has positions 1, 3, 5, 6, 8 and the enemy side adds 4; a position missing
     * from a table gets no cell, so a partner at position 4 is not drawn.
     */
    private static final int[][] ENEMY_CELLS = {{1, 436, 183}, {3, 522, 131}, {4, 565, 185}, {5, 499, 237}, {6, 646, 152}, {8, 643, 215}};

    private static final float MAIN_X = 61, MAIN_Y = 333;
    /**
     * Loot cells sit 56 apart, at x = 390, 446, 502 and 558.
     */
    private static final float LOOT_X = 390, LOOT_Y = 422, LOOT_STEP = 56;
    private static final int LOOT_CELLS = 4;

    /**
     * Stays -1 until the first show; sweep does nothing while it is negative.
     */
    private int instanceId = -1;

    private final GameDataRepository gameData;
    private final PartyUseCase party;
    private final BattleUseCase battles;
    private final SweepUseCase sweep;

    /**
     * Both lists follow the row order of MY_CELLS and ENEMY_CELLS, which is how the index lookups
     * turn a position into a list index.
     */
    private final List<BattleCell> myCells = new ArrayList<>();
    private final List<BattleCell> enemyCells = new ArrayList<>();
    /**
     * Мапинг ячейки - врага в ней для окна [EnemyCardPanel].
     */
    private final EnemyInfo[] enemyInCell = new EnemyInfo[ENEMY_CELLS.length];
    /**
     * Separate cell for the dungeon's main enemy; unlike the field cells it gets no click
     * listener.
     */
    private final BattleCell mainEnemy;
    private final List<Image> lootIcons = new ArrayList<>();

    private final Label nameLabel, kindLabel, levelLabel, countLabel, adviceLvLabel, adviceBattleLabel, bossHint;
    private final Label expLabel, silverLabel, energyLabel;

    private final PackButton startButton;
    private final PackButton sweepButton;
    /**
     * Скрыта, пока не кликнули на врага.
     */
    private final EnemyCardPanel card;

    public EnemyInfoWindow(UiSkin ui, GameDataRepository gameData, PartyUseCase party, BattleUseCase battles,
                           SweepUseCase sweep, AssetSource assets, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        this.party = party;
        this.battles = battles;
        this.sweep = sweep;
        // The card's pack name is passed to usePack here, before the EnemyCardPanel built from
        // that pack at the end of the constructor.
        usePack(EnemyCardPanel.PACK);

        // The close button is placed from the right edge, so it follows the pack's window width.
        addClose(getWidth() - CLOSE_RIGHT_PAD, CLOSE_TOP);

        /**
         * Свои и вражеские ячейки.
         */
        for (int[] cell : MY_CELLS) {
            myCells.add(addCell(cell[1], cell[2]));
        }
        for (int i = 0; i < ENEMY_CELLS.length; i++) {
            // The loop index is copied into a final local so each listener opens its own cell.
            final int index = i;
            BattleCell cell = addCell(ENEMY_CELLS[i][1], ENEMY_CELLS[i][2]);
            /**
             * Клик по вражеской ячейке открывает карточку врага.
             */
            cell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openCard(index);
                }
            });
            enemyCells.add(cell);
        }
        mainEnemy = addCell(MAIN_X, MAIN_Y);
        for (int i = 0; i < LOOT_CELLS; i++) {
            lootIcons.add(addLootCell(LOOT_X + i * LOOT_STEP, LOOT_Y));
        }

        nameLabel = label("nameTxt", "yellow", Align.left);
        kindLabel = label("infoTxt", "default", Align.left);
        levelLabel = label("levelTxt", "default", Align.left);
        countLabel = label("countTxt", "default", Align.left);
        adviceLvLabel = label("fightlevelTxt", "default", Align.left);
        adviceBattleLabel = label("fightTxt", "default", Align.left);
        bossHint = label("tipTxt", "default", Align.left);
        // Fixed text; showEnemies only toggles its visibility, showing it for boss dungeons.
        bossHint.setText("Первый проигрыш боссу возвращает выносливость");
        bossHint.setVisible(false);
        expLabel = label("expTxt", "default", Align.left);
        silverLabel = label("glodTxt", "default", Align.left);
        energyLabel = label("engTxt", "default", Align.left);

        startButton = new PackButton(ui, PACK, layout, "startBtn", false, this::start);
        addActor(startButton);
        sweepButton = new PackButton(ui, PACK, layout, "superBtn", false, this::sweep);
        // The gray shader is what lets showEnemies grey this button out when sweeping is not
        // allowed.
        sweepButton.setGrayShader(GrayImage.loadShader());
        addActor(sweepButton);

        /**
         * Карточка врага лежит поверх остального окна.
         */
        card = new EnemyCardPanel(ui, gameData, assets, this::closeCard);
        // Starts hidden; openCard shows it and closeCard hides it again.
        card.setVisible(false);
        put(card, EnemyCardPanel.X, EnemyCardPanel.Y, card.getWidth(), card.getHeight());
    }

    public void show(int instanceId) {
        // Closing first keeps a card from the previous dungeon from staying open over the new one.
        closeCard();

        this.instanceId = instanceId;
        InstanceInfo instance = gameData.instance(instanceId);
        // A missing instance is logged as an error and none of the sections are refilled.
        if (instance == null) {
            Gdx.app.error("battle", "подземелье " + instanceId + " не найдено в game-data.json");
            return;
        }
        showEnemies(instance);
        showParty();
        showRewards(instance);
        showLoot(instance);
    }

    /**
     * Заполняем всех врагов для конкретного подземелья по их позициям на поле.
     */
    private void showEnemies(InstanceInfo instance) {
        // All enemy cells are cleared so positions this roster does not use show nothing.
        for (BattleCell cell : enemyCells) {
            cell.show(null);
        }
        /**
         * Сбрасываем врагов от прошлого показа.
         */
        Arrays.fill(enemyInCell, null);

        /**
         * Состав врагов и их позиции.
         */
        int[] roster = instance.roster();
        // roster and rosterPositions are parallel arrays; only pairs up to the shorter length are
        // placed.
        int[] rosterPositions = instance.rosterPositions();

        // Starts at 0, so the level reads 0 when no roster enemy resolves; the main enemy's level
        // counts only if it is also in the roster.
        int strongestLevel = 0;
        for (int i = 0; i < roster.length && i < rosterPositions.length; i++) {
            EnemyInfo enemy = gameData.enemy(roster[i]);
            if (enemy == null) {
                continue;
            }
            strongestLevel = Math.max(strongestLevel, enemy.level());
            // An enemy whose position has no cell still counts toward the level but cannot be
            // clicked; two enemies at the same position leave the later one in the cell.
            int cell = enemyCellIndex(rosterPositions[i]);
            if (cell >= 0) {
                enemyCells.get(cell).show(enemyIcon(enemy));
                enemyInCell[cell] = enemy;
            }
        }
        /**
         * Сам главный враг
         */
        EnemyInfo main = gameData.enemy(instance.mainEnemy());
        mainEnemy.show(main == null ? null : enemyIcon(main));

        /**
         * Имя главного врага, уровень (берём самый большой) и число врагов.
         */
        nameLabel.setText(main == null ? "" : "【" + main.name() + "】");
        levelLabel.setText("Уровень: " + strongestLevel);
        // Counts every roster entry, including ids that did not resolve or had no position.
        countLabel.setText("Итого: " + roster.length);

        /**
         * Блок "рекомендации"
         */
        adviceLvLabel.setText("Рекомендуемый уровень " + instance.adviceLv());
        adviceBattleLabel.setText("Рекомендуемый рейтинг боя: " + instance.adviceBattle());

        /**
         * Тип подземелья.
         */
        boolean elite = instance.clazz() == 1;
        // clazz 1 means elite and takes precedence; otherwise classLv 1 means boss; anything else
        // is normal. Example: clazz 1 with classLv 1 is shown as elite and gets no boss hint.
        boolean boss = !elite && instance.classLv() == 1;
        kindLabel.setText(elite ? "Элитный экземпляр"
                : boss ? "Инстанс босса" : "Обычный экземпляр");
        /**
         * Если зачистка недоступна, кнопка серая.
         */
        sweepButton.setGray(!sweep.allowed(instance.id()));

        bossHint.setVisible(boss);
    }

    private void showParty() {
        for (BattleCell cell : myCells) {
            cell.show(null);
        }
        // Only partners in formation are drawn, in the cell for their position; a role id that
        // does not resolve leaves that cell empty.
        for (Partner partner : party.partners()) {
            if (!partner.inFormation()) {
                continue;
            }
            int cell = myCellIndex(partner.position());
            if (cell < 0) {
                continue;
            }
            RoleConfig role = gameData.role(partner.mageId());
            myCells.get(cell).show(role == null ? null : ui.icon("role", String.valueOf(role.icon())));
        }
    }

    /**
     * Показываем информацию по наградам.
     */
    private void showRewards(InstanceInfo instance) {
        expLabel.setText(String.valueOf(instance.exp()));
        // Silver goes through CurrencyLabels instead of plain text like the other two rewards.
        CurrencyLabels.set(silverLabel, instance.silver(), ui);
        energyLabel.setText(String.valueOf(instance.energy()));
    }

    private void showLoot(InstanceInfo instance) {
        int[] drop = instance.drop();
        // Walks all four icons every time: drops past the fourth are not shown, and slots without
        // a resolvable item are cleared and hidden.
        for (int i = 0; i < lootIcons.size(); i++) {
            Drawable icon = null;
            if (i < drop.length) {
                ItemConfig item = gameData.item(drop[i]);
                if (item != null) {
                    icon = ui.icon("item", item.icon());
                }
            }
            lootIcons.get(i).setDrawable(icon);
            /**
             * Пустые иконки прячем.
             */
            lootIcons.get(i).setVisible(icon != null);
        }
    }

    private Drawable enemyIcon(EnemyInfo enemy) {
        // An icon id of 0 gives no drawable, leaving the cell empty.
        return enemy.icon() == 0 ? null : ui.icon("enemy", String.valueOf(enemy.icon()));
    }

    private static int enemyCellIndex(int position) {
        // Linear search on the first column, giving the row index or -1 when the position is not
        // on this side; position 4 gives 2 here but -1 from myCellIndex.
        for (int i = 0; i < ENEMY_CELLS.length; i++) {
            if (ENEMY_CELLS[i][0] == position) {
                return i;
            }
        }
        return -1;
    }

    private static int myCellIndex(int position) {
        for (int i = 0; i < MY_CELLS.length; i++) {
            if (MY_CELLS[i][0] == position) {
                return i;
            }
        }
        return -1;
    }

    private BattleCell addCell(float x, float y) {
        BattleCell cell = new BattleCell(ui);
        // Every field cell is 64 by 64 at the given pack coordinates.
        put(cell, x, y, 64, 64);
        return cell;
    }

    private Image addLootCell(float x, float y) {
        // Same frame and inset as the card's skill cells, 46 around 40 with a 3-pixel inset; both
        // images ignore input.
        Image bg = new Image(ui.image("common", "itembg"));
        bg.setTouchable(Touchable.disabled);
        put(bg, x, y, 46, 46);
        Image icon = new Image();
        icon.setTouchable(Touchable.disabled);
        put(icon, x + 3, y + 3, 40, 40);
        return icon;
    }

    private Label label(String element, String style, int align) {
        Label label = new Label("", ui.skin(), style);
        label.setAlignment(align);
        place(label, element);
        return label;
    }

    /**
     * Открываем карточку врага из ячейки, если в ней кто-то есть.
     */
    private void openCard(int cell) {
        // A cell with no enemy does nothing, so clicking it never opens a blank or stale card.
        EnemyInfo enemy = enemyInCell[cell];
        if (enemy == null) {
            return;
        }
        card.show(enemy);
        card.setVisible(true);
    }

    /**
     * Открывает карточку врага по его позиции на поле.
     */
    public void showCard(int position) {
        // Positions not on the enemy side are ignored; otherwise this takes the same path as a
        // cell click, including the empty-cell check.
        int cell = enemyCellIndex(position);
        if (cell >= 0) {
            openCard(cell);
        }
    }

    private void closeCard() {
        // Also hides the card's avatar through hideAvatar.
        card.setVisible(false);
        card.hideAvatar();
    }

    private void start() {
        // instanceId is not passed; startBattle takes no arguments.
        battles.startBattle();
    }

    private void sweep() {
        if (instanceId >= 0) {
            sweep.open(instanceId);
        }
    }

    public PackButton startButton() {
        return startButton;
    }

    public PackButton sweepButton() {
        return sweepButton;
    }

    @Override
    public void dispose() {
        // Disposes only the card, which in turn disposes its avatar.
        card.dispose();
    }

    /**
     * Центрирует окно так, будто его высота CENTER_HEIGHT: верх окна совпадает с верхом этой области.
     */
    public void centerLikeOriginal(float areaWidth, float areaHeight) {
        // Example: an area of 1280 by 720 and a window of 800 by 600 give x = 240 and y = 78 +
        // (564 - 600) = 42, so the top sits at 642, as for a 564-high window centred at y = 78.
        setPosition(Math.round((areaWidth - getWidth()) * 0.5f),
                Math.round((areaHeight - CENTER_HEIGHT) * 0.5f + (CENTER_HEIGHT - getHeight())));
    }
}
