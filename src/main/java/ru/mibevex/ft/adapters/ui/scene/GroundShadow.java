package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * One ground ellipse for every living body in the scene.
 *
 * <p>The call sites carry the per-entity numbers: where the ellipse sits under
 * the feet and how far it reaches to the left of the body.</p>
 */
final class GroundShadow {

    /** Map bodies: distance from the ellipse's left edge to the body, and the foot's height above its bottom. */
    private static final float MAP_REGISTRATION_X = 45;
    private static final float MAP_TOP = 20;
    /** Extra lift of the foot for spine NPCs and mobs. */
    private static final float SPINE_NPC_LIFT = 15;
    private static final float SPINE_MOB_LIFT = 30;
    /** The caravan: a wider ellipse centred under it. */
    private static final float CARAVAN_WIDTH = 350;
    private static final float CARAVAN_OFFSET = 25;
    /** Duel figures: distance from the ellipse's left edge to the body. */
    private static final float FIGHTER_REGISTRATION_X = 43;
    /** The duel figure's foot height above the ellipse's bottom. */
    private static final float FIGHTER_BOTTOM = 27;

    private final Drawable image;

    GroundShadow(Drawable image) {
        this.image = image;
    }

    /**
     * Flat map bodies, which stand on their contact point.
     */
    void drawMap(Batch batch, float x, float footY) {
        draw(batch, x, footY, MAP_REGISTRATION_X, MAP_TOP);
    }

    void drawMap(Batch batch, float x, float footY, float scale) {
        // At scale 1 the unscaled path is used. Otherwise the size and both offsets scale
        // together: at 0.5 the left edge is 22.5 left of x.
        if (scale == 1f) {
            drawMap(batch, x, footY);
            return;
        }
        float width = image.getMinWidth() * scale;
        float height = image.getMinHeight() * scale;
        // The ellipse is always its image's minimum size times the scale.
        image.draw(batch, x - MAP_REGISTRATION_X * scale, footY + MAP_TOP * scale - height, width, height);
    }

    /**
     * Spine bodies, whose foot sits above the given point.
     */
    void drawSpineNpc(Batch batch, float x, float footY) {
        // Raising footY lifts the ellipse 15 pixels for spine NPCs; mobs get 30.
        drawMap(batch, x, footY + SPINE_NPC_LIFT);
    }

    void drawSpineMob(Batch batch, float x, float footY) {
        drawMap(batch, x, footY + SPINE_MOB_LIFT);
    }

    /** The caravan, whose ellipse top sits {@link #CARAVAN_OFFSET} above the foot. */
    void drawCaravan(Batch batch, float x, float footY) {
        float height = image.getMinHeight();
        // The caravan's ellipse is stretched to 350 wide and centred on x, at its natural height.
        image.draw(batch, x - CARAVAN_WIDTH / 2, footY + CARAVAN_OFFSET - height,
                CARAVAN_WIDTH, height);
    }

    /** The duel figure. */
    void drawFighter(Batch batch, float x, float footY) {
        draw(batch, x, footY, FIGHTER_REGISTRATION_X, FIGHTER_BOTTOM);
    }

    /**
     * A pet, placed like a fighter but with a lower foot.
     */
    void drawPet(Batch batch, float x, float footY) {
        // The same as a fighter, but with 25 instead of 27, so it sits 2 pixels lower.
        draw(batch, x, footY, 43, 25);
    }

    private void draw(Batch batch, float x, float footY, float registrationX, float top) {
        float width = image.getMinWidth();
        float height = image.getMinHeight();
        // The bottom is at footY + top - height, so the ellipse's top edge lies `top` above the
        // foot. Example: a 40-high image with top 20 spans footY - 20 to footY + 20.
        image.draw(batch, x - registrationX, footY + top - height, width, height);
    }
}
