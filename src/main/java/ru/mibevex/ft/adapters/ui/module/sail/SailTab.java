package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.SailStatus;

/**
 * Tab of the sailing window. Elements are placed in design coordinates (849×606) measured from the top-left corner.
 */
public abstract class SailTab extends Group {

    protected static final String PACK = "sail";

    protected final UiSkin ui;

    protected SailTab(UiSkin ui) {
        this.ui = ui;
        // The height must stay 606, because put flips Y against that constant.
        setSize(849, 606);
        // The group itself takes no input; only its children do.
        setTouchable(Touchable.childrenOnly);
    }

    /** Places an actor by its top-left corner given from the top of the tab. */
    protected <T extends Actor> T put(T actor, float flashX, float flashY, float width, float height) {
        // scene2d measures Y from the bottom, so the top-down design Y is flipped. For example,
        // flashY 94 with height 30 gives 606 - 94 - 30 = 482. Only the position is rounded to
        // whole pixels.
        actor.setBounds(Math.round(flashX), Math.round(606 - flashY - height), width, height);
        addActor(actor);
        return actor;
    }

    protected Image picture(String name, float flashX, float flashY) {
        Image image = new Image(ui.image(PACK, name));
        image.setTouchable(Touchable.disabled);
        // The image keeps its natural size from the region.
        return put(image, flashX, flashY, image.getWidth(), image.getHeight());
    }

    protected GlowLabel glow(int rgb, float flashX, float flashY, float width, int align) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setColor(color(rgb));
        label.setTouchable(Touchable.disabled);
        // The label is one font line high; callers may resize it afterwards.
        return put(label, flashX, flashY, width, label.getStyle().font.getLineHeight());
    }

    protected static void set(Label label, String text, int rgb) {
        label.setText(text);
        label.setColor(color(rgb));
    }

    protected static Color color(int rgb) {
        // Shifting turns 0xRRGGBB into RGBA8888 with full alpha, e.g. 0xE1D194 becomes 0xE1D194FF.
        // Any bits above 24 are shifted out.
        return new Color(rgb << 8 | 0xFF);
    }

    protected GlowLabel centered(int rgb, float flashX, float flashY, float width) {
        return glow(rgb, flashX, flashY, width, Align.center);
    }

    /**
     * Tooltip for a resource icon: the previous tooltip is detached, silver (item 38) gets a plain text tooltip,
     * any other item gets an item tooltip. Returns the text tooltip for silver, otherwise null.
     */
    protected TextTooltip resourceTip(GameDataRepository tables, Image icon, TextTooltip previous, int itemId) {
        // Detaching first prevents two tooltips from showing on the same icon.
        if (previous != null) HudTooltip.detach(icon, previous);
        if (itemId == 38) {
            TextTooltip tip = HudTooltip.text(ui, "Серебро");
            icon.addListener(tip);
            return tip;
        }
        ItemTooltip.attach(icon, ui, tables, tables.item(itemId));
        return null;
    }

    /** Fills the tab with data from a {@link SailStatus} snapshot. */
    public abstract void show(SailStatus status);
}
