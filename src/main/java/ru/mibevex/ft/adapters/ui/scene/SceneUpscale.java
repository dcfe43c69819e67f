package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Рендерит сцену в свой фреймбуфер и затем выводит его на холст 1250x650.
 *
 * Сцена рисуется в кадр размером с экран, но не больше MapZoom.MAX_WIDTH x
 * MapZoom.MAX_HEIGHT. При выводе кадр может пройти через шейдер тьмы,
 * двухпроходное размытие (по горизонтали в отдельный буфер, затем по
 * вертикали на холст) либо через шейдер масштабирования.
 */
public final class SceneUpscale implements Disposable {

    /** Радиус размытия при силе размытия 1. */
    private static final float BLUR_RADIUS = 12f;

    /** Резкое масштабирование. */
    private static final int CRISP = 0;
    /** Резкое масштабирование со сглаживанием краёв. */
    private static final int CRISP_SMOOTH = 1;
    /** Билинейное растяжение кадра. */
    private static final int SOFT = 2;

    private static final String VERTEX = "shader/scene.vert";
    private static final String FRAGMENT = "shader/scene.frag";
    private static final String BLUR = "shader/blur.frag";
    private static final String[] MODE_NAMES = {
            "резко",
            "резко со сглаживанием краёв",
            "мягко (билинейно)",
    };

    /** null — шейдер не нашёлся или не собрался, тогда остаётся мягкое растяжение. */
    private final ShaderProgram shader;
    /** null — размытие недоступно, кадр выводится без него. */
    private final ShaderProgram blur;
    private int mode;

    /** Сила затемнения от 0 до 1; при 0 проход тьмы не нужен. */
    private float darkAmount;
    /** Множитель и сдвиг цвета реликвии для шейдера тьмы. */
    private float relicMultiplier = 1f;
    private float relicOffset;
    private ShaderProgram darkShader;
    private boolean darkTried;

    /** Текущий кадр: основной либо широкий. */
    private Target target;
    /** Кадр размером с холст 1250x650. */
    private final Target base;
    /** Широкий кадр, создаётся при первом выходе экрана за холст. */
    private Target wide;
    /** Ортопроекция, под неё текущий кадр и рисуется. */
    private final Matrix4 projection;
    /** Видимый размер кадра в буфере. */
    private int width;
    private int height;

    public SceneUpscale() {
        width = 1250;
        height = 650;
        projection = new Matrix4();
        base = new Target(1250, 650);
        target = base;
        // The region is built only after width and height are set, because it takes its size from
        // them.
        cornerOf(base.buffer, base.frame);
        shader = load(FRAGMENT);
        blur = load(BLUR);
        mode = shader == null ? SOFT : CRISP;
    }

    /** Сила затемнения, обрезается до отрезка [0, 1]. */
    public void dark(float amount) {
        darkAmount = Math.max(0f, Math.min(1f, amount));
    }

    /** Цвет реликвии: множитель и сдвиг для шейдера тьмы. */
    public void relicColor(float multiplier, float offset) {
        relicMultiplier = multiplier;
        relicOffset = offset;
    }

    private static FrameBuffer linear(int width, int height) {
        FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        buffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return buffer;
    }

    /**
     * Points the region at the drawn width x height corner of the buffer. Framebuffer textures are
     * stored bottom-up, so the region is flipped vertically to draw upright.
     */
    private void cornerOf(FrameBuffer buffer, TextureRegion region) {
        region.setTexture(buffer.getColorBufferTexture());
        region.setRegion(0, 0, width, height);
        region.flip(false, true);
    }

    private static ShaderProgram load(String fragment) {
        if (!Gdx.files.internal(VERTEX).exists() || !Gdx.files.internal(fragment).exists()) {
            Gdx.app.error("scene", "нет файлов шейдера " + VERTEX + " и " + fragment
                    + " — сцена выводится без этого прохода");
            return null;
        }
        ShaderProgram program = new ShaderProgram(Gdx.files.internal(VERTEX), Gdx.files.internal(fragment));
        if (!program.isCompiled()) {
            Gdx.app.error("scene", "шейдер " + fragment + " не собрался: " + program.getLog());
            program.dispose();
            return null;
        }
        return program;
    }

    /**
     * Начинает рисование сцены в кадр размером с экран, но не больше
     * MapZoom.MAX_WIDTH x MapZoom.MAX_HEIGHT.
     */
    public void begin(int screenWidth, int screenHeight) {
        // Screen sizes above the limits are cut, so the frame never outgrows the wide buffer
        // allocated at the maximum size.
        width = Math.min(screenWidth, MapZoom.MAX_WIDTH);
        height = Math.min(screenHeight, MapZoom.MAX_HEIGHT);
        // Если кадр не помещается в основной буфер, рисуем в широкий.
        boolean fits = width <= 1250 && height <= 650;
        if (!fits && wide == null) {
            // The wide buffer is created once at the maximum size and kept, so later screen
            // resizes need no new allocation.
            wide = new Target(MapZoom.MAX_WIDTH, MapZoom.MAX_HEIGHT);
        }
        target = fits ? base : wide;
        target.buffer.begin();
        // Only the corner that matches the frame size is drawn. The rest of a larger buffer stays
        // unused.
        Gdx.gl.glViewport(0, 0, width, height);
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        // Регион кадра охватывает только нарисованную часть буфера.
        cornerOf(target.buffer, target.frame);
    }

    /** Заканчивает рисование в кадр и возвращает вьюпорт экрана. */
    public void end(Viewport viewport) {
        target.buffer.end();
        viewport.apply();
    }

    /** Выводит кадр без размытия. */
    public void draw(Batch batch, Viewport viewport) {
        draw(batch, viewport, 0f);
    }

    /** {@code blurAmount} — 0 без размытия, 1 на полный радиус. */
    public void draw(Batch batch, Viewport viewport, float blurAmount) {
        TextureRegion source = darkPass(batch);
        // После прохода тьмы вьюпорт остался от её буфера, возвращаем экранный.
        if (source != target.frame) {
            viewport.apply();
        }
        boolean blurring = blurAmount > 0f && this.blur != null;

        // Set here because horizontalPass and darkPass reuse this matrix for frame-sized
        // projections.
        projection.setToOrtho2D(0f, 0f, 1250f, 650f);
        if (blurring) {
            horizontalPass(batch, source, blurAmount * BLUR_RADIUS);
            viewport.apply();
        }

        // В мягком режиме шейдер нужен только для широкого кадра,
        // на основном хватает стандартного растяжения.
        boolean grows = target != base;
        boolean smooth = mode == SOFT && (!grows || shader == null);
        // While blurring, the vertical blur pass takes the place of the scale shader, so the
        // scaling uniforms are not set.
        ShaderProgram program = blurring ? this.blur : smooth ? null : shader;

        batch.setProjectionMatrix(projection);
        batch.setShader(program);
        // The frame is opaque and replaces whatever is under it. Blending is turned back on at the
        // end.
        batch.disableBlending();
        batch.begin();
        batch.setColor(Color.WHITE);

        if (blurring) {
            texel(this.blur);
            this.blur.setUniformf("u_direction", 0f, 1f);
            this.blur.setUniformf("u_radius", BLUR_RADIUS * blurAmount);
        } else if (!smooth) {
            texel(shader);
            // In soft mode the shader runs only for the wide frame, and with scale 1 it does no
            // crisp upscaling.
            if (mode == SOFT) {
                shader.setUniformf("u_scale", 1f, 1f);
            } else {
                // Множитель экрана к кадру по обеим осям, не меньше 1.
                shader.setUniformf("u_scale",
                        Math.max(1f, (float) viewport.getScreenWidth() / width),
                        Math.max(1f, (float) viewport.getScreenHeight() / height));
            }
            shader.setUniformf("u_smoothing", mode == CRISP_SMOOTH ? 1f : 0f);
        }

        // After the horizontal pass, its result is the input for the vertical pass.
        TextureRegion source2 = blurring ? target.blurFrame : source;
        batch.draw(source2, 0f, 0f, 1250f, 650f);
        batch.end();

        batch.enableBlending();
        batch.setShader(null);
    }

    /** Горизонтальный проход размытия в отдельный буфер текущего кадра. */
    private void horizontalPass(Batch batch, TextureRegion source, float radius) {
        if (target.blur == null) {
            // Sized to the whole buffer rather than the current frame, so the buffer stays valid
            // when the frame size changes.
            target.blur = linear(target.buffer.getWidth(), target.buffer.getHeight());
        }
        target.blur.begin();
        Gdx.gl.glViewport(0, 0, width, height);
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        cornerOf(target.blur, target.blurFrame);
        batch.setProjectionMatrix(projection.setToOrtho2D(0f, 0f, width, height));
        batch.setShader(blur);
        batch.disableBlending();
        batch.begin();
        batch.setColor(Color.WHITE);
        texel(blur);
        blur.setUniformf("u_direction", 1f, 0f);
        blur.setUniformf("u_radius", radius);
        batch.draw(source, 0f, 0f, width, height);
        batch.end();
        batch.enableBlending();
        target.blur.end();

        // Возвращаем проекцию холста.
        projection.setToOrtho2D(0f, 0f, 1250f, 650f);
    }

    private void texel(ShaderProgram program) {
        float w = target.buffer.getWidth();
        float h = target.buffer.getHeight();
        program.setUniformf("u_texelSize", 1f / w, 1f / h);
        if (width == w && height == h) {
            program.setUniformf("u_uvMax", 1f, 1f);
        } else {
            // Texture coordinate of the last drawn texel. For example, a 1500-wide frame in a
            // 2000-wide buffer gives 1499 / 2000 = 0.7495.
            program.setUniformf("u_uvMax", (width - 1f) / w, (height - 1f) / h);
        }
    }

    /**
     * Если нужно затемнение или цвет реликвии, прогоняет кадр через шейдер
     * тьмы и возвращает результат; иначе возвращает исходный кадр.
     */
    private TextureRegion darkPass(Batch batch) {
        // Без тьмы и с нейтральным цветом реликвии проход не нужен.
        if (darkAmount <= 0f && relicMultiplier == 1f && relicOffset == 0f) {
            return target.frame;
        }
        // Шейдер загружается один раз.
        if (!darkTried) {
            // Set before loading, so a missing or broken shader is tried and logged only once, not
            // every frame.
            darkTried = true;
            darkShader = load("shader/darkworld.frag");
        }
        if (darkShader == null) {
            return target.frame;
        }
        if (target.dark == null) {
            // Sized to the whole buffer, like the blur buffer.
            target.dark = linear(target.buffer.getWidth(), target.buffer.getHeight());
        }
        target.dark.begin();
        Gdx.gl.glViewport(0, 0, width, height);
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        cornerOf(target.dark, target.darkFrame);
        batch.setProjectionMatrix(projection.setToOrtho2D(0f, 0f, width, height));
        batch.setShader(darkShader);
        batch.disableBlending();
        batch.begin();
        batch.setColor(Color.WHITE);
        darkShader.setUniformf("u_dark", darkAmount);
        darkShader.setUniformf("u_relicMultiplier", relicMultiplier);
        darkShader.setUniformf("u_relicOffset", relicOffset);
        batch.draw(target.frame, 0f, 0f, width, height);
        batch.end();
        batch.enableBlending();
        batch.setShader(null);
        target.dark.end();
        return target.darkFrame;
    }

    /** Переключает режим по кругу и возвращает его название. */
    public String nextMode() {
        if (shader == null) {
            return MODE_NAMES[SOFT];
        }
        // Cycles 0, 1, 2 and back to 0. Without the scale shader, mode stays SOFT.
        mode = (mode + 1) % MODE_NAMES.length;
        return MODE_NAMES[mode];
    }

    @Override
    public void dispose() {
        // Each Target also frees its lazily created blur and dark buffers.
        base.dispose();
        if (wide != null) {
            wide.dispose();
        }
        if (shader != null) {
            shader.dispose();
        }
        if (blur != null) {
            blur.dispose();
        }
        if (darkShader != null) {
            darkShader.dispose();
        }
    }

    /** Буфер кадра с лениво создаваемыми буферами размытия и тьмы. */
    private static final class Target {

        final FrameBuffer buffer;
        final TextureRegion frame = new TextureRegion();
        final TextureRegion blurFrame = new TextureRegion();
        final TextureRegion darkFrame = new TextureRegion();
        FrameBuffer blur;
        FrameBuffer dark;

        Target(int width, int height) {
            this.buffer = linear(width, height);
        }

        void dispose() {
            buffer.dispose();
            if (blur != null) {
                blur.dispose();
            }
            if (dark != null) {
                dark.dispose();
            }
        }
    }
}
