/*
 * Builds the victory window from the "fightwin" pack and fills it from a BattleLog on each show
 * call. The silver and energy row comes first, then the evaluation star, up to six loot cells, up
 * to five hero cells with experience, the win banner, and finally a spark that walks across the
 * filled loot cells. The last silver, energy and per-slot experience values are kept in fields so
 * the font-change callbacks registered in the constructor can lay the labels out again. The spark
 * chain advances through nextSpark, which playSpark passes as the effect's callback.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BattleDrop;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleReward;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.RoleConfig;

/**
 * Окно победы в бою.
 */
public final class BattleResultWindow extends PackWindow implements Disposable {
    /**
     * Captions are raised by this amount from their layout position in caption().
     */
    private static final int CAPTION_LIFT = 7;
    private static final float EFFECT_X = 226f;
    private static final float EFFECT_Y = 45f;
    private static final float EXP_HEIGHT = 16f;
    private static final int EXP_LIFT = 5;
    private static final float EXP_WIDTH = 65f;
    private static final float EXP_Y = 65f;
    private static final int LOOT_EFFECT = 61;
    /**
     * Six loot cells sit at LOOT_X + i * LOOT_STEP, so their x values are 135, 185 and so on up to
     * 385.
     */
    private static final int LOOT_MAX = 6;
    private static final float LOOT_STEP = 50f;
    private static final float LOOT_X = 135f;
    private static final float LOOT_Y = 249f;
    private static final int STAR_FRAMES = 11;
    private static final String PACK = "fightwin";
    /**
     * This also sizes shownExperience, one entry per hero slot.
     */
    private static final int ROLE_MAX = 5;
    private static final float ROLE_STEP = 70f;
    private static final float ROLE_Y = 77f;
    private static final float SPARK_X = 20f;
    /**
     * The spark is offset 20 units from a loot cell's left edge, so over the first cell it sits at
     * x 155.
     */
    private static final float SPARK_Y = 264f;
    /** Зазор между подписью и ценой. */
    private static final float VALUE_GAP = 10f;
    /** Сдвиг цены по вертикали относительно макета. */
    private static final int VALUE_LIFT = 9;
    /** Эффект победы. */
    private static final int WIN_EFFECT = 16;

    private static final Color EXP_COLOR = Color.valueOf("00ff00");
    /**
     * Ширина ячейки героя вместе с полосой опыта.
     */
    private static final float ROLE_CELL_WIDTH = Math.max(BattleCell.SIZE, EXP_WIDTH);

    private static final Color SILVER_CAPTION = Color.valueOf("f7d1ac");
    private static final Color CAPTION = Color.valueOf("f3cfaf");
    private static final Color VALUE = Color.valueOf("ff0000");

    private final PackButton closeButton;
    private final PackButton replay;
    private final ResultEffect banner;
    private final List<ItemCell> lootCells = new ArrayList<>();
    private final GlowLabel energyCaption;
    private final GlowLabel energyLabel;
    private final GameDataRepository gameData;
    private final List<BattleCell> roleCells = new ArrayList<>();
    private final List<GlowLabel> roleExp = new ArrayList<>();
    private final GlowLabel silverCaption;
    private final GlowLabel silverLabel;
    private final Image star;
    private final ResultEffect spark;

    /**
     * Experience last shown in each slot, used to redraw the label after a font change.
     */
    private final int[] shownExperience = new int[ROLE_MAX];
    /** Награды уже показаны. */
    private boolean rewardsShown;
    /** Серебро и энергия, чтобы переложить их при смене шрифта. */
    private int shownSilver;
    private int shownEnergy;
    /**
     * Number of loot cells the spark still walks across in the current show.
     */
    private int sparkCount;
    /** Ячейка, у которой сейчас крутится искра. */
    private int sparkIndex;

    public BattleResultWindow(
            UiSkin ui, GameDataRepository gameData, Runnable onClose, Runnable onReplay) {
        super(ui, PACK, onClose);
        this.gameData = gameData;

        silverCaption = caption(BattleResultText.SILVER, SILVER_CAPTION, "silverCaption");
        energyCaption = caption(BattleResultText.ENERGY, CAPTION, "energyCaption");
        // The evaluation caption is static text, so no reference to it is kept.
        caption(BattleResultText.EVALUATION, CAPTION, "evaluationCaption");
        silverLabel = value("a1txt");
        energyLabel = value("a2txt");
        silverCaption.setName("battle-result-silver-caption");
        energyCaption.setName("battle-result-energy-caption");
        silverLabel.setName("battle-result-silver");
        energyLabel.setName("battle-result-energy");
        // A font change on any of the four row labels lays out the whole row again, because their
        // positions depend on each other.
        UiFontScopes.onFontChanged(silverCaption, this::reflowRewards);
        UiFontScopes.onFontChanged(energyCaption, this::reflowRewards);
        UiFontScopes.onFontChanged(silverLabel, this::reflowRewards);
        UiFontScopes.onFontChanged(energyLabel, this::reflowRewards);

        star = new Image();
        place(star, "starMc");
        star.setTouchable(Touchable.disabled);

        for (int i = 0; i < LOOT_MAX; i++) {
            ItemCell cell = new ItemCell(ui, gameData);
            put(cell, LOOT_X + i * LOOT_STEP, LOOT_Y, 46f, 46f);
            // Loot cells start hidden; showLoot fills them.
            cell.setVisible(false);
            lootCells.add(cell);
        }

        for (int i = 0; i < ROLE_MAX; i++) {
            BattleCell cell = new BattleCell(ui);
            // This overrides the touchable state that BattleCell enables, so hero cells in this
            // window take no input.
            cell.setTouchable(Touchable.disabled);
            put(cell, i * ROLE_STEP, ROLE_Y, BattleCell.SIZE, BattleCell.SIZE);
            roleCells.add(cell);
            GlowLabel exp = addRoleExp();
            exp.setName("battle-result-exp-" + i);
            // The loop index is copied into a final local so the lambda can capture it.
            final int slot = i;
            UiFontScopes.onFontChanged(exp, () -> {
                // Before the first show, and for hidden slots, a font change does nothing.
                if (rewardsShown && exp.isVisible()) {
                    showExp(exp, shownExperience[slot]);
                }
            });
            roleExp.add(exp);
        }

        // Buttons and effects are added after the cells, so scene2d draws them above the cells.
        closeButton = new PackButton(ui, PACK, layout, "closeBtn", false, this::close);
        addActor(closeButton);
        replay = ReplayGate.button(ui, PACK, layout, onReplay);
        addActor(replay);

        banner = new ResultEffect(gameData.effect(WIN_EFFECT));
        put(banner, EFFECT_X, EFFECT_Y, 0f, 0f);
        spark = new ResultEffect(gameData.effect(LOOT_EFFECT));
        // The spark starts over the first loot cell; playSpark moves it per cell.
        put(spark, SPARK_X + LOOT_X, SPARK_Y, 0f, 0f);
    }

    /**
     * Кнопка закрытия окна.
     */
    public PackButton closeButton() {
        return closeButton;
    }

    /** Показать результат боя. */
    public void show(BattleLog log) {
        show(log, false);
    }

    /** {@code group} передаётся в ReplayGate для кнопки повтора. */
    public void show(BattleLog log, boolean group) {
        // Rewards are laid out first; the loot count returned by showLoot then limits the spark
        // walk.
        ReplayGate.gate(replay, group);
        showRewards(log.silver(), log.energy());
        // The evaluation is clamped, so 12 shows star-10 and -1 shows star-0.
        star.setDrawable(ui.image(PACK, "star-" + frame(log.evaluation())));
        int loot = showLoot(log.drop());
        showRoles(log);
        banner.play(null);
        showSparks(loot);
    }

    /**
     * Раскладывает серебро и энергию в одну строку; если строка не влезает в окно,
     * уменьшает шрифт всей строки.
     */
    private void showRewards(int silver, int energy) {
        shownSilver = silver;
        shownEnergy = energy;
        rewardsShown = true;
        silverCaption.setFontScale(1f);
        energyCaption.setFontScale(1f);
        silverLabel.setFontScale(1f);
        energyLabel.setFontScale(1f);
        silverCaption.setIntegerGlyphs(true);
        energyCaption.setIntegerGlyphs(true);
        silverLabel.setIntegerGlyphs(true);
        energyLabel.setIntegerGlyphs(true);
        silverCaption.setWidth(silverCaption.getPrefWidth());
        energyCaption.setWidth(energyCaption.getPrefWidth());

        // The silver value starts 10 units after the caption's rounded right edge.
        float silverX = captionEnd(silverCaption) + VALUE_GAP;
        silverLabel.setX(silverX);
        silverLabel.setWidth(layout.width("a1txt"));
        CurrencyLabels.set(silverLabel, silver, ui);
        // The energy caption keeps its layout x unless the silver value would reach it. For
        // example, with silverX 100 and a value 80 wide, a layout x of 170 is pushed to 190.
        float energyCaptionX = Math.max(
                layout.x("energyCaption"), silverLabel.getPrefWidth() + silverX + VALUE_GAP);
        energyCaption.setX(Math.round(energyCaptionX));
        energyLabel.setX(captionEnd(energyCaption) + VALUE_GAP);
        // The energy value may stretch to 30 units short of the window's right edge, with a width
        // of at least 1.
        energyLabel.setWidth(Math.max(1f, getWidth() - 30f - energyLabel.getX()));
        CurrencyLabels.set(energyLabel, energy, ui);

        // If the energy text runs past that margin, the whole row is scaled down to fit. For
        // example, a window 500 wide with the row starting at 40 gives 500 - 30 - 40 - 30 - 2 =
        // 398 units; a text width of 450 then gives a scale of about 0.884. The labels are then
        // laid out left to right with 10-unit gaps at rounded x values. Integer glyphs are turned
        // off because the scale is fractional.
        if (energyLabel.getX() + energyLabel.getPrefWidth() > getWidth() - 30f) {
            energyLabel.setWidth(layout.width("a2txt"));
            CurrencyLabels.set(energyLabel, energy, ui);
            float textWidth = silverCaption.getPrefWidth() + silverLabel.getPrefWidth()
                    + energyCaption.getPrefWidth() + energyLabel.getPrefWidth();
            float availableWidth = getWidth() - 30f - silverCaption.getX() - 30f - 2f;
            float scale = Math.min(1f, availableWidth / textWidth);
            GlowLabel[] row = {silverCaption, silverLabel, energyCaption, energyLabel};
            float x = silverCaption.getX();
            for (GlowLabel label : row) {
                label.setFontScale(scale);
                label.setIntegerGlyphs(false);
                label.setX(Math.round(x));
                label.setWidth(label.getPrefWidth());
                x = label.getX() + label.getPrefWidth() + 10f;
            }
        }
    }

    /** Перекладывает награды после смены шрифта. */
    private void reflowRewards() {
        if (rewardsShown) {
            showRewards(shownSilver, shownEnergy);
        }
    }

    /**
     * Rounded so the following value starts on a whole pixel.
     */
    private static float captionEnd(GlowLabel caption) {
        return Math.round(caption.getX() + caption.getPrefWidth());
    }

    /** Кадр звезды оценки, 0..10. */
    private static int frame(int evaluation) {
        return Math.max(0, Math.min(10, evaluation));
    }

    /**
     * Добыча берётся с конца списка; неизвестные предметы пропускаются.
     */
    private int showLoot(List<BattleDrop> drop) {
        int shown = 0;
        for (int i = drop.size() - 1; i >= 0 && shown < lootCells.size(); i--) {
            BattleDrop item = drop.get(i);
            ItemConfig config = gameData.item(item.itemId());
            if (config == null) {
                continue;
            }
            lootCells.get(shown).show(config, item.count());
            shown++;
        }
        for (int i = shown; i < lootCells.size(); i++) {
            lootCells.get(i).show(null, 0);
        }
        return shown;
    }

    /** Искра проходит по показанным ячейкам добычи по очереди. */
    private void showSparks(int count) {
        // Each show restarts the walk from the first cell. With no loot, the effect is stopped and
        // no chain starts.
        sparkIndex = 0;
        sparkCount = count;
        if (count == 0) {
            spark.stop();
            return;
        }
        playSpark();
    }

    private void playSpark() {
        // For example, index 2 gives x = 20 + 2 * 50 + 135 = 255.
        moveTo(spark, SPARK_X + (sparkIndex * LOOT_STEP + LOOT_X), SPARK_Y, 0f, 0f);
        spark.play(this::nextSpark);
    }

    private void nextSpark() {
        sparkIndex++;
        // When the index reaches the count, no further play is started and the chain ends.
        if (sparkIndex < sparkCount) {
            playSpark();
        }
    }

    /** Ячейки героев, выровненные по центру окна. */
    private void showRoles(BattleLog log) {
        List<BattleReward> shownRewards = new ArrayList<>();
        List<RoleConfig> shownRoles = new ArrayList<>();
        for (BattleReward reward : log.rewards()) {
            if (shownRewards.size() >= roleCells.size()) {
                break;
            }
            BattleFighter fighter = fighterOf(log, reward.roleId());
            if (fighter == null) {
                continue;
            }
            shownRewards.add(reward);
            shownRoles.add(gameData.role(fighter.mageId()));
        }

        int count = shownRewards.size();
        float rowWidth = (count == 0) ? 0f : (count - 1) * ROLE_STEP + ROLE_CELL_WIDTH;
        float left = (getWidth() - rowWidth) * 0.5f;

        for (int i = 0; i < roleCells.size(); i++) {
            BattleCell cell = roleCells.get(i);
            GlowLabel exp = roleExp.get(i);
            boolean visible = i < count;
            cell.setVisible(visible);
            exp.setVisible(visible);
            if (!visible) {
                continue;
            }
            RoleConfig role = shownRoles.get(i);
            // A role with no config leaves the cell's portrait hidden.
            cell.show(role == null ? null : ui.icon("role", role.icon()));
            float x = left + i * ROLE_STEP;
            moveTo(cell, x, ROLE_Y, BattleCell.SIZE, BattleCell.SIZE);
            shownExperience[i] = shownRewards.get(i).exp();
            showExp(exp, shownExperience[i]);
            // The experience strip is placed at the same x as its cell.
            moveTo(exp, x, 137f, EXP_WIDTH, EXP_HEIGHT);
        }
    }

    /** Опыт героя «EXP+…», ужатый в полосу шириной EXP_WIDTH. */
    private static void showExp(GlowLabel label, int exp) {
        // The label is reset to scale 1 first, so a shrink from an earlier call does not stick.
        label.setFontScale(1f);
        label.setIntegerGlyphs(true);
        label.setText(BattleResultText.exp(exp));
        float width = label.getPrefWidth();
        // Text wider than 65 is scaled down; for example, a width of 80 gives a scale of 65 / 80 =
        // 0.8125.
        if (width > EXP_WIDTH) {
            label.setFontScale(EXP_WIDTH / width);
            label.setIntegerGlyphs(false);
        }
    }

    /**
     * This returns the first attacker with the given roleId, or null; only the attackers list is
     * searched.
     */
    private static BattleFighter fighterOf(BattleLog log, int roleId) {
        for (BattleFighter fighter : log.attackers()) {
            if (fighter.roleId() == roleId) {
                return fighter;
            }
        }
        return null;
    }

    private GlowLabel addRoleExp() {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setColor(EXP_COLOR);
        label.setAlignment(Align.top);
        label.setTouchable(Touchable.disabled);
        // The x of 0 is temporary; showRoles moves the label next to its cell.
        put(label, 0f, 142f, EXP_WIDTH, EXP_HEIGHT);
        return label;
    }

    private GlowLabel caption(String text, Color color, String element) {
        GlowLabel label = new GlowLabel(text, ui.skin(), "titleWhite");
        label.setColor(color);
        label.setAlignment(Align.topLeft);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        // The width is fixed to the text width, so the caption's right edge matches its text.
        label.setWidth(label.getPrefWidth());
        label.setY(label.getY() + CAPTION_LIFT);
        return label;
    }

    private GlowLabel value(String element) {
        GlowLabel label = new GlowLabel("", ui.skin(), "titleWhite");
        label.setColor(VALUE);
        label.setAlignment(Align.topLeft);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        // The value's width is left to showRewards, which sets it for each layout.
        label.setY(label.getY() + VALUE_LIFT);
        return label;
    }

    @Override
    public void dispose() {
        // The window owns both effects and releases them here.
        banner.dispose();
        spark.dispose();
    }
}
