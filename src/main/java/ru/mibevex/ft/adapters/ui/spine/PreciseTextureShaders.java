/*
 * Gives each incoming batch shader a copy whose v_texCoords varying is declared highp under GL ES,
 * or hands back the original when no copy can be made. choose() caches both outcomes, compiled
 * copies in copies and refused originals in fallback, so each source is examined at most once
 * until dispose() frees the copies and clears both. Originals are never disposed here.
 */
package ru.mibevex.ft.adapters.ui.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Lets nearest avatar regions reach the fragment shader with full precision. */
public final class PreciseTextureShaders implements Disposable {
    private static final String PRECISE =
            "#ifdef GL_ES\nvarying highp vec2 v_texCoords;\n#else\n"
                    + "varying vec2 v_texCoords;\n#endif";
    private static final Pattern TEX_COORDS = Pattern.compile(
            "\\bvarying\\s+(?:(?:lowp|mediump|highp)\\s+)?vec2\\s+v_texCoords\\s*;");

    private final Map<ShaderProgram, ShaderProgram> copies =
            new HashMap<ShaderProgram, ShaderProgram>();
    private final Set<ShaderProgram> fallback = new HashSet<ShaderProgram>();

    public ShaderProgram choose(ShaderProgram source) {
        ShaderProgram cached = copies.get(source);
        if (cached != null) return cached;
        if (fallback.contains(source)) return source;
        // Only the uniforms listed in knownUniform are accepted. Any other uniform, or a listed
        // name with a different type, declines the shader.
        if (!knownUniforms(source)) {
            return decline(source, "custom shader uniforms");
        }
        String vertex = highPrecisionSource(source.getVertexShaderSource());
        String fragment = highPrecisionSource(source.getFragmentShaderSource());
        // Each stage is rewritten on its own. A stage without a matching declaration yields null,
        // and the whole shader is declined.
        if (vertex == null || fragment == null) {
            return decline(source, "custom texture varying");
        }
        ShaderProgram precise = null;
        try {
            precise = new ShaderProgram(vertex, fragment);
            if (!precise.isCompiled()) return decline(source, precise.getLog());
            copies.put(source, precise);
            return precise;
        } catch (RuntimeException unavailable) {
            return decline(source, unavailable.getMessage());
        } finally {
            // Disposes a copy that was created but not cached, which covers both a failed compile
            // and an exception thrown after construction.
            if (precise != null && !copies.containsKey(source)) precise.dispose();
        }
    }

    private ShaderProgram decline(ShaderProgram source, String reason) {
        fallback.add(source);
        // Logging is skipped when no libGDX application exists, so choose() can run without one.
        if (Gdx.app != null) {
            Gdx.app.log("avatar", "Nearest texcoords use the original shader: " + reason);
        }
        return source;
    }

    private static boolean knownUniforms(ShaderProgram source) {
        for (String name : source.getUniforms()) {
            if (!knownUniform(name, source.getUniformType(name))) return false;
        }
        return true;
    }

    static boolean knownUniform(String name, int type) {
        return ("u_projTrans".equals(name) && type == GL20.GL_FLOAT_MAT4)
                || ("u_texture".equals(name) && type == GL20.GL_SAMPLER_2D)
                || (("u_keep".equals(name) || "u_pma".equals(name))
                        && type == GL20.GL_FLOAT);
    }

    static String highPrecisionSource(String source) {
        // A source that already holds the exact replacement block is returned unchanged rather
        // than rewritten again.
        if (source.contains(PRECISE)) return source;
        Matcher declaration = TEX_COORDS.matcher(source);
        // Every matching declaration is replaced: "varying mediump vec2 v_texCoords;" becomes the
        // #ifdef block, with highp under GL ES and no qualifier otherwise.
        return declaration.find()
                ? declaration.replaceAll(Matcher.quoteReplacement(PRECISE))
                : null;
    }

    @Override
    public void dispose() {
        for (ShaderProgram copy : copies.values()) copy.dispose();
        copies.clear();
        fallback.clear();
    }
}
