/*
 * Builds the party formation window: a roster of partners on the left, five formation cells on a
 * pentagram, per-position plaques and attribute bars, and a panel about the selected partner.
 * Partners are dragged from roster rows or occupied cells onto the window, and the drop is passed
 * to PartyUseCase.setPosition. After a drop or a selection, show(party.partners()) rebuilds the
 * roster, the cells, the bars and the selected panel from the current list. Glow effects, plaques
 * and totals are refreshed separately through showFame, showMagicPositions and showStats, which
 * cache fame id, node levels and battle rating in fields.
 */
package ru.mibevex.ft.adapters.ui.module.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.effect.EffectLoop;
import ru.mibevex.ft.adapters.ui.module.party.PartnerAttributes;
import ru.mibevex.ft.adapters.ui.module.party.PartnerCell;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * Окно расстановки отряда: пентаграмма, пять мест формации, столбики характеристик,
 * анкета выбранного партнёра и список отряда.
 */
public final class LayoutWindow extends PackWindow {
    public static final String PACK = "layout";

    /**
     * Bounds of the scrolling roster, in the same coordinates that put() receives for every other
     * actor.
     */
    private static final float ROSTER_X = 52f;
    private static final float ROSTER_Y = 126f;
    private static final float ROSTER_WIDTH = 205f;
    private static final float ROSTER_HEIGHT = 326f;
    private static final float CLOSE_X = 887f;
    private static final float CLOSE_Y = 38f;
    /**
     * Disc position. Its sprite offsets and size are multiplied by DISC_SCALE, while the pentagram
     * sprite is placed unscaled.
     */
    private static final float DISC_X = 318.85f;
    private static final float DISC_Y = 168.25f;
    private static final float DISC_SCALE = 0.71998596f;
    private static final float PENTAGRAM_X = 304.65f;
    private static final float PENTAGRAM_Y = 110.7f;
    private static final float PORTRAIT_X = 283f;
    private static final float PORTRAIT_Y = 377f;
    /**
     * Side length used for both the selected partner's portrait and the drag preview image.
     */
    private static final float PORTRAIT = 50f;
    /** Позиции пяти мест формации. */
    private static final float[][] CELLS = {
            {613f, 162f}, {525f, 105f}, {508f, 240f}, {347f, 115f}, {324f, 211f}
    };
    /** Опоры эффекта столбика для мест формации. */
    private static final float[] COLUMN_EFFECT_X = {462f, 727f, 641f, 815f, 549f};
    private static final float COLUMN_EFFECT_Y = 376f;
    private static final float CELL_EFFECT_X = -7f;
    /**
     * Effect ids passed to gameData.effect for the cell glow loop and the column glow loop.
     */
    private static final int CELL_EFFECT = 100;
    private static final int COLUMN_EFFECT = 101;
    /** Смещения и размеры подписей на табличках мест. */
    private static final float PLAQUE_LEVEL_X = 16f;
    private static final float PLAQUE_LEVEL_Y = 2f;
    private static final float PLAQUE_LEVEL_WIDTH = 55f;
    private static final float PLAQUE_BONUS_X = -10f;
    private static final float PLAQUE_BONUS_Y = 20.25f;
    private static final float PLAQUE_BONUS_WIDTH = 106.95f;
    private static final float PLAQUE_LINE = 18.5f;

    /**
     * Full bar width in pixels, reached when a bar's share is 1.
     */
    private static final float BAR_WIDTH = 118f;

    private final PartyUseCase party;
    private final GameDataRepository gameData;
    private final EffectLoop cellGlow;
    private final EffectLoop columnGlow;
    private final Table roster = new Table();
    /**
     * Arrays sized by Formation.POSITIONS are indexed by position order. bars and barValues use
     * Formation.BAR_ORDER order instead, so their indices are mapped through indexInBars.
     */
    private final LayoutCell[] cells = new LayoutCell[Formation.POSITIONS.length];
    private final Image[] bars = new Image[Formation.BAR_ORDER.length];
    private final Label[] barValues = new Label[Formation.BAR_ORDER.length];
    private final Label[] bonusLabels = new Label[Formation.POSITIONS.length];
    private final Label[] totalLabels = new Label[Formation.POSITIONS.length];
    private final Label[] plaqueLevels = new Label[Formation.POSITIONS.length];
    private final Label[] plaqueBonuses = new Label[Formation.POSITIONS.length];
    private final Group portrait = new Group();
    private final Label nameLabel;
    private final Label jobLabel;
    private final Label fightLabel;
    private final Label adviceLabel;
    private final Label totalFightLabel;
    private final Label canFightLabel;

    /**
     * Node levels from showMagicPositions. The field is never null: a null argument is replaced by
     * an empty map.
     */
    private Map<Integer, Integer> nodeLevels = Collections.emptyMap();
    /**
     * Last battle rating and fame id. showStats and showFame compare against these and skip
     * redrawing when nothing changed.
     */
    private long battleRating;
    private int fameId;
    private float rowWidth;
    /**
     * Cell currently highlighted during a drag, or null. Only highlight and clearHighlight change
     * it.
     */
    private LayoutCell hovered;

    public LayoutWindow(UiSkin ui,
                        PartyUseCase party,
                        GameDataRepository gameData,
                        DragAndDrop drag,
                        Runnable onClose) {
        // The order of the steps decides the scene2d draw order, because later children draw on
        // top. For example, cellGlow is added before the cells, so it renders beneath them. The
        // label arrays filled here must exist before showPlaques and show run at the end.
        super(ui, PACK, onClose);
        this.party = party;
        this.gameData = gameData;
        addClose(CLOSE_X, CLOSE_Y);
        addPentagram(ui);
        addRoster(ui, drag);
        // The anchor arrays read getHeight(), so they depend on the window height already being
        // set once the superclass constructor returns.
        cellGlow = addGlow(CELL_EFFECT, cellEffectAnchorsX(), cellEffectAnchorsY());
        addCells(ui, drag);
        addPlaques(ui);
        addBars(ui);
        portrait.setTouchable(Touchable.disabled);
        put(portrait, PORTRAIT_X, PORTRAIT_Y, PORTRAIT, PORTRAIT);
        for (int index = 0; index < Formation.POSITIONS.length; index++) {
            int position = Formation.POSITIONS[index];
            bonusLabels[index] = glow("add" + position + "Txt", Align.center);
            Label total = glow("addT" + position + "Txt", Align.center);
            total.setAlignment(Align.center | Align.top);
            totalLabels[index] = total;
        }
        // The static X array is cloned, so the EffectLoop cannot share or change the class
        // constant.
        columnGlow = addGlow(COLUMN_EFFECT, COLUMN_EFFECT_X.clone(), columnEffectAnchorsY());
        nameLabel = glow("nameTxt", Align.center);
        jobLabel = glow("jobTxt", Align.center);
        fightLabel = glow("fightNumTxt", Align.center);
        adviceLabel = glow("descTxt", Align.center);
        totalFightLabel = glow("totalFightTxt", Align.left);
        canFightLabel = glow("canFightPatTxt", Align.right);
        addTarget(drag);
        showPlaques();
        // Fills every display once from the partners the use case currently holds.
        show(party.partners());
    }

    private void addPentagram(UiSkin ui) {
        UiLayout.Sprite disc = layout.sprite("disc");
        // Offsets and size are scaled together, so an offsetX of 10 puts the disc at 318.85 + 10 ×
        // 0.72 ≈ 326.05.
        Image slots = new Image(ui.image(PACK, "disc"));
        slots.setTouchable(Touchable.disabled);
        put(slots,
                DISC_X + disc.offsetX() * DISC_SCALE,
                DISC_Y + disc.offsetY() * DISC_SCALE,
                disc.width() * DISC_SCALE,
                disc.height() * DISC_SCALE);
        UiLayout.Sprite pentagram = layout.sprite("pentagram");
        Image lines = new Image(ui.image(PACK, "pentagram-0"));
        lines.setTouchable(Touchable.disabled);
        put(lines, PENTAGRAM_X + pentagram.offsetX(), PENTAGRAM_Y + pentagram.offsetY(),
                pentagram.width(), pentagram.height());
        Image pedestals = new Image(ui.image(PACK, "pedestals"));
        pedestals.setTouchable(Touchable.disabled);
        place(pedestals, "pedestals");
    }

    private void addRoster(UiSkin ui, DragAndDrop drag) {
        ScrollPane scroll = new ScrollPane(roster, ui.skin(), "bare");
        scroll.setFadeScrollBars(false);
        scroll.setOverscroll(false, false);
        scroll.setScrollingDisabled(true, false);
        scroll.setFlickScroll(false);
        roster.top().left();
        // Row width leaves room for the vertical scroll bar. With a 15 px bar, rows are 205 − 15 =
        // 190 px wide. The max keeps the value from going negative.
        rowWidth = Math.max(ROSTER_WIDTH - ui.scrollBarWidth("bare"), 0f);
        put(scroll, ROSTER_X, ROSTER_Y, ROSTER_WIDTH, ROSTER_HEIGHT);
        // Dragging starts on the whole roster table, so partnerAt finds the row under the pointer.
        // Returning null cancels the drag for empty space, partners already in the formation, and
        // partners that party.miningGuard reports for their role id.
        drag.addSource(new DragAndDrop.Source(roster) {
            @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                Partner partner = partnerAt(x, y);
                if (partner == null || partner.inFormation() || party.miningGuard(partner.roleId())) {
                    return null;
                }
                return payload(partner);
            }

            @Override public void dragStop(InputEvent event, float x, float y, int pointer,
                                           DragAndDrop.Payload payload, DragAndDrop.Target target) {
                // Any highlight left from hovering over cells is removed when the drag ends,
                // whether or not it was dropped.
                clearHighlight();
            }
        });
    }

    private EffectLoop addGlow(int effect, float[] anchorsX, float[] anchorsY) {
        // Each loop gets one anchor per position index. showAdvised later passes a mask with the
        // same indexing to choose which anchors glow.
        EffectLoop loop = new EffectLoop(gameData.effect(effect), anchorsX, anchorsY);
        loop.setPosition(0f, 0f);
        addActor(loop);
        return loop;
    }

    private float[] cellEffectAnchorsX() {
        float[] anchors = new float[Formation.POSITIONS.length];
        for (int index = 0; index < anchors.length; index++) {
            // Cell 0 at x 613 gets its glow anchor at 613 − 7 = 606.
            anchors[index] = CELLS[index][0] + CELL_EFFECT_X;
        }
        return anchors;
    }

    private float[] cellEffectAnchorsY() {
        float[] anchors = new float[Formation.POSITIONS.length];
        for (int index = 0; index < anchors.length; index++) {
            // Flips the cell's Y against the window height. For a window height H, cell 0 at y 162
            // gives an anchor at H − 162.
            anchors[index] = getHeight() - CELLS[index][1];
        }
        return anchors;
    }

    private float[] columnEffectAnchorsY() {
        float[] anchors = new float[Formation.POSITIONS.length];
        for (int index = 0; index < anchors.length; index++) {
            // All five column anchors share a single height, H − 376. Only their X values differ.
            anchors[index] = getHeight() - COLUMN_EFFECT_Y;
        }
        return anchors;
    }

    private void addCells(UiSkin ui, DragAndDrop drag) {
        for (int index = 0; index < Formation.POSITIONS.length; index++) {
            LayoutCell cell = new LayoutCell(ui, Formation.POSITIONS[index]);
            // Cells are 60 × 60 at the CELLS coordinates. cellAt tests hits against these same
            // bounds.
            put(cell, CELLS[index][0], CELLS[index][1], 60f, 60f);
            cells[index] = cell;
            cell.addListener(new InputListener() {
                @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Тап по занятой ячейке выбирает её партнёра, как строка в отряде.
                    if (pointer != 0 || button == 0) {
                        if (cell.occupant() != null) {
                            select(cell.occupant().roleId());
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Занятую ячейку можно перетащить: её партнёр уходит в payload.
            drag.addSource(new DragAndDrop.Source(cell) {
                @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                    Partner partner = cell.occupant();
                    if (partner == null) {
                        return null;
                    }
                    // Marks the cell as being dragged until dragStop clears the flag, whether the
                    // drop lands or not.
                    cell.setDragging(true);
                    return payload(partner);
                }

                @Override public void dragStop(InputEvent event, float x, float y, int pointer,
                                               DragAndDrop.Payload payload, DragAndDrop.Target target) {
                    cell.setDragging(false);
                    clearHighlight();
                }
            });
        }
    }

    /** Таблички мест: уровень сверху, бонус строкой ниже. */
    private void addPlaques(UiSkin ui) {
        for (int index = 0; index < Formation.POSITIONS.length; index++) {
            int position = Formation.POSITIONS[index];
            String host = "p" + position + "Mc";
            Image plaque = new Image(ui.image(PACK, "plaque"));
            plaque.setTouchable(Touchable.disabled);
            place(plaque, host);
            float left = layout.x(host);
            // Converts the layout's Y for the plaque into the window's Y by measuring down from
            // the top edge. For example, a window 500 high with a host at y 100 and height 40
            // gives top = 360.
            float top = getHeight() - layout.y(host) - layout.height(host);
            // The level label sits 2 px above the plaque's computed top, and the wider bonus label
            // sits 20.25 px above it. Both are one line of 18.5 px.
            plaqueLevels[index] = glowAt(left + PLAQUE_LEVEL_X, top + PLAQUE_LEVEL_Y,
                    PLAQUE_LEVEL_WIDTH, PLAQUE_LINE, Align.center);
            plaqueBonuses[index] = glowAt(left + PLAQUE_BONUS_X, top + PLAQUE_BONUS_Y,
                    PLAQUE_BONUS_WIDTH, PLAQUE_LINE, Align.center);
        }
    }

    private void showPlaques() {
        for (int index = 0; index < Formation.POSITIONS.length; index++) {
            int position = Formation.POSITIONS[index];
            // Level and bonus come from nodeLevels, so this must run again whenever
            // showMagicPositions replaces that map.
            plaqueLevels[index].setText("Ур. " + positionLevel(position));
            plaqueBonuses[index].setText(Formation.statOf(position) + ": " + positionBonus(position));
            // The same bonus is shown twice: as "stat: n" on the plaque and as "stat +n" in the
            // position's add label.
            bonusLabels[index].setText(Formation.statOf(position) + " +" + positionBonus(position));
        }
    }

    private void addBars(UiSkin ui) {
        for (int index = 0; index < Formation.BAR_ORDER.length; index++) {
            // Bar image names and layout instance names use the position number from BAR_ORDER,
            // not the loop index.
            int position = Formation.BAR_ORDER[index];
            Image bar = new Image(ui.image(PACK, "bar" + position));
            bar.setTouchable(Touchable.disabled);
            place(bar, "bar" + position);
            bars[index] = bar;
            barValues[index] = glow("barTxt" + position, Align.center);
        }
    }

    private void addTarget(DragAndDrop drag) {
        // The target is the whole window, so drag always accepts. The highlight follows whichever
        // cell is under the pointer, or none.
        drag.addTarget(new DragAndDrop.Target(this) {
            @Override public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                          float x, float y, int pointer) {
                highlight(cellAt(x, y));
                return true;
            }

            @Override public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                clearHighlight();
            }

            @Override public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                       float x, float y, int pointer) {
                Cargo cargo = (Cargo) payload.getObject();
                LayoutCell cell = cellAt(x, y);
                // A drop outside every cell passes −1 as the target position. Formation.dropTarget
                // decides the result from that and the partner's original position, and
                // Integer.MIN_VALUE is treated as "change nothing".
                int target = Formation.dropTarget(cell == null ? -1 : cell.position(), cargo.position);
                clearHighlight();
                if (target != Integer.MIN_VALUE) {
                    // The window does not redraw here. The new layout appears only when show is
                    // called again.
                    party.setPosition(cargo.roleId, target);
                }
            }
        });
    }

    private void select(int roleId) {
        // Selecting changes the use case state first, so the later show reads the new selection
        // through party.selected().
        party.select(roleId);
        show(party.partners());
    }

    public void show(List<Partner> partners) {
        // The selection is read once, so the roster and the detail panel both render the same
        // partner.
        Partner selected = party.selected();
        buildRoster(partners, selected);
        fillCells(partners);
        showBars(partners);
        showSelected(selected);
        showTotals();
    }

    /** Слава влияет на лимит боя и не пересоздаёт список отряда. */
    public void showFame(int fameId) {
        // Redraws only on a new fame id, because fame changes the fight limit and the self
        // partner's rank color.
        if (this.fameId == fameId) {
            return;
        }
        this.fameId = fameId;
        showTotals();
        showSelected(party.selected());
    }

    /** Уровни узлов магических позиций; без данных уровни считаются нулевыми. */
    public void showMagicPositions(Map<Integer, Integer> startedTiers) {
        // Plaques and the selected partner's totals both depend on position bonuses, so both are
        // refreshed.
        nodeLevels = startedTiers == null ? Collections.emptyMap() : startedTiers;
        showPlaques();
        showSelected(party.selected());
    }

    /** Обновляет боевую мощь только при её изменении. */
    public void showStats(PlayerStats stats) {
        // A null stats object or an unchanged rating causes no redraw.
        if (stats == null || battleRating == stats.battleRating()) {
            return;
        }
        battleRating = stats.battleRating();
        showTotals();
    }

    private void buildRoster(List<Partner> partners, Partner selected) {
        // Rows are rebuilt from scratch each time. Old PartnerCell rows are dropped together with
        // their select callbacks.
        roster.clearChildren();
        if (partners == null || partners.isEmpty()) {
            roster.add(new Label("Отряд ещё не пришёл", ui.skin(), "gray")).left().pad(4f);
            return;
        }
        for (Partner partner : partners) {
            // A final copy is kept for the anonymous Runnable, which selects that row's role id
            // when invoked.
            final Partner row = partner;
            boolean current = selected != null && selected.roleId() == partner.roleId();
            PartnerCell cell = new PartnerCell(ui, partner, current, rowWidth,
                    jobName(partner), partner.inFormation(),
                    party.miningGuard(partner.roleId()),
                    new Runnable() {
                        @Override public void run() {
                            select(row.roleId());
                        }
                    });
            // Rows have a fixed height of 64 and the width computed in addRoster.
            roster.add(cell).size(rowWidth, 64f).row();
        }
    }

    private void fillCells(List<Partner> partners) {
        for (LayoutCell cell : cells) {
            // Every cell is cleared first, so a position that was vacated shows empty even though
            // no partner maps to it.
            cell.show(null, "");
        }
        if (partners == null) {
            return;
        }
        for (Partner partner : partners) {
            // Partners whose position has no index in Formation.POSITIONS, such as those on the
            // bench, fill no cell.
            int index = Formation.indexOf(partner.position());
            if (index >= 0) {
                cells[index].show(partner, jobName(partner));
            }
        }
    }

    private void showBars(List<Partner> partners) {
        long[] totals = new long[Formation.BAR_ORDER.length];
        if (partners != null) {
            for (Partner partner : partners) {
                int index = indexInBars(partner.position());
                if (index >= 0) {
                    // Each bar sums, across the partners standing at its position, the attribute
                    // linked to that position.
                    totals[index] += PartnerAttributes.at(partner.attributes(),
                            Formation.attributeOf(partner.position()));
                }
            }
        }
        float[] shares = Formation.shares(totals);
        for (int index = 0; index < bars.length; index++) {
            // Shares are scaled to the 118 px bar and rounded. A share of 0.25 gives 29.5, which
            // rounds to 30 px.
            bars[index].setWidth(Math.round(shares[index] * BAR_WIDTH));
            barValues[index].setText(String.valueOf(totals[index]));
        }
    }

    private void showSelected(Partner partner) {
        portrait.clearChildren();
        // With no selection, texts and totals are blanked, and an empty array turns off every
        // glow.
        if (partner == null) {
            nameLabel.setText("");
            jobLabel.setText("");
            fightLabel.setText("");
            adviceLabel.setText("");
            for (Label total : totalLabels) {
                total.setText("");
            }
            showAdvised(new int[0]);
            return;
        }
        Drawable icon = ui.icon("role", partner.icon());
        if (icon != null) {
            Image portraitImage = new Image(icon);
            portraitImage.setScaling(Scaling.fit);
            portraitImage.setBounds(0f, 0f, PORTRAIT, PORTRAIT);
            portraitImage.setTouchable(Touchable.disabled);
            portrait.addActor(portraitImage);
        }
        // The player's own partner takes its rank from the current fame step. Other partners use
        // their config rank, or 0 when they have no config.
        int rank = partner.self() ? fameRank() : partner.config() == null ? 0 : partner.config().rank();
        nameLabel.setText(PartnerPlaque.displayName(partner) + " Ур. " + partner.level());
        nameLabel.setColor(PartnerPlaque.rankColor(rank));
        jobLabel.setText(jobName(partner));
        fightLabel.setText("БР " + partner.fight());
        int[] advised = advisedPositions(partner);
        adviceLabel.setText(advice(advised));
        showAdvised(advised);
        for (int index = 0; index < Formation.POSITIONS.length; index++) {
            int position = Formation.POSITIONS[index];
            int base = PartnerAttributes.at(partner.attributes(), Formation.attributeOf(position));
            // The partner's own position adds no bonus. With base 40 and bonus 10, that position
            // shows "Всего: 40" and the others show 50.
            int bonus = partner.position() == position ? 0 : positionBonus(position);
            totalLabels[index].setText("Всего: " + (base + bonus));
        }
    }

    private void showTotals() {
        totalFightLabel.setText(String.valueOf(battleRating));
        canFightLabel.setText("Текущий партнер в бою " + fightLimit());
    }

    private FameStep fameStep() {
        // Linear search by fameId. A null list or no matching id yields null, and then both rank
        // and fight limit fall back to 0.
        List<FameStep> steps = gameData.fameSteps();
        if (steps == null) {
            return null;
        }
        for (FameStep step : steps) {
            if (step.id() == fameId) {
                return step;
            }
        }
        return null;
    }

    private int fameRank() {
        FameStep step = fameStep();
        return step == null ? 0 : step.rank();
    }

    private int fightLimit() {
        FameStep step = fameStep();
        return step == null ? 0 : step.fightNum();
    }

    private int positionLevel(int position) {
        return Formation.magicLevel(gameData, nodeLevels, position);
    }

    private int positionBonus(int position) {
        return Formation.magicBonus(gameData, nodeLevels, position);
    }

    private int[] advisedPositions(Partner partner) {
        JobRates rates = gameData.jobRates(partner.job());
        // An unknown job yields no advised positions, which means empty advice text and no glow.
        return rates == null ? new int[0] : rates.positions();
    }

    private String advice(int[] positions) {
        if (positions.length == 0) {
            return "";
        }
        // Joins the element names of the advised positions with ", " after the prefix. Two
        // positions give "Рекомендуется: A, B".
        StringBuilder text = new StringBuilder("Рекомендуется: ");
        for (int index = 0; index < positions.length; index++) {
            if (index > 0) {
                text.append(", ");
            }
            text.append(Formation.elementOf(positions[index]));
        }
        return text.toString();
    }

    private void showAdvised(int[] positions) {
        // The mask is indexed like Formation.POSITIONS, matching the anchor order of both effect
        // loops, so the same cells and columns light up together.
        boolean[] mask = new boolean[Formation.POSITIONS.length];
        for (int index = 0; index < mask.length; index++) {
            mask[index] = contains(positions, Formation.POSITIONS[index]);
        }
        cellGlow.show(mask);
        columnGlow.show(mask);
    }

    private static boolean contains(int[] positions, int position) {
        for (int value : positions) {
            if (value == position) {
                return true;
            }
        }
        return false;
    }

    private String jobName(Partner partner) {
        JobRates rates = gameData.jobRates(partner.job());
        // An unknown job shows as an empty name in rows, cells and the detail panel.
        return rates == null ? "" : rates.name();
    }

    /** Первая строка списка отряда с партнёром вне формации. */
    public Actor guideBenchRow() {
        // Only PartnerCell rows are considered, so the placeholder label for an empty roster is
        // skipped. The result is null when every partner is in the formation.
        for (int index = 0; index < roster.getChildren().size; index++) {
            Actor child = roster.getChild(index);
            if (child instanceof PartnerCell && !((PartnerCell) child).partner().inFormation()) {
                return child;
            }
        }
        return null;
    }

    /** Сначала ячейка нужной позиции, если она пуста, затем любая пустая ячейка. */
    public Actor guideFreeCell(int position) {
        // If the requested position's cell is taken, the first empty cell in POSITIONS order is
        // returned instead. The result is null when all five cells are occupied.
        int index = Formation.indexOf(position);
        if (index >= 0 && cells[index].isEmpty()) {
            return cells[index];
        }
        for (LayoutCell cell : cells) {
            if (cell.isEmpty()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Maps a position to its slot in BAR_ORDER, whose order can differ from POSITIONS. Returns −1
     * for a position with no bar.
     */
    private static int indexInBars(int position) {
        for (int index = 0; index < Formation.BAR_ORDER.length; index++) {
            if (Formation.BAR_ORDER[index] == position) {
                return index;
            }
        }
        return -1;
    }

    private Partner partnerAt(float x, float y) {
        // The hit may land on a child of a row, such as a label or an image. The loop walks up the
        // parents to the PartnerCell that owns it.
        Actor actor = roster.hit(x, y, true);
        while (actor != null && !(actor instanceof PartnerCell)) {
            actor = actor.getParent();
        }
        return actor == null ? null : ((PartnerCell) actor).partner();
    }

    private LayoutCell cellAt(float x, float y) {
        for (LayoutCell cell : cells) {
            // x and y are compared in the same coordinate space as the cells' own positions.
            // Bounds are half-open, and the first matching cell in array order wins.
            float localX = x - cell.getX();
            float localY = y - cell.getY();
            if (localX >= 0f && localX < cell.getWidth() && localY >= 0f && localY < cell.getHeight()) {
                return cell;
            }
        }
        return null;
    }

    private void highlight(LayoutCell cell) {
        // Does nothing when the cell under the pointer has not changed, so drag events arriving
        // inside one cell do not toggle the highlight.
        if (hovered == cell) {
            return;
        }
        clearHighlight();
        hovered = cell;
        if (cell != null) {
            cell.setHighlighted(true);
        }
    }

    private void clearHighlight() {
        // Safe to call repeatedly, because it acts only while a cell is highlighted.
        if (hovered != null) {
            hovered.setHighlighted(false);
            hovered = null;
        }
    }

    private DragAndDrop.Payload payload(Partner partner) {
        DragAndDrop.Payload payload = new DragAndDrop.Payload();
        // Cargo records the partner's position at drag start. The drop reads it to let
        // Formation.dropTarget tell a move from the bench apart from a move between cells.
        payload.setObject(new Cargo(partner.roleId(), partner.position()));
        Drawable icon = ui.icon("role", partner.icon());
        // Without an icon, the payload carries no drag actor, so nothing follows the pointer.
        if (icon != null) {
            Image preview = new Image(icon);
            preview.setScaling(Scaling.fit);
            preview.setSize(PORTRAIT, PORTRAIT);
            payload.setDragActor(preview);
        }
        return payload;
    }

    private Label glow(String instanceName, int horizontalAlign) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(horizontalAlign);
        // Labels ignore touches so they never block hits on cells or roster rows beneath them.
        label.setTouchable(Touchable.disabled);
        // place positions the label by its layout instance name. glowAt uses explicit coordinates
        // for labels that have no layout entry.
        place(label, instanceName);
        return label;
    }

    private Label glowAt(float flashX, float flashY, float width, float height, int horizontalAlign) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(horizontalAlign);
        label.setTouchable(Touchable.disabled);
        put(label, flashX, flashY, width, height);
        return label;
    }

    /**
     * Immutable role id and start position carried by a drag payload from its source to the drop
     * target.
     */
    private static final class Cargo {
        final int roleId;
        final int position;

        Cargo(int roleId, int position) {
            this.roleId = roleId;
            this.position = position;
        }
    }
}
