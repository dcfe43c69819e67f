package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.service.WesternSpruceMine;

/** Sprites of the mining map: the machine, the deposit piles and the crystals. */
final class MiningCrystalVisual implements Disposable {
    /** Original machine sprite size. */
    static final int MACHINE_HEIGHT = 250;
    private static final int MACHINE_WIDTH = 420;
    /** Original deposit-pile height. */
    private static final int DEPOSIT_HEIGHT = 301;
    /** Original heights of the medium and small crystal sprites. */
    private static final int MEDIUM_HEIGHT = 196;
    private static final int SMALL_HEIGHT = 83;
    /** The wall crystal is drawn this far above its anchor. */
    private static final int WALL_RISE = 100;
    private static final String ROOT = "map/west/mine/crystals/";

    private final AssetSource source;
    private Texture machine;
    private Texture deposit;
    private Texture medium;
    private Texture small;

    MiningCrystalVisual(AssetSource source) {
        this.source = source;
    }

    /** Loads the crystal sprites in this mining map's colour. */
    void prepare(int mapId) {
        if (!WesternSpruceMine.contains(mapId)) {
            return;
        }
        // The index assumes every map accepted by WesternSpruceMine.contains falls within the
        // three COLORS entries. Any other id throws ArrayIndexOutOfBoundsException.
        String suffix = "-" + COLORS[mapId - 32195] + ".png";
        // Only missing sprites are loaded. One that came back null because its file was not ready
        // is tried again on the next call.
        if (small == null) {
            small = ready(ROOT + "small" + suffix);
        }
        if (medium == null) {
            medium = ready(ROOT + "medium" + suffix);
        }
        if (deposit == null) {
            deposit = ready(ROOT + "deposit" + suffix);
        }
    }

    /**
     * Returns null until the asset source has the file ready. Callers treat null as nothing to
     * draw yet.
     */
    private Texture ready(String path) {
        if (!source.fileReady(path)) {
            return null;
        }
        Texture texture = SheetTextures.open(path);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    private static final String[] COLORS = {"green", "blue", "red"};

    /** Draws the two deposit piles, the second one mirrored. */
    void drawDeposits(SpriteBatch batch, int height, float scale) {
        if (deposit == null) {
            return;
        }
        draw(batch, deposit, 510, 1000, DEPOSIT_HEIGHT, height, scale, false);
        draw(batch, deposit, 18690, 1000, DEPOSIT_HEIGHT, height, scale, true);
    }

    /** Draws the mining machine at its actor position. */
    void drawMachine(SpriteBatch batch, LocationCombatant actor, int height, float scale) {
        // The machine has no colour variant. It loads on first draw, and the load is retried on
        // each draw while it is still null.
        machine = machine != null ? machine : ready(ROOT + "machine.png");
        if (machine == null) {
            return;
        }
        draw(batch, machine, actor.x(), actor.y(), MACHINE_HEIGHT, height, scale, actor.facingLeft());
    }

    /** Hit-tests the machine sprite, or its original size while the sprite is not loaded. */
    boolean coversMachine(LocationCombatant actor, int mapX, int mapY) {
        // Works in unscaled map units. A loaded 840x500 texture gives 840 * 250 / 500 = 420, the
        // same as MACHINE_WIDTH.
        float width = machine == null ? MACHINE_WIDTH : width(machine, MACHINE_HEIGHT);
        return Math.abs(mapX - actor.x()) <= width / 2
                && mapY >= actor.y() - MACHINE_HEIGHT && mapY <= actor.y();
    }

    /** Draws a map crystal anchored at its actor foot. */
    void drawCrystal(SpriteBatch batch,
                     LocationCombatant crystal,
                     int height,
                     float scale,
                     boolean hovered) {
        // Avatar 200031 uses the small sprite raised by WALL_RISE. Every other avatar uses the
        // medium sprite.
        boolean wall = crystal.avatarId() == 200031;
        Texture texture = wall ? small : medium;
        if (texture == null) {
            return;
        }
        // The packed colour is restored after drawing, so the hover tint does not carry into later
        // draws.
        float packed = batch.getPackedColor();
        if (hovered) {
            Color color = batch.getColor();
            // Hover sets RGB to white and keeps the batch alpha.
            batch.setColor(1f, 1f, 1f, color.a);
        }
        draw(batch, texture, crystal.x(), crystal.y() - (wall ? WALL_RISE : 0),
                wall ? SMALL_HEIGHT : MEDIUM_HEIGHT, height, scale, false);
        batch.setPackedColor(packed);
    }

    /** Draws one foot-anchored sprite scaled to its original height; the batch must be active. */
    private static void draw(SpriteBatch batch,
                             Texture texture,
                             float anchorX,
                             float anchorY,
                             int originalHeight,
                             int sceneHeight,
                             float scale,
                             boolean flip) {
        // Anchors are bottom-centre in map units with y pointing down, so y is flipped against the
        // scene height. For example, with scale 0.5, sceneHeight 1080 and anchorY 1000, y = 580
        // and height = 150.5.
        float height = originalHeight * scale;
        float width = width(texture, height);
        float x = anchorX * scale - width / 2;
        float y = sceneHeight - anchorY * scale;
        batch.draw(texture, x, y, width, height, 0, 0,
                texture.getWidth(), texture.getHeight(), flip, false);
    }

    /**
     * Keeps the texture's aspect ratio. A 200x100 texture drawn 50 high is 100 wide.
     */
    private static float width(Texture texture, float drawnHeight) {
        return texture.getWidth() * drawnHeight / texture.getHeight();
    }

    /** Hit-tests the drawn sprite of a living crystal. */
    boolean covers(LocationCombatant crystal, int mapX, int mapY) {
        boolean wall = crystal.avatarId() == 200031;
        Texture texture = wall ? small : medium;
        // Dead crystals (hp <= 0) are never hit.
        if (texture == null || crystal.state().hp <= 0) {
            return false;
        }
        int height = wall ? SMALL_HEIGHT : MEDIUM_HEIGHT;
        float bottom = crystal.y() - (wall ? WALL_RISE : 0);
        return Math.abs(mapX - crystal.x()) <= width(texture, height) / 2
                && mapY >= bottom - height && mapY <= bottom;
    }

    /** Height of the drawn sprite's top above the crystal's anchor. */
    int rise(LocationCombatant crystal) {
        // The wall crystal's top is 83 + 100 = 183 above its anchor; other crystals' tops are 196
        // above it.
        return crystal.avatarId() == 200031
                ? SMALL_HEIGHT + WALL_RISE : MEDIUM_HEIGHT;
    }

    @Override public void dispose() {
        if (small != null) small.dispose();
        if (medium != null) medium.dispose();
        if (deposit != null) deposit.dispose();
        if (machine != null) machine.dispose();
        // Fields are nulled so later prepare or draw calls reload instead of touching disposed
        // textures.
        small = medium = deposit = machine = null;
    }
}
