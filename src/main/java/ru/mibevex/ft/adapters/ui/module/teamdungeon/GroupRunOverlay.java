package ru.mibevex.ft.adapters.ui.module.teamdungeon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.service.GroupRunPlan;

/**
 * Двухстолбцовый оверлей группового рейда: слева наша команда (роли), справа их команда (враги).
 * В каждом столбце до {@link #CELLS} ячеек с шагом {@value #STEP}; блок ячеек центрируется по
 * высоте оверлея. {@link #show} только заполняет ячейки (портрет, имя, состояние), без анимации.
 */
public final class GroupRunOverlay extends Group implements Disposable {
    /** Размер оверлея. */
    private static final float FRAME_WIDTH = 1250f;
    private static final float FRAME_HEIGHT = 650f;

    /** X правого столбца. */
    private static final float RIGHT_X = FRAME_WIDTH - 60f;

    /** Число ячеек в команде. */
    private static final int CELLS = 6;
    /** Высота ячейки. */
    private static final float CELL_HEIGHT = 83f;
    /** Шаг ячеек столбца. */
    private static final float STEP = 85f;
    /** Кадр портрета. */
    private static final float FRAME = 64f;
    /** Иконка по центру кадра. */
    private static final float ICON_SIZE = 50f;
    private static final float ICON_INSET = (FRAME - ICON_SIZE) / 2f;
    private static final float NAME_Y = 63f;
    /** Ширина подписей = ширина ячейки. */
    private static final float TEXT_WIDTH = 63f;
    private static final float TEXT_HEIGHT = 20f;
    private static final float STATE_Y = 43f;
    private static final int TEXT_LINES = 2;
    /** Подписи состояния бойца. */
    private static final String FIGHTING = "В бою";
    private static final String WAITING = "В очереди";
    private static final String DEAD = "Смерть";

    private static final Color ALIVE = Color.WHITE;
    private static final Color BUSY = new Color(1f, 0f, 0f, 1f);
    private final Cell[] ourCells = new Cell[CELLS];
    private final Cell[] theirCells = new Cell[CELLS];
    private final Group ourColumn = new Group();
    private final Group theirColumn = new Group();
    private final UiSkin skin;
    private final GameDataRepository gameData;
    /** Общий серый шейдер портретов (см. {@link GrayImage}); оверлей им владеет и диспозит. */
    private final ShaderProgram gray;

    public GroupRunOverlay(UiSkin ui, GameDataRepository gameData) {
        this.skin = ui;
        this.gameData = gameData;
        // One shader is loaded here and shared by all twelve cells; only dispose() releases it, so
        // cells must not dispose it.
        this.gray = GrayImage.loadShader();
        setSize(FRAME_WIDTH, FRAME_HEIGHT);
        // сам оверлей касания не принимает, только дочерние актёры
        setTouchable(Touchable.childrenOnly);
        ourColumn.setTouchable(Touchable.childrenOnly);
        theirColumn.setTouchable(Touchable.childrenOnly);
        addActor(ourColumn);
        addActor(theirColumn);
        for (int i = 0; i < CELLS; i++) {
            ourCells[i] = new Cell(ui, gray);
            ourColumn.addActor(ourCells[i]);
            theirCells[i] = new Cell(ui, gray);
            theirColumn.addActor(theirCells[i]);
        }
        ourColumn.setX(0f);
        // The left column sits at x 0 and the right one at RIGHT_X, which is 1250 - 60 = 1190.
        // Each cell is TEXT_WIDTH wide.
        theirColumn.setX(RIGHT_X);
    }

    /** Заполняет обе команды (портреты/имена/состояния). @param plan план группы; null игнорируется. */
    public void show(GroupRunPlan plan) {
        if (plan == null) {
            return;
        }
        fill(ourCells, ourColumn, plan.ourFighters());
        fill(theirCells, theirColumn, plan.theirFighters());
    }

    private void fill(Cell[] cells, Group column, List<GroupRunPlan.Fighter> fighters) {
        // At most CELLS fighters are shown; any extra fighters in the list are dropped.
        int shown = Math.min(cells.length, fighters.size());
        for (int i = 0; i < cells.length; i++) {
            if (i < shown) {
                cells[i].show(fighters.get(i), icon(fighters.get(i)));
                // Cells stack downward from the top of the centred block. With six fighters, top
                // is 579, so cell 0 lands at y 496 and cell 5 at y 71.
                float localY = top(shown) - i * STEP - CELL_HEIGHT;
                cells[i].setY(localY);
            } else {
                // Unused cells are only hidden and keep their old content. Cell.show makes a cell
                // visible again when it is reused.
                cells[i].setVisible(false);
            }
        }
        // The column stays at the overlay's bottom, because vertical centring comes entirely from
        // the cell y values.
        column.setY(0f);
    }

    /** Верхняя граница блока из {@code shown} ячеек, центрированного по высоте оверлея. */
    private float top(int shown) {
        // For six cells the block is 5 * 85 + 83 = 508, so the margin is (650 - 508) >> 1 = 71 and
        // top is 579. For one cell the block is 83, the margin 283 and top 367.
        float block = (shown - 1) * STEP + CELL_HEIGHT;
        // отступ сверху округляется вниз до целого
        return FRAME_HEIGHT - ((int) (FRAME_HEIGHT - block) >> 1);
    }

    /** Иконка ячейки: портрет роли или врага; null, если нет бойца или его конфигурации. */
    private Drawable icon(GroupRunPlan.Fighter fighter) {
        BattleFighter face = fighter.face();
        if (face == null) {
            return null;
        }
        if (fighter.role()) {
            // Both roles and enemies are looked up by the fighter's mageId. An enemy's icon value
            // is turned into a string key.
            RoleConfig role = gameData.role(face.mageId());
            return role == null ? null : skin.icon("role", role.icon());
        }
        EnemyInfo enemy = gameData.enemy(face.mageId());
        return enemy == null ? null : skin.icon("enemy", String.valueOf(enemy.icon()));
    }

    @Override
    public void dispose() {
        // The shader is released once here. Cells only hold a reference to it.
        if (gray != null) {
            gray.dispose();
        }
    }

    /** Ячейка команды: кадр портрета, портрет (серый у погибших), строка состояния и имя. */
    private final class Cell extends Group {
        private final GrayImage portrait;
        private final Label state;
        private final Label name;

        Cell(UiSkin ui, ShaderProgram gray) {
            setSize(TEXT_WIDTH, CELL_HEIGHT);
            // Every cell and its children ignore touches. Combined with childrenOnly on the
            // overlay and columns, nothing in the overlay takes input.
            setTouchable(Touchable.disabled);
            Image bg = new Image(ui.image("common", "rolebg"));
            bg.setBounds(0f, CELL_HEIGHT - FRAME, FRAME, FRAME);
            bg.setTouchable(Touchable.disabled);
            addActor(bg);
            portrait = new GrayImage(null, gray);
            portrait.setScaling(Scaling.fit);
            // The 50px icon is inset by (64 - 50) / 2 = 7 on each side, so it sits centred in the
            // frame at the top of the cell.
            portrait.setBounds(ICON_INSET, CELL_HEIGHT - FRAME + ICON_INSET, ICON_SIZE, ICON_SIZE);
            portrait.setTouchable(Touchable.disabled);
            addActor(portrait);
            state = caption(ui, STATE_Y);
            name = caption(ui, NAME_Y);
        }

        /**
         * Подпись с переносом высотой в {@link #TEXT_LINES} строк; {@code y} — отступ от верха ячейки.
         */
        private Label caption(UiSkin ui, float y) {
            Label label = new GlowLabel("", ui.skin(), "default");
            label.setWrap(true);
            label.setAlignment(Align.top, Align.center);
            label.setTouchable(Touchable.disabled);
            // The box's top edge sits y below the cell top, and it is two lines (40px) tall. The
            // state box spans 0..40 and the name box spans -20..20. Top alignment makes the text
            // start at the box top.
            label.setBounds(0f, Math.round(CELL_HEIGHT - y - TEXT_HEIGHT * TEXT_LINES), TEXT_WIDTH,
                    TEXT_HEIGHT * TEXT_LINES);
            addActor(label);
            return label;
        }

        void show(GroupRunPlan.Fighter fighter, Drawable icon) {
            setVisible(true);
            portrait.setDrawable(icon);
            // Hiding the portrait when there is no icon prevents an empty image from being drawn.
            portrait.setVisible(icon != null);
            BattleFighter face = fighter.face();
            name.setText(face == null ? "" : face.name());
            // состояние: 2 — погиб, 1 — в бою, иначе ждёт очереди
            boolean dead = fighter.state() == 2;
            portrait.setGray(dead);
            if (dead) {
                state.setText(DEAD);
                // Death and being in battle share the red colour; only waiting is drawn in white.
                state.setColor(BUSY);
            } else if (fighter.state() == 1) {
                state.setText(FIGHTING);
                state.setColor(BUSY);
            } else {
                state.setText(WAITING);
                state.setColor(ALIVE);
            }
        }
    }
}
