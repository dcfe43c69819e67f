/*
 * Shows one star spirit in a cell: header image, portrait, soul progress bar, level and progress
 * labels, fight and rest buttons. All positions come from the pack's "wakeupHead" sprite layout,
 * shifted so the header sits at the top of the cell. show pushes a config, spirit and soul level
 * into these widgets. It grays them when there is no spirit or the spirit's state is 0, and it
 * asks WakeupPlan for the soul target, the bar fraction and which buttons appear. Button presses
 * and clicks on the header go to the Listener with the spirit from the latest show call, and
 * nothing is sent while no spirit is held. A red outline is toggled separately through
 * setAutoFeedSelected.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.service.WakeupPlan;

final class SpiritCell extends Group {

    static final float HEIGHT = 160f;
    static final float WIDTH = 128f;

    private static final String BAR = "wakeExp";
    private static final String FIGHT = "fightBtn";
    private static final String LEVEL = "lvTxt";
    private static final String PROGRESS = "wakeProgressTxt";
    private static final String REST = "restBtn";
    private static final float PORTRAIT = 90f;
    private static final float PORTRAIT_X = 18f;
    private static final float PORTRAIT_Y = 12f;

    private final GrayImage panel;
    private final GrayImage portrait;
    private final Group autoFeedFrame = new Group();
    private final HudBar bar;
    private final Label level;
    private final Label progress;
    private final PackButton fight;
    private final PackButton rest;
    private StarSpirit spirit;
    private StarSpiritConfig config;

    SpiritCell(final UiSkin ui, final String pack, final ShaderProgram gray,
            final Listener listener) {
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);
        final UiLayout.Sprite head = ui.layout(pack).sprite("wakeupHead");
        // Layout coordinates are relative to the header's bottom edge, so base is added to every
        // y. For a 120-pixel header, base is 40, and a part at y 10 lands at y 50 in the cell.
        final float base = HEIGHT - head.height();

        panel = new GrayImage(ui.image(pack, "wakeupHead"), gray);
        panel.setBounds(0f, base, head.width(), head.height());
        panel.setTouchable(Touchable.disabled);
        addActor(panel);

        portrait = new GrayImage(null, gray);
        // Because base + head.height() equals HEIGHT, the portrait's y is always 160 - 12 - 90 =
        // 58, putting its top 12 pixels below the cell top.
        portrait.setBounds(PORTRAIT_X, base + head.height() - PORTRAIT_Y - PORTRAIT, PORTRAIT,
                PORTRAIT);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);

        final UiLayout.Part fill = head.part(BAR);
        bar = new HudBar(ui.region(pack, BAR));
        bar.setBounds(fill.x(), fill.y() + base, fill.width(), fill.height());
        bar.setTouchable(Touchable.disabled);
        addActor(bar);

        level = label(ui, head.label(LEVEL), base);
        progress = label(ui, head.label(PROGRESS), base);

        // The runnable reads the spirit field at press time, so it acts on whatever show set last
        // and does nothing while the cell is empty.
        fight = button(ui, pack, head, FIGHT, base, new Runnable() {
            @Override
            public void run() {
                if (spirit != null) {
                    listener.fight(spirit);
                }
            }
        });
        rest = button(ui, pack, head, REST, base, new Runnable() {
            @Override
            public void run() {
                if (spirit != null) {
                    listener.rest(spirit);
                }
            }
        });

        // The outline is four 2-pixel strips around the header: bottom, top (at y 158), left and
        // right. The side strips are shortened by 2 * line so they start and end between the top
        // and bottom strips. The group is untouchable and hidden until setAutoFeedSelected(true).
        final float line = 2f;
        final Drawable white = ui.skin().getDrawable("white");
        autoFeedFrame.setTouchable(Touchable.disabled);
        autoFeedFrame.setVisible(false);
        frameEdge(white, 0f, base, head.width(), line);
        frameEdge(white, 0f, HEIGHT - line, head.width(), line);
        frameEdge(white, 0f, base + line, line, head.height() - line * 2f);
        frameEdge(white, head.width() - line, base + line, line,
                head.height() - line * 2f);
        addActor(autoFeedFrame);

        addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Selection fires only when the click target is the cell itself, not a child
                // actor, when the click lies at or above base in the header area, and when a
                // spirit is present.
                if (event.getTarget() == SpiritCell.this && y >= base && spirit != null) {
                    listener.select(spirit);
                }
            }
        });
    }

    private void frameEdge(
            final Drawable white,
            final float x,
            final float y,
            final float width,
            final float height) {
        final Image edge = new Image(white);
        // Tints the white drawable red.
        edge.setColor(1f, 0.19f, 0.16f, 1f);
        edge.setBounds(x, y, width, height);
        autoFeedFrame.addActor(edge);
    }

    void setAutoFeedSelected(final boolean selected) {
        autoFeedFrame.setVisible(selected);
    }

    private Label label(final UiSkin ui, final UiLayout.Label spec, final float base) {
        final Label label = new GlowLabel("", ui.skin(), "default");
        // Alignment 1 is Align.center in libGDX.
        label.setAlignment(1);
        label.setBounds(spec.x(), spec.y() + base, spec.width(), spec.height());
        label.setColor(spec.color());
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private PackButton button(final UiSkin ui, final String pack,
            final UiLayout.Sprite head, final String name, final float base,
            final Runnable action) {
        final UiLayout.Button spec = head.button(name);
        final PackButton button = new PackButton(ui, pack, name, spec.frames(), false, action);
        button.setBounds(spec.x(), spec.y() + base, spec.width(), spec.height());
        // Buttons start hidden; show decides their visibility from the spirit.
        button.setVisible(false);
        addActor(button);
        return button;
    }

    void show(final StarSpiritConfig config, final StarSpirit spirit, final int levelSoul,
            final Drawable face) {
        this.config = config;
        this.spirit = spirit;
        portrait.setDrawable(face);
        // The portrait is shown only when both a face and a spirit are given.
        portrait.setVisible(face != null && spirit != null);
        // An empty cell is grayed, its texts are cleared, its bar is zeroed and both buttons are
        // hidden. The config passed in is still stored.
        if (spirit == null) {
            panel.setGray(true);
            portrait.setGray(true);
            level.setText("");
            progress.setText("");
            bar.setFraction(0f);
            fight.setVisible(false);
            rest.setVisible(false);
            return;
        }
        // State 0 grays the panel and portrait and blanks the level text, but the bar and the
        // progress text are still filled in.
        final boolean off = spirit.state() == 0;
        panel.setGray(off);
        portrait.setGray(off);
        // The progress text pairs current soul with the computed target, for example 30/100, and
        // the bar fraction comes from the same two numbers.
        final int total = WakeupPlan.soulTarget(spirit, config, levelSoul);
        bar.setFraction(WakeupPlan.progress(spirit.nowSoul(), total));
        progress.setText(spirit.nowSoul() + "/" + total);
        level.setText(off ? "" : String.valueOf(spirit.level()));
        fight.setVisible(WakeupPlan.showsFight(spirit));
        rest.setVisible(WakeupPlan.showsRest(spirit));
    }

    StarSpirit spirit() {
        return spirit;
    }

    StarSpiritConfig config() {
        return config;
    }

    /**
     * Receives the spirit held by the cell at the moment of the press or click.
     */
    interface Listener {

        void fight(StarSpirit spirit);

        void rest(StarSpirit spirit);

        void select(StarSpirit spirit);
    }
}
