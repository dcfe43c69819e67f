/*
 * A hover tooltip for a battle participant that shows either a fighter (name, HP percent bar, rage
 * bar, three small skill cells and one big cell) or a manacat car (name, charge bar and only the
 * big magic cell, in a panel one row shorter). The constructor builds all labels and icon images
 * once. show() switches the mode, refills names and icons, resizes and re-lays out. act() calls
 * refresh() every frame so the texts follow the live actor. Layout constants are offsets from the
 * top of a top-down mockup, turned into Y positions by up(), which depends on getPrefHeight() and
 * so on carMode; place() therefore has to run after each mode change.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.ManacatRules;

/**
 * Реальный общий tooltip участника боя.
 */
final class FighterTooltipView extends WidgetGroup {
    private static final float WIDTH = 166;
    private static final float HEIGHT = 130;
    private static final float LABEL_X = 5;
    private static final float NAME_TOP = 5;
    private static final float HP_LABEL_TOP = 29;
    private static final float RAGE_LABEL_TOP = 50;
    private static final float SKILL_LABEL_TOP = 70;
    private static final float HP_BAR_TOP = 30;
    private static final float RAGE_BAR_TOP = 52;
    private static final float BAR_X = 35;
    private static final float BAR_WIDTH = 110;
    private static final float BAR_HEIGHT = 17;
    /**
     * The fill texture's coloured part starts 3 px in and is at most 104 px wide; drawBar crops
     * the fill region to this span.
     */
    private static final int FILL_LEFT = 3;
    private static final int FILL_SPAN = 104;
    private static final int RAGE_FULL = 100;
    private static final float SMALL_CELL = 20;
    private static final float BIG_CELL = 46;
    private static final float BIG_CELL_X = 112;
    private static final float BIG_CELL_TOP = 73;
    private static final float CELL_PAD = 3;
    /**
     * The height dropped in car mode, where the rage row is hidden; it shortens the panel and
     * lifts the skill label and big cell by the same amount.
     */
    private static final float CAR_REMOVED_ROW = 22;
    /**
     * Left and top of each small skill cell in mockup units; icons has one extra slot after these
     * for the big cell, which is always the last index.
     */
    private static final float[][] SMALL_CELLS = {{13, 96}, {40, 96}, {66, 96}};

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Drawable background;
    private final TextureRegion barBack;
    private final TextureRegion hpFill;
    private final TextureRegion rageFill;
    private final Drawable cellBack;
    /**
     * A reused region that drawBar re-crops on every bar draw, so that no new region is created
     * per frame.
     */
    private final TextureRegion clipped = new TextureRegion();
    private final Label name;
    private final Label hpLabel;
    private final Label rageLabel;
    private final Label skillLabel;
    private final Label hpText;
    private final Label rageText;
    private final Image[] icons = new Image[SMALL_CELLS.length + 1];
    /**
     * Null until the first show(); refresh() and the bar values check for it.
     */
    private BattleFighterActor actor;
    private boolean carMode;

    FighterTooltipView(UiSkin ui, GameDataRepository gameData) {
        UiFontScopes.mark(this, UiFontScope.TOOLTIP);
        this.ui = ui;
        this.gameData = gameData;
        background = drawable(ui, "panel");
        barBack = region(ui, "bar-bg");
        hpFill = region(ui, "bar-red");
        rageFill = region(ui, "bar-blue");
        cellBack = ui.image("common", "itembg");
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.disabled);
        name = label(ui, "");
        // The name gets a fixed one-line height from the font rather than pack(), so its box does
        // not depend on the current text.
        float line = name.getStyle().font.getLineHeight();
        name.setBounds(LABEL_X, up(NAME_TOP, line), WIDTH - LABEL_X * 2, line);
        addActor(name);
        hpLabel = label(ui, "ОЗ");
        rageLabel = label(ui, "Яр.");
        skillLabel = label(ui, "Магия");
        put(hpLabel, LABEL_X, HP_LABEL_TOP);
        put(rageLabel, LABEL_X, RAGE_LABEL_TOP);
        put(skillLabel, LABEL_X, SKILL_LABEL_TOP);
        hpText = centered(ui, HP_BAR_TOP);
        rageText = centered(ui, RAGE_BAR_TOP);
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new Image();
            addActor(icons[i]);
        }
        place();
    }

    private static TextureRegion region(UiSkin ui, String name) {
        // A missing skin entry yields null; draw() and drawBar() skip null background, bar and
        // fill images.
        return ui.skin().has(name, TextureRegion.class) ? ui.skin().getRegion(name) : null;
    }

    private static Drawable drawable(UiSkin ui, String name) {
        return ui.skin().has(name, Drawable.class) ? ui.skin().getDrawable(name) : null;
    }

    /**
     * Макет рисован сверху вниз, а скаленная группа считает ось Y снизу вверх.
     */
    private float up(float top, float height) {
        // For example, a label 20 high at top 29 gets y = 130 - 29 - 20 = 81 in fighter mode, and
        // y = 108 - 29 - 20 = 59 in car mode.
        return getPrefHeight() - top - height;
    }

    private static Label label(UiSkin ui, String text) {
        return new Label(text, ui.skin());
    }

    private void put(Label label, float x, float top) {
        label.pack();
        // pack() comes first so the height used for the Y position matches the label's text.
        label.setPosition(x, up(top, label.getHeight()));
        addActor(label);
    }

    private Label centered(UiSkin ui, float barTop) {
        Label label = label(ui, "");
        label.setAlignment(Align.center);
        label.setBounds(BAR_X, up(barTop, BAR_HEIGHT), BAR_WIDTH, BAR_HEIGHT);
        addActor(label);
        return label;
    }

    private void place() {
        float removed = carMode ? CAR_REMOVED_ROW : 0;
        name.setY(up(NAME_TOP, name.getHeight()));
        hpLabel.setY(up(HP_LABEL_TOP, hpLabel.getHeight()));
        rageLabel.setY(up(RAGE_LABEL_TOP, rageLabel.getHeight()));
        // In car mode the skill label moves up 22 into the place of the hidden rage row.
        skillLabel.setY(up(SKILL_LABEL_TOP - removed, skillLabel.getHeight()));
        hpText.setY(up(HP_BAR_TOP, BAR_HEIGHT));
        rageText.setY(up(RAGE_BAR_TOP, BAR_HEIGHT));
        for (int i = 0; i < SMALL_CELLS.length; i++) {
            icons[i].setVisible(!carMode);
            // For a 20 px cell the inset is 3 * 20 / 46, about 1.30, so the icon is about 17.39 px
            // square.
            icons[i].setBounds(SMALL_CELLS[i][0] + inset(SMALL_CELL), up(SMALL_CELLS[i][1], SMALL_CELL) + inset(SMALL_CELL),
                    SMALL_CELL - inset(SMALL_CELL) * 2, SMALL_CELL - inset(SMALL_CELL) * 2);
        }
        icons[icons.length - 1].setBounds(BIG_CELL_X + CELL_PAD, up(BIG_CELL_TOP - removed, BIG_CELL) + CELL_PAD,
                BIG_CELL - CELL_PAD * 2, BIG_CELL - CELL_PAD * 2);
    }

    /**
     * Сохраняет размер иконки относительно ячейки исходного макета 3/46.
     */
    private static float inset(float cell) {
        // Scales the big cell's 3 px padding to the given cell size, keeping the same
        // padding-to-cell ratio of 3/46.
        return CELL_PAD * cell / BIG_CELL;
    }

    @Override
    public float getPrefWidth() {
        return WIDTH;
    }

    @Override
    public float getPrefHeight() {
        return HEIGHT - (carMode ? CAR_REMOVED_ROW : 0);
    }

    void show(BattleFighterActor value) {
        actor = value;
        // Car mode is chosen only by whether the actor carries a car.
        carMode = value.car() != null;
        BattleFighter fighter = value.fighter();
        setName(carMode ? "manacat-battle-tooltip" : "fighter-battle-tooltip");
        name.setText(carMode ? ManacatRules.name(value.car().mageId()) : fighter.name());
        hpLabel.setText(carMode ? "Зар." : "ОЗ");
        // Repacked because the label text changes between modes and place() uses its height.
        hpLabel.pack();
        hpText.setName(carMode ? "manacat-battle-charge" : "fighter-battle-hp");
        rageLabel.setVisible(!carMode);
        rageText.setVisible(!carMode);
        for (int i = 0; i < icons.length; i++) {
            // In car mode only the big cell gets an icon, and only for a positive car skill id;
            // the small cells are cleared here and hidden by place().
            icons[i].setDrawable(carMode ? (i == icons.length - 1 && value.car().skill() > 0
                    ? icon(value.car().skill()) : null) : iconAt(fighter, i));
        }
        icons[icons.length - 1].setName(carMode ? "manacat-battle-magic" : "fighter-battle-magic");
        // Size is reset to the mode's preferred height before layout, and the hierarchy is
        // invalidated so parents pick up the new size.
        setSize(WIDTH, getPrefHeight());
        place();
        invalidateHierarchy();
        // Fills the texts at once rather than waiting for the next act().
        refresh();
    }

    private Drawable iconAt(BattleFighter fighter, int index) {
        // A fighter with fewer skills than cells, or a negative skill id, leaves that cell empty.
        if (index >= fighter.skills().size()) {
            return null;
        }
        int skillId = fighter.skills().get(index);
        if (skillId < 0) {
            return null;
        }
        return icon(skillId);
    }

    private Drawable icon(int skillId) {
        SkillConfig skill = gameData.skill(skillId);
        if (skill == null || skill.icon().isEmpty()) {
            return null;
        }
        return ui.icon("skill", skill.icon());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        refresh();
    }

    private void refresh() {
        if (actor == null) {
            return;
        }
        if (carMode) {
            // A negative energy shows a dash; energy 45 shows "45/100".
            hpText.setText(actor.carEnergy() < 0 ? "—" : actor.carEnergy() + "/" + RAGE_FULL);
        } else {
            // Rounded up, so any HP left shows at least 1%: 3 of 400 HP gives 0.75, shown as 1%.
            hpText.setText((int) Math.ceil(share() * 100) + "%");
            rageText.setText(actor.rage() + "/" + RAGE_FULL);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (background != null) {
            background.draw(batch, getX(), getY(), WIDTH, getPrefHeight());
        }
        if (carMode) {
            // Negative car energy draws an empty bar.
            drawBar(batch, HP_BAR_TOP, rageFill, actor == null ? 0 : Math.max(0, actor.carEnergy() / (float) RAGE_FULL));
        } else {
            drawBar(batch, HP_BAR_TOP, hpFill, share());
            // Rage above 100 draws a full bar.
            drawBar(batch, RAGE_BAR_TOP, rageFill, Math.min(1, actor == null ? 0 : actor.rage() / (float) RAGE_FULL));
            for (float[] cell : SMALL_CELLS) {
                if (cellBack != null) {
                    cellBack.draw(batch, getX() + cell[0], getY() + up(cell[1], SMALL_CELL), SMALL_CELL, SMALL_CELL);
                }
            }
        }
        if (cellBack != null) {
            cellBack.draw(batch, getX() + BIG_CELL_X, getY() + up(BIG_CELL_TOP - (carMode ? CAR_REMOVED_ROW : 0), BIG_CELL),
                    BIG_CELL, BIG_CELL);
        }
        // Children are drawn last, so labels and icons appear over the bars and cell backgrounds.
        super.draw(batch, parentAlpha);
    }

    private float share() {
        if (actor == null) {
            return 0;
        }
        // maxHp is floored at 1 to avoid dividing by zero, and the ratio is clamped to 0..1.
        return Math.min(1, Math.max(0, actor.hp() / (float) Math.max(1, actor.fighter().maxHp())));
    }

    private void drawBar(Batch batch, float top, TextureRegion fill, float value) {
        float x = getX() + BAR_X;
        float y = getY() + up(top, BAR_HEIGHT);
        if (barBack != null) {
            batch.draw(barBack, x, y);
        }
        // A value of 0.5 gives 52 px of fill, taken from x 3 of the texture and drawn 3 px right
        // of the bar's left edge; zero or no fill texture draws only the background.
        int filled = Math.round(FILL_SPAN * value);
        if (filled <= 0 || fill == null) {
            return;
        }
        clipped.setRegion(fill, FILL_LEFT, 0, filled, fill.getRegionHeight());
        batch.draw(clipped, x + FILL_LEFT, y);
    }
}
