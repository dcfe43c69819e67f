package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A picture drawn through a gray shader while it is marked gray.
 *
 * <p>The shader is switched only while the image is gray and a shader is there. */
public final class GrayImage extends Image {
    /**
     * Both paths are resolved as internal files.
     */
    private static final String FRAGMENT = "shader/gray.frag";
    private static final String VERTEX = "shader/scene.vert";
    private final ShaderProgram shader;
    private boolean gray;

    public GrayImage(final Drawable drawable, final ShaderProgram shader) {
        super(drawable);
        this.shader = shader;
    }

    public void setGray(final boolean gray) {
        this.gray = gray;
    }

    @Override
    public void draw(final Batch batch, final float alpha) {
        // Without a shader, gray is ignored and the image keeps its colour.
        if (!gray || shader == null) {
            super.draw(batch, alpha);
            return;
        }
        // May be null, meaning the batch's default; setting null back restores that default.
        final var previous = batch.getShader();
        // Changing the batch shader flushes what was drawn before, so earlier sprites keep their
        // own shader.
        batch.setShader(shader);
        super.draw(batch, alpha);
        // Restore whatever shader the batch had before.
        batch.setShader(previous);
    }

    /** {@code null} when the files are not there or they do not build — in which case the image
     * keeps its colour. */
    public static ShaderProgram loadShader() {
        // Both files are checked before compiling, so a missing one logs and yields null instead
        // of failing.
        if (!Gdx.files.internal(VERTEX).exists() || !Gdx.files.internal(FRAGMENT).exists()) {
            Gdx.app.error("gray", "нет файлов шейдера " + VERTEX + " и " + FRAGMENT + " — закрытые ступени останутся цветными");
            return null;
        }
        // The caller owns the returned program and must dispose it.
        final var program = new ShaderProgram(Gdx.files.internal(VERTEX), Gdx.files.internal(FRAGMENT));
        if (!program.isCompiled()) {
            Gdx.app.error("gray", "шейдер " + FRAGMENT + " не собрался: " + program.getLog());
            // A program that failed to compile is disposed here, since no caller ever receives it.
            program.dispose();
            return null;
        }
        return program;
    }
}
