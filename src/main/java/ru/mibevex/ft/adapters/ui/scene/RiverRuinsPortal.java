/*
 * Draws a fixed four-cornered portal on the river ruins map and hit-tests points against it in
 * original map pixels. draw lazily builds a 1×1 teal texture and compiles the portal shader once.
 * If compiling fails, the plain texture is drawn at 28% of the batch alpha instead. The batch's
 * shader and packed colour are put back in a finally block.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/** Animated portal quad on the river ruins map, drawn with its own shader when available. */
public final class RiverRuinsPortal implements Disposable {

    /** Portal quad corners in original map pixels. */
    private static final float[] CORNERS = {2195, 625, 2197, 311, 2396, 306, 2398, 625};
    /**
     * Wrapping u_time to a multiple of this value keeps the uniform small as elapsed grows.
     */
    private static final float PERIOD = (float) (Math.PI * 40d);
    private Texture white;
    private ShaderProgram shader;
    private final float[] vertices = new float[20];
    private boolean attempted;

    /**
     * For each edge, taken in CORNERS order, the cross product must be non-negative, and points on
     * an edge count as inside. For example, the centre (2296, 470) gives 2·(−155) + 314·101 =
     * 31404 on the first edge.
     */
    public static boolean contains(int x, int y) {
        for (int at = 0; at < 4; at++) {
            int next = (at + 1) % 4;
            if ((CORNERS[next * 2] - CORNERS[at * 2]) * (y - CORNERS[at * 2 + 1])
                    - (CORNERS[next * 2 + 1] - CORNERS[at * 2 + 1]) * (x - CORNERS[at * 2]) < 0) {
                return false;
            }
        }
        return true;
    }

    public void draw(SpriteBatch batch,
                     float scale,
                     int sceneHeight,
                     float elapsed,
                     boolean hovered,
                     float keepColor) {
        prepare();
        float packed = batch.getPackedColor();
        ShaderProgram previous = batch.getShader();
        Color tint = batch.getColor();
        float color = Color.toFloatBits(tint.r, tint.g, tint.b,
                tint.a * (shader == null ? 0.28f : 1f));
        // y is flipped against the scene height. u is 1 on the last two corners, and v is 1 on the
        // first and last corners, which both lie at map y 625.
        for (int at = 0; at < 4; at++) {
            int base = at * 5;
            vertices[base] = CORNERS[at * 2] * scale;
            vertices[base + 1] = sceneHeight - CORNERS[at * 2 + 1] * scale;
            vertices[base + 2] = color;
            vertices[base + 3] = at >= 2 ? 1 : 0;
            vertices[base + 4] = at == 0 || at == 3 ? 1 : 0;
        }
        try {
            if (shader != null) {
                batch.setShader(shader);
                shader.setUniformf("u_time", elapsed % PERIOD);
                shader.setUniformf("u_hover", hovered ? 1f : 0f);
                shader.setUniformf("u_keep", keepColor);
            }
            batch.draw(white, vertices, 0, vertices.length);
        } finally {
            batch.setShader(previous);
            batch.setPackedColor(packed);
        }
    }

    private void prepare() {
        if (white == null) {
            Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixel.setColor(0.12f, 0.52f, 0.54f, 1f);
            pixel.fill();
            white = new Texture(pixel);
            pixel.dispose();
        }
        // attempted limits compiling to one try even when it fails; dispose resets it so a later
        // draw compiles again.
        if (attempted) {
            return;
        }
        attempted = true;
        shader = new ShaderProgram(Gdx.files.internal("shader/scene.vert"),
                Gdx.files.internal("shader/river-ruins-portal.frag"));
        if (!shader.isCompiled()) {
            Gdx.app.error("riverRuinsPortal", shader.getLog());
            shader.dispose();
            shader = null;
        }
    }

    @Override public void dispose() {
        if (white != null) white.dispose();
        if (shader != null) shader.dispose();
        white = null;
        shader = null;
        attempted = false;
    }
}
