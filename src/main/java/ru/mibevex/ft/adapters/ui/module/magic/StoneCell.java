/*
 * Builds one fixed-size square cell for a magic stone: a background, an inset skill icon that is
 * dimmed when the stone does not fit, a tooltip and a hover highlight. The icon and highlight sit
 * in a Stack that ignores input, so enter and exit events land on the cell itself and toggle the
 * highlight only for mouse hover. With a null stone the cell is an empty slot with just the
 * background and highlight.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicStone;

/** Один квадрат магического камня: иконка навыка и тултип. */
public final class StoneCell extends Table {
    /**
     * Package-visible cell side in pixels; both the icon slot and the highlight frame are sized
     * from it.
     */
    static final float SIZE = 46f;
    private static final float ICON_PAD = 3f;
    /** Полупрозрачность иконки камня, не подходящего игроку. */
    private static final float DIMMED = 0.45f;

    /** Подсветка при наведении. */
    private final Table hover = new Table();
    private final MagicStone stone;
    private final boolean fits;

    StoneCell(UiSkin ui, GameDataRepository gameData, MagicStone stone, boolean fits) {
        this.stone = stone;
        this.fits = fits;
        setBackground(ui.image("common", "itembg"));
        setTouchable(Touchable.enabled);
        Stack stack = new Stack();
        // With the stack untouchable, hits fall through to the cell, which is the actor that
        // carries the hover listener.
        stack.setTouchable(Touchable.disabled);
        if (stone != null) {
            // Иконка лежит с внутренним отступом.
            Drawable icon = ui.icon("skill", stone.icon());
            if (icon != null) {
                Table iconSlot = new Table();
                Image image = new Image(icon);
                image.setScaling(Scaling.fit);
                // Icon side is 46 - 3 * 2 = 40, padded 3 from the left and bottom edges and
                // anchored bottom-left.
                iconSlot.add(image).size(SIZE - ICON_PAD * 2)
                        .padLeft(ICON_PAD).padBottom(ICON_PAD).left().bottom();
                if (!fits) {
                    // Alpha is set on the slot table, and scene2d multiplies a parent's alpha into
                    // its children, so the icon draws at 0.45.
                    iconSlot.getColor().a = DIMMED;
                }
                stack.add(iconSlot);
            }
            // The tooltip is attached whenever there is a stone, even if its icon could not be
            // found.
            MagicStoneTooltip.attach(this, ui, gameData, stone, true, fits);
        }
        hover.add(new Image(ui.image("common", "itemselect"))).size(SIZE);
        hover.setVisible(false);
        // Added after the icon slot, so the highlight draws on top of it.
        stack.add(hover);
        add(stack).size(SIZE);
        addListener(new ClickListener() {
            // pointer -1 — наведение мыши, а не касание.
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                if (pointer == -1) {
                    hover.setVisible(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                // Touch exits are ignored, as on enter, so a touch never hides a mouse highlight.
                if (pointer == -1) {
                    hover.setVisible(false);
                }
            }
        });
    }

    /** Камень ячейки; {@code null} — пустой слот. */
    MagicStone stone() {
        return stone;
    }

    /** Подходит ли камень классу игрока. */
    boolean fits() {
        return fits;
    }
}
