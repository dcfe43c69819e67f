/*
 * Loads and draws the obsidian crystal sprite and the energy ribbons that link each living crystal
 * to its owner. prepare is meant to be called every frame with the roster: it opens the two
 * textures lazily, only while a living crystal is present, and after a load exception it waits two
 * seconds before trying again. draw and covers work in scaled map pixels, with y flipped against
 * the scene height. drawBeams pairs each crystal with its owner through owner, then renders a wavy
 * textured strip through ribbon and point, which share the vertices buffer. dispose drops both
 * textures so that a later prepare can load them again.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.service.ObsidianCrystal;

public final class ObsidianCrystalVisual {
    public static final String IMAGE = "mob/obsidian-crystal/crystal.png";
    public static final String ENERGY = "mob/obsidian-crystal/energy.png";
    private final AssetSource source;
    /**
     * Holds one quad of four corners at five floats each (x, y, packed colour, u, v); it is
     * refilled and reused for every ribbon segment.
     */
    private final float[] vertices = new float[20];
    /**
     * Reusable output for the boss body anchor, so drawBeams allocates nothing per beam.
     */
    private final Vector2 body = new Vector2();
    private Texture texture;
    private Texture energy;
    /**
     * Seconds left before another load attempt is allowed after a load exception.
     */
    private float retry;

    ObsidianCrystalVisual(AssetSource source) {
        this.source = source;
    }

    void prepare(float delta, Iterable<LocationCombatant> roster) {
        // The countdown stops at zero and never goes negative.
        retry = Math.max(0, retry - delta);
        if ((texture != null && energy != null) || retry > 0) {
            return;
        }
        // Only a living crystal in the roster triggers loading, and the method returns after the
        // first one it finds. A missing file leaves its texture null without setting retry, so the
        // next frame checks again at once.
        for (LocationCombatant entity : roster) {
            if (ObsidianCrystal.isCrystal(entity.state()) && entity.state().hp > 0) {
                try {
                    if (texture == null && source.fileReady(IMAGE)
                            && Gdx.files.internal(IMAGE).exists()) {
                        texture = SheetTextures.open(IMAGE);
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                    if (energy == null && source.fileReady(ENERGY)
                            && Gdx.files.internal(ENERGY).exists()) {
                        energy = SheetTextures.open(ENERGY);
                        energy.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        energy.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
                    }
                } catch (RuntimeException error) {
                    // Any texture opened earlier in this call is kept, and only the missing one is
                    // retried after two seconds.
                    retry = 2;
                    Gdx.app.error("map", "Не удалось загрузить кристалл восстановления", error);
                }
                return;
            }
        }
    }

    /**
     * The sprite is drawn 130 px tall and keeps its aspect ratio, so a 200×260 texture gives 100
     * px. Until the texture loads, 85 px stands in for hit tests.
     */
    float width() {
        return texture == null ? 85f
                : texture.getWidth() * 130f / texture.getHeight();
    }

    float top() {
        return 156f;
    }

    /**
     * Dead crystals never hit. The entity and the pointer are converted to scaled pixels the same
     * way, with both y values negated.
     */
    boolean covers(LocationCombatant entity, int x, int y, float scale) {
        return entity.state().hp > 0 && ObsidianCrystal.covers(MapScale.pixel(entity.x(), scale),
                -MapScale.pixel(entity.y(), scale), width(),
                MapScale.pixel(x, scale), -MapScale.pixel(y, scale));
    }

    /**
     * The shadow sits 5 px above the foot line, and the sprite bottom sits 20 px above it plus a
     * per-key bob. Hover tints the sprite red while keeping the batch alpha, and the packed colour
     * is restored afterwards.
     */
    void draw(SpriteBatch batch, GroundShadow shadow, LocationCombatant entity, int height,
              float scale, float elapsed, boolean hover) {
        if (texture == null || entity.state().hp <= 0) {
            return;
        }
        float x = MapScale.pixel(entity.x(), scale);
        float foot = height - MapScale.pixel(entity.y(), scale);
        shadow.drawMap(batch, x, foot + 5f, 0.8f);
        float packed = batch.getPackedColor();
        if (hover) {
            Color color = batch.getColor();
            batch.setColor(1f, 0.8f, 0.8f, color.a);
        }
        batch.draw(texture, x - width() / 2f,
                foot + 20f
                        + ObsidianCrystal.bob(entity.key(), elapsed),
                width(), 130f);
        batch.setPackedColor(packed);
    }

    /**
     * Returns the living, in-combat actor with avatar 200010 whose key equals the crystal's owner
     * key. It returns null when the crystal is dead, has no owner key or has no match.
     */
    static LocationCombatant owner(LocationCombatant crystal, Iterable<LocationCombatant> roster) {
        LocationKey owner = ObsidianCrystal.owner(crystal.state());
        if (owner == null || crystal.state().hp <= 0) {
            return null;
        }
        for (LocationCombatant entity : roster) {
            if (entity.state().avatarId == 200010
                    && entity.state().hp > 0 && entity.combat()
                    && owner.equals(entity.key())) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns how many beams were drawn, which is 0 while the energy texture is missing. A beam
     * starts 91.5 px above the crystal's foot plus the same bob as the sprite. It ends 225 px
     * above the boss's foot unless the spine mob supplies a body anchor.
     */
    int drawBeams(SpriteBatch batch, Iterable<LocationCombatant> roster, SpineMob mobs,
                  int height, float scale, float elapsed) {
        int count = 0;
        if (energy == null) {
            return count;
        }
        float packed = batch.getPackedColor();
        for (LocationCombatant crystal : roster) {
            if (!ObsidianCrystal.isCrystal(crystal.state())) {
                continue;
            }
            LocationCombatant boss = owner(crystal, roster);
            if (boss == null) {
                continue;
            }
            float x = MapScale.pixel(crystal.x(), scale);
            float y = height - MapScale.pixel(crystal.y(), scale)
                    + 20f + 71.5f
                    + ObsidianCrystal.bob(crystal.key(), elapsed);
            float bx = MapScale.pixel(boss.x(), scale);
            float by = height - MapScale.pixel(boss.y(), scale)
                    + 225f;
            if (mobs != null && mobs.bodyAnchor(boss, height, scale, body)) {
                bx = body.x;
                by = body.y;
            }
            float dx = bx - x;
            float dy = by - y;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            ribbon(batch, x, y, dx, dy, length, elapsed);
            count++;
        }
        batch.setPackedColor(packed);
        return count;
    }

    private void ribbon(SpriteBatch batch, float x, float y, float dx, float dy, float length,
                        float elapsed) {
        if (length < 1) {
            return;
        }
        // Draws 32 quads from t=a to t=b along the beam, and (nx, ny) is the unit normal to its
        // direction. Alpha throbs between 0.65 and 0.95 of the batch alpha. Corners are written in
        // the order a−, a+, b+, b−.
        final int segments = 32;
        final float throbSpeed = 5f;
        final float throbRange = 0.15f;
        float nx = -dy / length;
        float ny = dx / length;
        Color tint = batch.getColor();
        float packed = Color.toFloatBits(tint.r, tint.g, tint.b,
                tint.a * ((0.8f + throbRange * (float) Math.sin(elapsed * throbSpeed))));
        for (int index = 0; index < segments; index++) {
            float a = index / (float) segments;
            float b = (index + 1) / (float) segments;
            point(0, x, y, dx, dy, nx, ny, length, a, -1f, elapsed, packed);
            point(5, x, y, dx, dy, nx, ny, length, a, 1f, elapsed, packed);
            point(10, x, y, dx, dy, nx, ny, length, b, 1f, elapsed, packed);
            point(15, x, y, dx, dy, nx, ny, length, b, -1f, elapsed, packed);
            batch.draw(energy, vertices, 0, vertices.length);
        }
    }

    private void point(int at, float x, float y, float dx, float dy, float nx, float ny,
                       float length, float t, float edge, float elapsed, float packed) {
        // body = sin(πt) is 0 at both ends and 1 in the middle, so the sideways wobble vanishes at
        // the endpoints. The half-width grows from 10 px at the ends to 15 px at t=0.5, pulsing by
        // ±8%. edge picks the side of the strip.
        float body = (float) Math.sin(Math.PI * t);
        float lateral = (float) Math.sin(t * 23f - elapsed * 9f) * 3f
                + (float) Math.sin(t * 61f + elapsed * 13f) * 1.2f;
        lateral *= body;
        float width = (10f + 5f * body)
                * (1f + 0.08f * (float) Math.sin(elapsed * 7f + t * 18f));
        width *= edge;
        float shared = dx * t + nx * (lateral + width);
        float sharedY = dy * t + ny * (lateral + width);
        vertices[at] = x + shared;
        vertices[at + 1] = y + sharedY;
        vertices[at + 2] = packed;
        // u advances one texture repeat per 220 px of beam and scrolls 0.8 per second, tiled by
        // the Repeat wrap set in prepare. v is 1 on the −1 edge and 0 on the +1 edge.
        vertices[at + 3] = t * length / 220f - elapsed * 0.8f;
        vertices[at + 4] = edge < 0 ? 1 : 0;
    }

    /**
     * Textures are nulled so that prepare will load them again.
     */
    void dispose() {
        if (texture != null) {
            texture.dispose();
        }
        if (energy != null) {
            energy.dispose();
        }
        texture = null;
        energy = null;
    }
}
