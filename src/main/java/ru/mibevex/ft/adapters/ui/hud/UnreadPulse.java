package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * The unread mark over a hud button: while something waits unread, the button is drawn once more
 * on top of itself, brightened by the same {@link BrightnessPulse} wave and bright shader that make
 * the function cells flash. Until the shader files are ready, the copy is laid on additively.
 */
public final class UnreadPulse extends Actor implements Disposable {

    private static final String VERTEX = "shader/scene.vert";
    private static final String FRAGMENT = "shader/bright.frag";
    private static final String OFFSET = "u_offset";

    private final AssetSource source;
    private final Actor target;
    private final BrightnessPulse pulse = new BrightnessPulse();
    private ShaderProgram shader;
    /** Set once the shader was tried, so a broken one is neither rebuilt nor logged twice. */
    private boolean tried;

    /**
     * @param source where the shader files are waited for
     * @param target the button that pulses; it must share this actor's parent
     */
    public UnreadPulse(AssetSource source, Actor target) {
        this.source = source;
        this.target = target;
        // Presses go to the button under the mark.
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    /** Starts or stops the pulse. */
    public void showUnread(boolean unread) {
        setVisible(unread);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            pulse.advance(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!target.isVisible()) {
            return;
        }
        ShaderProgram program = shader();
        if (program != null) {
            ShaderProgram was = batch.getShader();
            // Setting the shader flushes and binds it, so the uniform goes in afterwards.
            batch.setShader(program);
            program.setUniformf(OFFSET, pulse.offset());
            target.draw(batch, parentAlpha);
            batch.setShader(was);
            return;
        }
        // Without the shader the copy is added on top, as strong as the wave is bright.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        target.draw(batch, parentAlpha * pulse.offset());
        batch.setBlendFunction(src, dst);
    }

    private ShaderProgram shader() {
        if (shader != null || tried) {
            return shader;
        }
        if (source != null && !(source.fileReady(VERTEX) && source.fileReady(FRAGMENT))) {
            return null;
        }
        tried = true;
        ShaderProgram program = new ShaderProgram(Gdx.files.internal(VERTEX), Gdx.files.internal(FRAGMENT));
        if (!program.isCompiled()) {
            Gdx.app.error("hud", "шейдер " + FRAGMENT + " не собрался: " + program.getLog());
            program.dispose();
            return null;
        }
        shader = program;
        return shader;
    }

    @Override
    public void dispose() {
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
    }
}
