package ru.mibevex.ft.adapters.ui.module.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * One slot of the formation.
 *
 * <p>A frame around a portrait. The element glow shows only around an occupied slot; the highlight
 * frame marks the drag target.</p>
 *
 * <p>Frames are laid out top-left, libGDX sits bottom-left, so every picture mirrors its frame
 * offset vertically.</p>
 */
public final class LayoutCell extends Group {

    public static final float FRAME = 60f;

    private static final float GLOW_X = -25f, GLOW_Y = -38f, GLOW_WIDTH = 109f, GLOW_HEIGHT = 119f;
    private static final float ICON_INSET = 4f, ICON = 50f;
    private static final float HIGHLIGHT_INSET = -2f, HIGHLIGHT = 62f;

    /** Glow images, indexed like {@link Formation#POSITIONS}. */
    private static final String[] GLOW_IMAGES = {"spiritBmp", "windBmp", "waterBmp", "soilBmp", "fireBmp"};

    private final UiSkin ui;
    private final int position;
    private final Group portrait = new Group();
    private final Image glow;
    private final Image highlight;

    private Partner occupant;

    /**
     * The position must be a battle slot, because BENCH or any other value makes indexOf return -1
     * and the GLOW_IMAGES lookup throws.
     */
    public LayoutCell(UiSkin ui, int position) {
        this.ui = ui;
        this.position = position;

        setSize(FRAME, FRAME);
        setTouchable(Touchable.enabled); // the layers are untouchable, so the cell itself takes the touches

        // Later actors draw on top, so this order puts the glow under the frame, the portrait over
        // it and the highlight above all.
        glow = picture(ui.image("layout", GLOW_IMAGES[Formation.indexOf(position)]),
                GLOW_X, GLOW_Y, GLOW_WIDTH, GLOW_HEIGHT);
        glow.setVisible(false);

        picture(ui.image("layout", "kuang"), 0f, 0f, FRAME, FRAME);

        portrait.setBounds(ICON_INSET, ICON_INSET, ICON, ICON);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);

        highlight = picture(ui.image("common", "cases"),
                HIGHLIGHT_INSET, HIGHLIGHT_INSET, HIGHLIGHT, HIGHLIGHT);
        highlight.setVisible(false);
    }

    public int position() {
        return position;
    }

    public Partner occupant() {
        return occupant;
    }

    public boolean isEmpty() {
        return occupant == null;
    }

    public void show(Partner partner, String jobName) {
        occupant = partner;
        // Clearing first keeps repeated calls from stacking faces.
        portrait.clearChildren();
        glow.setVisible(partner != null);
        PartnerTooltip.attach(this, ui, partner, jobName);
        if (partner == null) return;

        Drawable icon = ui.icon("role", partner.icon());
        // Without an icon the slot still counts as occupied but shows no face.
        if (icon == null) return;
        Image face = new Image(icon);
        face.setScaling(Scaling.fit);
        face.setBounds(0f, 0f, ICON, ICON);
        face.setTouchable(Touchable.disabled);
        portrait.addActor(face);
    }

    public void setHighlighted(boolean on) {
        highlight.setVisible(on);
    }

    /** Dims the portrait while it is being dragged. */
    public void setDragging(boolean active) {
        // The group's alpha also fades the face drawn inside it.
        portrait.getColor().a = active ? 0.4f : 1f;
    }

    /** A layer at the frame's origin, in frame coordinates — {@code y} is flipped. */
    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable);
        // The bottom edge is FRAME - y - height. For example, the glow gives 60 + 38 - 119 = -21,
        // and the highlight gives 60 + 2 - 62 = 0.
        image.setBounds(Math.round(x), Math.round(FRAME - y - height), width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }
}
