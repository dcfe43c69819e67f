/*
 * Builds the guild hall's clickable layer in the groupMap layout's coordinates: a welfare button,
 * an invisible lottery hit area and a glowing "В город" label, each calling a Runnable supplied by
 * the caller. Only the children take input, and any click on them queues a tooltip clear. place
 * scales the whole layer to the frame width, then scales the welfare and back wrapper groups
 * again. The lottery pad's hover state goes into the shared GuildHallDecoration, and resetHover
 * can clear it from outside.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Оверлей поверх оформления холла гильдии: кнопка награды, лотерея и кнопка «В город». Позицию и
 * размер читаем из раскладки groupMap.
 */
public final class GuildHallOverlay extends HudView {

    private static final String PACK = "groupMap";
    private static final Color BACK_UP = new Color(0xFAC26DFF);
    private static final Color BACK_OVER = new Color(0xFECF89FF);
    private static final Color BACK_DOWN = new Color(0xCA8045FF);
    private static final String WELFARE = "groupWelfareBtn";
    private static final String BACK = "backBtn";
    /**
     * Subtracted from the layout's y for the back label, so a layout y of 100 puts the label at
     * 60.
     */
    private static final float BACK_LIFT = 40f;

    private final GuildHallDecoration decoration;
    /**
     * These wrappers carry the layout position, so place can scale these controls about their
     * top-left corner without moving the inner actor.
     */
    private final Group welfareControl = new Group();
    private final Group backControl = new Group();
    private final UiLayout layout;

    public GuildHallOverlay(UiAssets assets, UiSkin ui, GuildHallDecoration decoration, Runnable onWelfare,
                            Runnable onBack, Runnable onLaba) {
        // Assigned first because setSize, addLaba and addBack all read the layout.
        layout = assets.layout(PACK);
        this.decoration = decoration;
        setSize(layout.width(), layout.height());
        // childrenOnly means the overlay itself is never hit, so its empty area lets input through
        // to what lies beneath.
        setTouchable(Touchable.childrenOnly);
        // A click opens the control's window. The stage reports a pointer that came with the click
        // on its next act, after the window's opening cleared the tooltips, so they are cleared again
        // once that act has run.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                addAction(Actions.run(HudTooltip.manager()::hideAll));
            }
        });

        HudButton welfare = new HudButton(assets, PACK, WELFARE,
                layout.x(WELFARE), layout.y(WELFARE), layout.width(WELFARE), layout.height(WELFARE),
                3, null, onWelfare);
        welfare.addListener(HudTooltip.text(ui, "Награда гильдии"));
        addControl(welfareControl, welfare);
        addLaba(ui, onLaba);
        addBack(assets, onBack);
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        // The layer scales to the frame width against a 1250-wide base, so a 2500-wide frame
        // doubles it. The welfare and back wrappers then scale again by the inherited
        // interfaceScale, which compounds with this.
        setScale(frameWidth / 1250f);
        setPosition(0, 0);
        welfareControl.setScale(interfaceScale);
        backControl.setScale(interfaceScale);
    }

    /**
     * Moves the actor's position onto the wrapper and the actor to the wrapper's 0,0, so it keeps
     * its place on screen. The origin at (0, height) is the top-left corner in y-up coordinates,
     * so scaling the wrapper keeps that corner fixed.
     */
    private void addControl(Group control, Actor actor) {
        control.setBounds(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        control.setOrigin(0, actor.getHeight());
        control.setTouchable(Touchable.childrenOnly);
        actor.setPosition(0, 0);
        control.addActor(actor);
        addActor(control);
    }

    /**
     * Clears the lottery highlight regardless of the pad's own exit handling.
     */
    public void resetHover() {
        decoration.labaHovered(false);
    }

    private void addLaba(UiSkin ui, Runnable onLaba) {
        // A bare Actor draws nothing; it only provides the lottery's hit area, and the highlight
        // is shown through decoration.labaHovered.
        Actor pad = new Actor();
        pad.setBounds(layout.x("labaBtn"), layout.y("labaBtn"), layout.width("labaBtn"), layout.height("labaBtn"));
        pad.setTouchable(Touchable.enabled);
        pad.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLaba.run();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                super.enter(event, x, y, pointer, from);
                // A pointer of -1 means a mouse hover without a press, so touch presses and drags
                // on the pad don't toggle the highlight.
                if (pointer == -1)
                    decoration.labaHovered(true);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                if (pointer == -1)
                    decoration.labaHovered(false);
            }
        });
        pad.addListener(HudTooltip.text(ui, "Лотерея гильдии"));
        addActor(pad);
    }

    private void addBack(UiAssets assets, Runnable onBack) {
        Label label = new GlowLabel("В город", new Label.LabelStyle(assets.font(), Color.WHITE));
        label.setBounds(layout.x(BACK), layout.y(BACK) - BACK_LIFT, layout.width(BACK),
                layout.height(BACK));
        label.setAlignment(Align.center);
        label.setColor(BACK_UP);
        label.setTouchable(Touchable.enabled);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack.run();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                super.enter(event, x, y, pointer, from);
                if (pointer == -1)
                    label.setColor(BACK_OVER);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                if (pointer == -1)
                    label.setColor(BACK_UP);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only a press the ClickListener actually takes switches the label to the pressed
                // colour; an ignored press leaves the colour unchanged.
                boolean tracked = super.touchDown(event, x, y, pointer, button);
                if (tracked)
                    label.setColor(BACK_DOWN);
                return tracked;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // On release the colour goes back to hover if the pointer is still over the label,
                // otherwise to idle.
                label.setColor(isOver() ? BACK_OVER : BACK_UP);
            }
        });
        addControl(backControl, label);
    }
}
