/*
 * Shows one route point as a group placed at the point's map position, with its y flipped from
 * top-down to the scene's upward axis. The portrait is the enemy icon drawn gray while the point
 * is locked, the name label sits below it, and an effect actor is added only when the point is
 * current. The group passes touches only to its children; the name ignores touches and the
 * portrait carries a tooltip, while the window attaches the click listener through portrait().
 */
package ru.mibevex.ft.adapters.ui.module.chapter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.domain.entity.ChapterPoint;
import ru.mibevex.ft.domain.entity.EffectConfig;

/**
 * Точка на карте проходки: портрет врага (серый, пока точка закрыта), имя под ним
 * и эффект над текущей точкой.
 */
final class ChapterPointActor extends Group implements Disposable {

    private final ChapterPoint point;
    /**
     * Exposed so the window can attach a click listener and look the portrait up by instance.
     */
    private final GrayImage portrait;
    /**
     * Null unless the point is current.
     */
    private final EffectActor state;

    ChapterPointActor(UiSkin ui, ChapterPoint point, ShaderProgram gray, EffectConfig stateEffect, int mapHeight) {
        this.point = point;
        setTouchable(Touchable.childrenOnly);
        // Координаты точки считаются от верха карты.
        setPosition(point.x(), mapHeight - point.y());

        Drawable head = ui.icon("enemy", String.valueOf(point.portrait()));
        portrait = new GrayImage(head, gray);
        portrait.setGray(!point.unlocked());
        // A missing icon leaves the portrait with zero size.
        float pw = head == null ? 0f : head.getMinWidth();
        float ph = head == null ? 0f : head.getMinHeight();
        // Example: with an icon 80 high the portrait spans y 40 to 120 above the point and starts
        // 40 left of it, so its top edge is always 120 above the anchor.
        portrait.setBounds(-ANCHOR_X, ANCHOR_Y - ph, pw, ph);
        addActor(portrait);

        // Эффект только у текущей точки.
        state = point.current() ? new EffectActor(stateEffect) : null;
        if (state != null) {
            // The effect is anchored 72 above the point; EffectActor draws its frames downward
            // from this position.
            state.setPosition(0f, STATE_RISE);
            addActor(state);
        }

        Label name = new GlowLabel(point.name(), ui.skin(), "titleWhite");
        name.setAlignment(Align.center);
        name.setColor(Color.WHITE);
        name.setEllipsis(true);
        name.setTouchable(Touchable.disabled);
        // The label is 120 wide and centered on the point, with its top at 99 above the anchor;
        // longer names are cut with an ellipsis.
        name.setBounds(-NAME_WIDTH / 2, NAME_ANCHOR_Y - NAME_SHIFT - name.getPrefHeight(),
                NAME_WIDTH, name.getPrefHeight());
        addActor(name);

        // The tooltip is attached whether or not the point is unlocked.
        portrait.addListener(HudTooltip.text(ui, point.name()));
    }

    ChapterPoint point() {
        return point;
    }

    GrayImage portrait() {
        return portrait;
    }

    @Override
    public void dispose() {
        // Only the effect is disposed here.
        if (state != null) state.dispose();
    }

    private static final float ANCHOR_X = 40f;
    private static final float ANCHOR_Y = 120f;
    private static final float NAME_WIDTH = 120f;
    private static final float NAME_ANCHOR_Y = 100f;
    private static final float STATE_RISE = 72f;
    /** Сдвиг имени вниз от его якоря. */
    private static final float NAME_SHIFT = 1f;
}
