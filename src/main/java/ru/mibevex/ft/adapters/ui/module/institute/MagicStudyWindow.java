/*
 * Shows the player's silver and one cell per node from the game data, laid out by MagicStudyGrid.
 * The constructor builds the step ladder once and creates the cells. showStats stores the latest
 * player stats and calls refresh. refresh re-reads each node's level from the use case and uses
 * MagicStudyPlan to decide whether the node is open and whether it can be upgraded. A click on a
 * cell's button runs the same refusal check again and either reports the refusal through the alert
 * consumer or asks the use case to level the node up.
 */
package ru.mibevex.ft.adapters.ui.module.institute;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.layout.Formation;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MagicPositionUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.MagicStudyPlan;

/**
 * Окно магического обучения из пакета {@code magicposition}: серебро игрока
 * и сетка узлов с кнопками повышения уровня.
 */
public final class MagicStudyWindow extends PackWindow {

    private static final String PACK = "magicposition";
    private static final String COMMON = "common";
    private static final float CLOSE_X = 724.0f;
    private static final float CLOSE_Y = 36.0f;
    private static final float SILVER_X = 62.0f;
    private static final float SILVER_Y = 110.0f;
    private static final float SILVER_TEXT_DX = 25.0f;
    private static final float SILVER_TEXT_WIDTH = 95.0f;
    private static final float SILVER_TEXT_HEIGHT = 18.0f;
    /**
     * The character limit passed to MoneyText.fit for the silver label; the tooltip carries the
     * exact amount.
     */
    private static final int SILVER_CHARS = 13;
    private static final String NO_SILVER = "Недостаточно серебра";
    private static final String MAX_LEVEL = "Узел уже на последнем уровне";
    private static final String SILVER = "Серебро";
    private static final String PENTAGRAM = "Пентаграмма";

    private final MagicPositionUseCase positions;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    /**
     * Built once in the constructor; refresh, upgrade, needLevel and tooltip all look up steps by
     * level in this list.
     */
    private final List<MagicPositionStep> ladder;
    private final List<MagicStudyCell> cells = new ArrayList<>();
    private final Label silver;
    private final TextTooltip silverTip;

    /**
     * Null until showStats is first called; every reader then treats the hero level and silver as
     * 0.
     */
    private PlayerStats stats;

    public MagicStudyWindow(
            UiSkin ui,
            MagicPositionUseCase positions,
            GameDataRepository gameData,
            Consumer<String> alert,
            Runnable onClose
    ) {
        super(ui, PACK, onClose);
        this.positions = positions;
        this.gameData = gameData;
        this.alert = alert;
        // Adapts the repository's per-level lookup to the Steps interface that
        // MagicStudyPlan.ladder consumes.
        this.ladder = MagicStudyPlan.ladder(new MagicStudyPlan.Steps() {
            @Override public MagicPositionStep step(int level) {
                return gameData.magicPositionStep(level);
            }
        });

        addClose(CLOSE_X, CLOSE_Y);

        Image icon = new Image(ui.image(COMMON, "iconSilver"));
        icon.setTouchable(Touchable.disabled);
        put(icon, SILVER_X, SILVER_Y, icon.getPrefWidth(), icon.getPrefHeight());
        silver = new GlowLabel("0", ui.skin(), "default");
        silver.setAlignment(Align.left);
        silver.setEllipsis(true);
        put(silver, SILVER_X + SILVER_TEXT_DX, SILVER_Y,
                SILVER_TEXT_WIDTH, SILVER_TEXT_HEIGHT);
        silverTip = HudTooltip.text(ui, SILVER);
        silver.addListener(silverTip);

        // The cells must exist before refresh runs, since refresh only iterates the list built
        // here.
        addCells();
        refresh();
    }

    private void addCells() {
        List<MagicPositionNode> nodes = gameData.magicPositionNodes();
        for (int index = 0; index < nodes.size(); index++) {
            MagicPositionNode node = nodes.get(index);
            // Each callback captures its own node, so a click upgrades exactly that cell's node.
            MagicStudyCell cell = new MagicStudyCell(ui, PACK, node, new Runnable() {
                @Override public void run() {
                    upgrade(node);
                }
            });
            // For example, index 4 starts the second row at x 68 and top y 250.
            put(cell, MagicStudyGrid.x(index), MagicStudyGrid.topY(index),
                    cell.getWidth(), cell.getHeight());
            cells.add(cell);
        }
    }

    public void showStats(PlayerStats value) {
        stats = value;
        refresh();
    }

    public void refresh() {
        long wallet = stats == null ? 0 : stats.silver();
        silver.setText(MoneyText.fit(wallet, SILVER_CHARS));
        HudTooltip.setText(silverTip, SILVER + ": " + wallet);

        int hero = stats == null ? 0 : stats.level();
        for (int index = 0; index < cells.size(); index++) {
            MagicStudyCell cell = cells.get(index);
            MagicPositionNode node = cell.node();
            // The level is read from the use case on every refresh rather than kept in the cell.
            int level = positions.level(node.node());
            boolean open = MagicStudyPlan.open(node, hero);
            // A node is ready only when refusal returns NONE; upgrade applies the same check, so
            // the button state and the click result agree for the same stats.
            boolean ready = MagicStudyPlan.refusal(node, level, hero, wallet, ladder)
                    == MagicStudyPlan.Refusal.NONE;
            cell.show(level, open, ready, tooltip(node, level, hero));
        }
    }

    /**
     * Recomputes the level, hero level and wallet at click time instead of relying on the state
     * the button was drawn with.
     */
    private void upgrade(MagicPositionNode node) {
        int level = positions.level(node.node());
        int hero = stats == null ? 0 : stats.level();
        long wallet = stats == null ? 0 : stats.silver();
        MagicStudyPlan.Refusal refusal = MagicStudyPlan.refusal(
                node, level, hero, wallet, ladder);
        if (refusal != MagicStudyPlan.Refusal.NONE) {
            say(refusal, node, level);
            return;
        }
        positions.levelUp(node.node());
    }

    private void say(MagicStudyPlan.Refusal refusal, MagicPositionNode node, int level) {
        // Without an alert consumer, refusals are dropped silently.
        if (alert == null) {
            return;
        }
        switch (refusal) {
            case NO_SILVER -> alert.accept(NO_SILVER);
            case MAX_LEVEL -> alert.accept(MAX_LEVEL);
            case LOCKED -> alert.accept(
                    "Узел откроется на " + node.openLevel() + " уровне");
            case HERO_LEVEL -> alert.accept(needLevel(level));
            case LEVEL_LIMIT -> alert.accept(
                    "Повысьте уровень персонажа и повторите попытку");
            // NONE and any other value produce no message.
            default -> { }
        }
    }

    private String needLevel(int level) {
        // When there is no step for level + 1, the message falls back to the max-level text.
        MagicPositionStep next = MagicStudyPlan.step(ladder, level + 1);
        return next == null
                ? MAX_LEVEL
                : "Следующий уровень узла требует "
                        + next.actorLevel() + " уровня героя";
    }

    /**
     * The name, current level and current gain are always included; the next-level gain and cost
     * are added only when the node is open and a step exists for level + 1.
     */
    private String tooltip(MagicPositionNode node, int level, int hero) {
        String property = propertyOf(node);
        StringBuilder text = new StringBuilder();
        text.append(nameOf(node)).append('\n');
        text.append("Уровень ").append(level).append('\n');
        text.append("Увеличить ").append(property).append(' ')
                .append(MagicStudyPlan.gain(node, MagicStudyPlan.step(ladder, level)));

        if (!MagicStudyPlan.open(node, hero)) {
            return text.toString();
        }
        MagicPositionStep next = MagicStudyPlan.step(ladder, level + 1);
        if (next == null) {
            return text.toString();
        }
        text.append('\n').append("Следующий уровень: ").append(level + 1);
        text.append('\n').append("Увеличить ").append(property).append(' ')
                .append(MagicStudyPlan.gain(node, next));
        text.append('\n').append("Требуются ").append(next.cost())
                .append(" серебра для перехода на следующий уровень");
        return text.toString();
    }

    // Позиция -1 обозначает пентаграмму.
    private String propertyOf(MagicPositionNode node) {
        // The pentagram uses the stat name of position 1.
        return Formation.statOf(node.position() == -1 ? 1 : node.position());
    }

    private String nameOf(MagicPositionNode node) {
        // Other positions take their name from the formation's element for that position.
        return node.position() == -1 ? PENTAGRAM : Formation.elementOf(node.position());
    }
}
