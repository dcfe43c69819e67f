/*
 * Renders shaman heal and lightning beams as textured triangle strips chained from the caster
 * through each target in turn. `prepare` must have built the gradient texture before `draw` does
 * anything. The texture's alpha peaks mid-height and fades to zero at both edges, so each quad's v
 * coordinate across its width gives soft ribbon edges. The `origin` and `target` vectors, the
 * point and normal arrays and the vertex array are scratch state reused for every link. For each
 * link, a path is filled into `xs`/`ys`, `buildJoins` derives offset normals, and layered ribbons
 * are submitted one quad at a time.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.function.Function;

import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationShamanCast;
import ru.mibevex.ft.domain.entity.SceneActor;

/**
 * Draws shaman heal and lightning beams between combatants as ribbons textured with a soft
 * vertical alpha gradient.
 */
final class MineShamanBeamVisual {

    /** Height above an actor's base at which beams attach. */
    private static final float ACTOR_CHEST = 105F;
    /**
     * Each beam path has SEGMENTS + 1 points; fork reads up to index + 4, so the indices 6 and 15
     * it is given stay within range.
     */
    private static final int SEGMENTS = 24;

    private final Vector2 origin = new Vector2();
    private final Vector2 target = new Vector2();
    private final float[] xs = new float[SEGMENTS + 1];
    private final float[] ys = new float[SEGMENTS + 1];
    private final float[] normalX = new float[SEGMENTS + 1];
    private final float[] normalY = new float[SEGMENTS + 1];
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v), the layout
     * SpriteBatch.draw(Texture, float[], ...) takes.
     */
    private final float[] vertices = new float[20];
    /**
     * Maps a combatant to the scene actor drawn for it, used as a position fallback when no body
     * anchor exists.
     */
    private final Function<LocationCombatant, ? extends SceneActor> nativeActor;
    private Texture gradient;

    MineShamanBeamVisual(Function<LocationCombatant, ? extends SceneActor> nativeActor) {
        this.nativeActor = nativeActor;
    }

    /** Creates the gradient texture once, when the first shaman casts appear. */
    void prepare(LocationCombatUseCase combat) {
        // Returns early once the texture exists, so repeated calls are cheap.
        if (gradient != null || combat == null || combat.shamanCasts().isEmpty()) return;
        Pixmap pixels = new Pixmap(2, 32, Pixmap.Format.RGBA8888);
        try {
            for (int y = 0; y < pixels.getHeight(); y++) {
                // Maps rows onto -1..1: row 0 → -1, row 31 → 1, row 15 → about -0.03, whose
                // squared intensity gives alpha ≈ 0.94.
                float n = y * 2F / (pixels.getHeight() - 1) - 1F;
                float intensity = 1F - Math.abs(n);
                pixels.setColor(1F, 1F, 1F, intensity * intensity);
                pixels.drawLine(0, y, 1, y);
            }
            gradient = new Texture(pixels);
            gradient.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } finally {
            pixels.dispose();
        }
    }

    /** Draws the visible shaman beams and returns the number of beam links drawn. */
    int draw(
        SpriteBatch batch, LocationCombatUseCase combat, SpineMob mobs, int height, float scale) {
        if (gradient == null || combat == null || !combat.active()) return 0;
        int submitted = 0;
        long now = combat.serverTime();
        // Batch alpha is captured so beam fades multiply the batch's current tint.
        float baseAlpha = batch.getColor().a;
        for (LocationShamanCast cast : combat.shamanCasts()) {
            if (!cast.beamVisible(now) || cast.targets.isEmpty()) continue;
            LocationCombatant caster = combat.find(cast.caster);
            // Dead casters draw nothing, while a caster missing from the combat still draws from
            // the cast's stored coordinates.
            if (caster != null && caster.state().hp <= 0) continue;
            LocationShamanCast.Target first = cast.targets.get(0);
            // Without a staff anchor, origin sits 55 px toward the first target and chest height
            // up, Y flipped against height: caster x 200, target x 300, scale 1 → origin x 255.
            if (caster == null || mobs == null || !mobs.staffAnchor(caster, height, scale, origin)) {
                int x = caster != null ? caster.x() : cast.casterX;
                int y = caster != null ? caster.y() : cast.casterY;
                origin.set(
                    MapScale.pixel(x, scale) + (first.x < x ? -55F : 55F),
                    height - MapScale.pixel(y, scale) + ACTOR_CHEST);
            }
            float elapsed = (now - cast.fireAt) / 1000F;
            // Fades out over the last 190 ms of the cast.
            float alpha = baseAlpha * Math.min(1F, (cast.endsAt - now) / 190F);
            for (int i = 0; i < cast.targets.size(); i++) {
                LocationShamanCast.Target victim = cast.targets.get(i);
                anchor(combat.find(victim.key), victim, mobs, height, scale);
                // Kind 1 is a heal; every other kind is drawn as lightning.
                if (cast.kind == 1) heal(batch, elapsed, alpha);
                else lightning(batch, elapsed, alpha, cast.id.hashCode() * 31 + i);
                // The next link starts where this one ended, so multi-target casts draw a chain.
                origin.set(target);
                submitted++;
            }
        }
        return submitted;
    }

    /**
     * Prefers a living entity's body anchor; otherwise it uses the mapped scene actor, then the
     * entity itself, then the cast's stored target coordinates.
     */
    private void anchor(
        LocationCombatant entity, LocationShamanCast.Target fallback, SpineMob mobs,
        int height, float scale) {
        if (entity != null && entity.state().hp > 0 && mobs != null
            && mobs.bodyAnchor(entity, height, scale, target)) {
            return;
        }
        SceneActor actor = entity == null ? null : nativeActor.apply(entity);
        if (actor == null) actor = entity;
        int x = actor == null ? fallback.x : actor.x();
        int y = actor == null ? fallback.y : actor.y();
        target.set(
            MapScale.pixel(x, scale), height - MapScale.pixel(y, scale) + ACTOR_CHEST);
    }

    private void heal(SpriteBatch batch, float elapsed, float alpha) {
        float length = origin.dst(target);
        if (length < 1F) return;
        // Unit perpendicular to the straight link, along which sway displaces the points.
        float nx = (origin.y - target.y) / length;
        float ny = (target.x - origin.x) / length;
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            // Sine taper is zero at both ends, so the sway never moves the endpoints off their
            // anchors.
            float taper = MathUtils.sin(MathUtils.PI * t);
            float sway = taper * (MathUtils.sin(t * 22F - elapsed * 18F) * 3.5F
                + MathUtils.sin(t * 42F + elapsed * 13F) * 1.2F);
            xs[i] = MathUtils.lerp(origin.x, target.x, t) + sway * nx;
            ys[i] = MathUtils.lerp(origin.y, target.y, t) + sway * ny;
        }
        buildJoins();
        // Layered ribbons: a wide glow, a brighter core and a shimmering centre line.
        ribbon(batch, 16F, Color.toFloatBits(0.06F, 0.92F, 0.25F, 0.66F * alpha));
        ribbon(batch, 7.5F, Color.toFloatBits(0.3F, 1F, 0.51F, 0.9F * alpha));
        // Colour is computed per point and strip blends adjacent values, so brightness ripples
        // along the centre line.
        float sparkle = healingShimmer(0, elapsed, alpha);
        for (int i = 0; i < SEGMENTS; i++) {
            float nextSparkle = healingShimmer(i + 1, elapsed, alpha);
            strip(batch, i, 3F, sparkle, nextSparkle);
            sparkle = nextSparkle;
        }
    }

    private static float healingShimmer(int point, float elapsed, float alpha) {
        float sparkle = 0.7F + MathUtils.sin(point * 0.78F - elapsed * 32F) * 0.26F;
        return Color.toFloatBits(0.81F, 1F, 0.81F, sparkle * alpha);
    }

    private void lightning(SpriteBatch batch, float elapsed, float alpha, int seed) {
        float length = origin.dst(target);
        if (length < 1F) return;
        float nx = (origin.y - target.y) / length;
        float ny = (target.x - origin.x) / length;
        // The frame index changes 23 times a second; noise is seeded per frame, so the bolt shape
        // jumps rather than flows.
        int frame = (int) (elapsed * 23F);
        // A 100 px link gives amplitude 8.5; links of about 118 px or longer are capped at 10.
        float amplitude = Math.min(10F, length * 0.085F);
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            float offset = i == 0 || i == SEGMENTS
                ? 0F : noise(seed + frame * 401 + i * 197) * amplitude * MathUtils.sin(t * MathUtils.PI);
            xs[i] = MathUtils.lerp(origin.x, target.x, t) + offset * nx;
            ys[i] = MathUtils.lerp(origin.y, target.y, t) + offset * ny;
        }
        buildJoins();
        ribbon(batch, 13F, Color.toFloatBits(0.31F, 0.46F, 1F, 0.55F * alpha));
        ribbon(batch, 4.8F, Color.toFloatBits(0.54F, 0.79F, 1F, alpha));
        ribbon(batch, 2.1F, Color.toFloatBits(0.95F, 0.98F, 1F, alpha));
        // Links shorter than 40 px get no side forks.
        if (length < 40F) return;
        fork(batch, 6, 1F, nx, ny, alpha, seed + frame);
        fork(batch, 15, -1F, nx, ny, alpha, seed + frame + 43);
    }

    /**
     * Integer hash returning a deterministic value in [-1, 1]: the extracted byte 0..255 is
     * divided by 127.5, then shifted down by 1; int overflow just wraps.
     */
    private static float noise(int seed) {
        int n = seed * 214013 + 2531011;
        n = (n ^ (n >>> 16)) * 0x45D9F3B;
        return ((n >>> 8) & 0xff) / 127.5F - 1F;
    }

    private void fork(
        SpriteBatch batch, int index, float side, float nx, float ny, float alpha, int seed) {
        // Fork length ranges from 3 to 11 px; the first quad reaches beside point index + 2, the
        // second beside index + 4 at twice that offset.
        float length = 7F + noise(seed) * 4F;
        float ex = xs[index + 2] + nx * side * length;
        float ey = ys[index + 2] + ny * side * length;
        float color = Color.toFloatBits(0.56F, 0.78F, 1F, 0.55F * alpha);
        quad(batch, xs[index], ys[index], ex, ey, 2.5F, color);
        quad(batch, ex, ey, xs[index + 4] + nx * side * length * 2F,
            ys[index + 4] + ny * side * length * 2F, 1.5F, color);
    }

    /**
     * Each interior normal is the sum of the two adjacent segment normals times 1 / max(0.57, 1 +
     * dot), which gives unit length on straight runs (dot 1) and √2 at a right angle. The clamp
     * limits sharp turns to about 1.75; the end points reuse a single segment normal.
     */
    private void buildJoins() {
        float previousX = 0F;
        float previousY = 0F;
        for (int i = 0; i <= SEGMENTS; i++) {
            float nx = previousX;
            float ny = previousY;
            if (i < SEGMENTS) {
                float dx = xs[i + 1] - xs[i];
                float dy = ys[i + 1] - ys[i];
                float length = (float) Math.sqrt(dx * dx + dy * dy);
                nx = -dy / length;
                ny = dx / length;
            }
            float avg = previousX * nx + previousY * ny + 1F;
            float miter = 1F / Math.max(0.57F, avg);
            normalX[i] = (i == 0 ? nx : previousX + nx) * miter;
            normalY[i] = (i == 0 ? ny : previousY + ny) * miter;
            previousX = nx;
            previousY = ny;
        }
    }

    private void ribbon(SpriteBatch batch, float halfWidth, float color) {
        for (int i = 0; i < SEGMENTS; i++) strip(batch, i, halfWidth, color, color);
    }

    /**
     * v runs 0 to 1 across the width so the gradient fades both edges, and u runs along the
     * segment.
     */
    private void strip(SpriteBatch batch, int i, float halfWidth, float color, float nextColor) {
        int next = i + 1;
        float offAX = normalX[i] * halfWidth;
        float offAY = normalY[i] * halfWidth;
        float offBX = normalX[next] * halfWidth;
        float offBY = normalY[next] * halfWidth;
        vertex(0, xs[i] - offAX, ys[i] - offAY, color, 0F, 0F);
        vertex(5, xs[i] + offAX, ys[i] + offAY, color, 0F, 1F);
        vertex(10, xs[next] + offBX, ys[next] + offBY, nextColor, 1F, 1F);
        vertex(15, xs[next] - offBX, ys[next] - offBY, nextColor, 1F, 0F);
        batch.draw(gradient, vertices, 0, vertices.length);
    }

    /**
     * Unjoined fixed-width quad used for forks; segments under 0.1 px are skipped.
     */
    private void quad(
        SpriteBatch batch, float ax, float ay, float bx, float by, float halfWidth, float color) {
        float dx = bx - ax;
        float dy = by - ay;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 0.1F) return;
        float nx = -dy * halfWidth / length;
        float ny = dx * halfWidth / length;
        vertex(0, ax - nx, ay - ny, color, 0F, 0F);
        vertex(5, ax + nx, ay + ny, color, 0F, 1F);
        vertex(10, bx + nx, by + ny, color, 1F, 1F);
        vertex(15, bx - nx, by - ny, color, 1F, 0F);
        batch.draw(gradient, vertices, 0, vertices.length);
    }

    private void vertex(int i, float x, float y, float color, float u, float v) {
        vertices[i] = x;
        vertices[i + 1] = y;
        vertices[i + 2] = color;
        vertices[i + 3] = u;
        vertices[i + 4] = v;
    }

    void dispose() {
        // Nulling the field lets a later prepare build the texture again.
        if (gradient != null) gradient.dispose();
        gradient = null;
    }
}
