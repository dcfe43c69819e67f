/*
 * Builds a clickable glowing label pinned to the top-right corner of an area of the given size.
 * The label keeps one fixed width, and its height comes from its preferred height. A single
 * ClickListener runs the action on click and switches the label among the three colour constants
 * as the pointer enters, leaves, presses and releases.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Надпись-кнопка «В город» в правом верхнем углу области. */
public final class TownLabel {

    private static final float WIDTH = 120f;
    private static final float RIGHT_PAD = 24f;
    private static final float TOP_PAD = 16f;

    // цвета надписи (RGBA): обычный, под курсором, нажатый
    private static final Color UP = new Color(0xfac26dff);
    private static final Color OVER = new Color(0xfecf89ff);
    private static final Color DOWN = new Color(0xca8045ff);

    private TownLabel() {
    }

    /** Светящаяся надпись, меняющая цвет при наведении и нажатии; клик вызывает action. */
    public static Label create(UiSkin ui, float screenWidth, float screenHeight, Runnable action) {
        // Uses the skin style "titleWhite".
        Label label = new GlowLabel("\u0412 \u0433\u043E\u0440\u043E\u0434", ui.skin(), "titleWhite");
        label.setAlignment(Align.center);
        label.setColor(UP);
        label.setTouchable(Touchable.enabled);
        // With a 1280x720 area and a preferred height of 30, x = 1280 - 120 - 24 = 1136 and y =
        // 720 - 16 - 30 = 674, so the top edge sits 16 below the area's top.
        label.setBounds(screenWidth - WIDTH - RIGHT_PAD, screenHeight - TOP_PAD - label.getPrefHeight(),
                WIDTH, label.getPrefHeight());
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // action is called without a null check, so a null action fails only when the
                // label is clicked.
                action.run();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                // Calling super keeps ClickListener's pointer-over tracking up to date, and
                // isOver() in touchUp depends on it.
                super.enter(event, x, y, pointer, from);
                label.setColor(OVER);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                label.setColor(UP);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The pressed color is set only after super.touchDown, which decides whether this
                // press is tracked at all.
                boolean tracked = super.touchDown(event, x, y, pointer, button);
                if (tracked) {
                    label.setColor(DOWN);
                }
                return tracked;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // On release, the label returns to the hover colour if the pointer is still over
                // it, and to the normal colour otherwise.
                label.setColor(isOver() ? OVER : UP);
            }
        });
        return label;
    }
}
