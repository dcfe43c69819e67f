/*
 * Draws one team slot as a stack of images: an element glow, the frame, a portrait holder and a
 * highlight outline, added in that order so later ones draw on top. The glow image is picked once,
 * from where the slot's position value sits in GmgPlan.POSITIONS. show replaces the occupant and
 * its portrait and shows the glow only while the slot is filled. setHighlighted and setDragging
 * toggle the outline and the portrait without touching the occupant.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.GmgPlan;

/** One team slot: element glow, frame, the partner's portrait and a highlight outline. */
final class GmgTeamNode extends Group {
    static final float FRAME = 60;
    /** Where the element glow sits relative to the frame and how big it is. */
    private static final float GLOW_X = -25, GLOW_Y = -38, GLOW_WIDTH = 109, GLOW_HEIGHT = 119;
    /** Portrait box inside the frame. */
    private static final float ICON_INSET = 4, ICON = 50;
    /**
     * Indexed by a position's place in GmgPlan.POSITIONS, so the two arrays must list elements in
     * the same order.
     */
    private static final String[] GLOW = {"spiritBmp", "windBmp", "waterBmp", "soilBmp", "fireBmp"};

    private final UiSkin ui;
    private final int position;
    private final Group portrait = new Group();
    private final Image glow;
    private final Image highlight;
    /**
     * The partner last passed to show, or null while the slot is empty.
     */
    private Partner occupant;

    GmgTeamNode(UiSkin ui, String pack, int position) {
        this.ui = ui;
        this.position = position;
        setSize(FRAME, FRAME);
        setTouchable(Touchable.enabled);
        // Glow spans x -25 to 84 and y -38 to 81 around the 60x60 frame, so it pokes out 25 and 24
        // at the sides, 38 below and 21 above.
        glow = picture(ui.image(pack, GLOW[indexOf(position)]), GLOW_X, GLOW_Y, GLOW_WIDTH, GLOW_HEIGHT);
        glow.setVisible(false);
        picture(ui.image(pack, "kuang"), 0, 0, FRAME, FRAME);
        // Portrait covers 4 to 54 on each axis inside the 60-pixel frame.
        portrait.setBounds(ICON_INSET, ICON_INSET, ICON, ICON);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);
        // Highlight outline, 2px larger than the frame on each side.
        highlight = picture(ui.image("common", "cases"), -2, -2, FRAME + 4, FRAME + 4);
        highlight.setVisible(false);
    }

    private static int indexOf(int position) {
        for (int index = 0; index < GmgPlan.POSITIONS.length; index++) {
            if (GmgPlan.POSITIONS[index] == position) return index;
        }
        // A position that is not in the list falls back to the first glow, "spiritBmp".
        return 0;
    }

    private Image picture(com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable,
                          float x, float y, float width, float height) {
        Image image = new Image(drawable);
        image.setBounds(x, y, width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    int position() {
        return position;
    }

    Partner occupant() {
        return occupant;
    }

    void show(Partner partner, String jobName) {
        occupant = partner;
        // Attached on every show, so the tooltip follows the current occupant, an empty slot
        // included.
        ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip.attach(this, ui, partner, jobName);
        // Cleared before the early returns, so a previous occupant's face never stays behind.
        portrait.clearChildren();
        glow.setVisible(partner != null);
        if (partner == null) return;
        com.badlogic.gdx.scenes.scene2d.utils.Drawable icon = ui.icon("role", partner.icon());
        // With no role icon, the glow stays on but the portrait stays empty.
        if (icon == null) return;
        Image face = new Image(icon);
        // Fit scaling keeps the icon's aspect ratio inside the 50x50 box.
        face.setScaling(Scaling.fit);
        face.setBounds(0, 0, ICON, ICON);
        face.setTouchable(Touchable.disabled);
        portrait.addActor(face);
    }

    void setHighlighted(boolean value) {
        highlight.setVisible(value);
    }

    /** Hides the portrait while it is being dragged. */
    void setDragging(boolean dragging) {
        // Only the portrait is hidden, so the frame and glow still mark the slot during a drag.
        portrait.setVisible(!dragging);
    }
}
