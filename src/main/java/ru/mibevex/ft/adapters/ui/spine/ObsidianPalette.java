/*
 * Builds a shader that turns green-dominant pixels red and can fade colour toward gray, and wraps
 * sprite drawables so portraits draw through it. create() compiles a new program and hands it to
 * the caller. portrait() keeps a single program in the skin under a fixed key, so every wrapped
 * portrait shares it. RedPortrait swaps that program onto the batch for each draw and restores the
 * previous shader afterwards.
 */
package ru.mibevex.ft.adapters.ui.spine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public final class ObsidianPalette {
    private static final String SKIN_KEY = "obsidian-boss-palette";

    private static final String VERTEX =
            "attribute vec4 a_position; attribute vec4 a_color; attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans; varying vec4 v_color; varying vec2 v_texCoords;\n"
            + "void main(){v_color=a_color;v_color.a=v_color.a*(255.0/254.0);"
            + "v_texCoords=a_texCoord0;gl_Position=u_projTrans*a_position;}";

    /**
     * A pixel is recoloured only when green exceeds both red and blue by more than 0.0001. For
     * example, (0.2, 0.8, 0.3) has base 0.2 and becomes (0.8, 0.032, 0.024), multiplied by 0.2
     * when u_dormant is 1. u_keep then blends from a weighted gray at 0 to the full colour at 1,
     * and alpha is left as sampled.
     */
    private static final String FRAGMENT =
            "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color; varying vec2 v_texCoords; uniform sampler2D u_texture;"
            + " uniform float u_keep; uniform float u_dormant;\n"
            + "void main(){vec4 color=v_color*texture2D(u_texture,v_texCoords);"
            + "if(color.g>color.r+0.0001&&color.g>color.b+0.0001){"
            + "float base=min(color.r,color.b);"
            + "color.rgb=vec3(color.g,base*0.16,base*0.12)*mix(1.0,0.20,u_dormant);}"
            + "float gray=dot(color.rgb,vec3(0.212671,0.715160,0.072169));"
            + "gl_FragColor=vec4(mix(vec3(gray),color.rgb,u_keep),color.a);}";

    private ObsidianPalette() { }

    public static ShaderProgram create() {
        ShaderProgram shader = new ShaderProgram(VERTEX, FRAGMENT);
        // The log is read before dispose so the exception can carry it.
        if (!shader.isCompiled()) {
            String log = shader.getLog();
            shader.dispose();
            throw new IllegalStateException(
                    "Не собрана красная палитра обсидианового голема: " + log);
        }
        return shader;
    }

    public static SpriteDrawable portrait(SpriteDrawable source, Skin skin) {
        if (!skin.has(SKIN_KEY, ShaderProgram.class)) {
            // Once added, the program belongs to the skin, and a libGDX Skin disposes its
            // Disposable resources when the skin is disposed.
            skin.add(SKIN_KEY, create(), ShaderProgram.class);
        }
        return new RedPortrait(source, skin.get(SKIN_KEY, ShaderProgram.class));
    }

    private static final class RedPortrait extends SpriteDrawable {
        private final ShaderProgram palette;

        RedPortrait(SpriteDrawable source, ShaderProgram palette) {
            super(source);
            this.palette = palette;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            ShaderProgram previous = batch.getShader();
            batch.setShader(palette);
            // Uniforms are set after setShader, which binds the program while the batch is
            // drawing. keep 1 and dormant 0 give full colour with the red recolouring active.
            palette.setUniformf("u_keep", 1f);
            palette.setUniformf("u_dormant", 0f);
            try {
                super.draw(batch, x, y, width, height);
            } finally {
                // The finally block restores the old shader even if drawing throws. On a libGDX
                // batch, that swap flushes the portrait while the palette is still bound.
                batch.setShader(previous);
            }
        }

        @Override
        public void draw(Batch batch,
                         float x,
                         float y,
                         float originX,
                         float originY,
                         float width,
                         float height,
                         float scaleX,
                         float scaleY,
                         float rotation) {
            ShaderProgram previous = batch.getShader();
            batch.setShader(palette);
            // Same shader swap and uniform values as the unrotated overload.
            palette.setUniformf("u_keep", 1f);
            palette.setUniformf("u_dormant", 0f);
            try {
                super.draw(
                        batch,
                        x,
                        y,
                        originX,
                        originY,
                        width,
                        height,
                        scaleX,
                        scaleY,
                        rotation
                );
            } finally {
                batch.setShader(previous);
            }
        }
    }
}
