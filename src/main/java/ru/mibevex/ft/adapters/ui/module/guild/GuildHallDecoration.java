/*
 * Draws two static map pieces from the groupMap pack, a door and the labaBtn element, at positions
 * and sizes read once from the pack layout in the constructor. labaBtn swaps to its "-over" region
 * while labaHovered(true) is in effect; the caller must set and clear that flag itself.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.scene.MapScene;

/** Draws the guild hall's door and the {@link #LABA} element, with its
 * hover frame, on the map's middle plane. */
public final class GuildHallDecoration implements MapScene.MidDecoration {
    private static final String DOOR = "door";
    static final String LABA = "labaBtn";
    private static final String PACK = "groupMap";

    private final TextureRegion door, laba, labaOver;
    private final float doorHeight, doorWidth, doorX, doorY;
    private final float labaHeight, labaWidth, labaX, labaY;
    private boolean labaHovered;

    public GuildHallDecoration(UiAssets assets) {
        UiLayout layout = assets.layout(PACK);
        door = assets.region(PACK, DOOR);
        doorX = layout.x(DOOR);
        doorY = layout.y(DOOR);
        doorWidth = layout.width(DOOR);
        doorHeight = layout.height(DOOR);
        laba = assets.region(PACK, LABA);
        // Hover art is the same region name with "-over" appended, looked up in the same pack.
        labaOver = assets.region(PACK, LABA + "-over");
        labaX = layout.x(LABA);
        labaY = layout.y(LABA);
        labaWidth = layout.width(LABA);
        labaHeight = layout.height(LABA);
    }

    /** @param hovered whether the cursor is over the labaBtn element */
    public void labaHovered(boolean hovered) {
        this.labaHovered = hovered;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // The door is drawn first, so labaBtn is painted over it where the two overlap.
        batch.draw(door, doorX, doorY, doorWidth, doorHeight);
        batch.draw(labaHovered ? labaOver : laba, labaX, labaY, labaWidth, labaHeight);
    }
}
