/*
 * Draws a texture through a waterfall shader fed a phase that loops every four seconds. The shader
 * is compiled on first use, and the texture is drawn plainly when no shader is available.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

public final class WaterfallLayer implements Disposable {
    private static final float PERIOD = 4f;

    private ShaderProgram shader;
    private boolean attempted;

    public void draw(Batch batch, Texture texture, float x, float y, float width, float height, float elapsed, float keep) {
        // Compilation is tried only once. After a failure, or after dispose(), shader stays null
        // and every draw takes the plain path.
        loadShader();
        if (shader == null) {
            batch.draw(texture, x, y, width, height);
            return;
        }
        ShaderProgram previous = batch.getShader();
        batch.setShader(shader);
        try {
            // Phase runs from 0 to 1 each period: elapsed 9.0 gives 1.0 / 4 = 0.25.
            shader.setUniformf("u_phase", (elapsed % PERIOD) / PERIOD);
            shader.setUniformf("u_keep", keep);
            batch.draw(texture, x, y, width, height);
        } finally {
            // On a libGDX batch, restoring the shader flushes the queued quad first, so the quad
            // renders with this shader and these uniforms.
            batch.setShader(previous);
        }
    }

    private void loadShader() {
        if (attempted) return;
        attempted = true;
        shader = new ShaderProgram(Gdx.files.internal("shader/scene.vert"), Gdx.files.internal("shader/waterfall.frag"));
        if (!shader.isCompiled()) {
            Gdx.app.error("waterfall", shader.getLog());
            shader.dispose();
            shader = null;
        }
    }

    @Override
    public void dispose() {
        if (shader != null) shader.dispose();
        shader = null;
    }
}
