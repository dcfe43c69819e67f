package ru.mibevex.ft.adapters.ui.spine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ScreenUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Экранная проба Spine-скелета. Оборачивает основной экран: отдаёт ему все вызовы, а после его
 * {@code render} дожидается файлов скелета, атласа и страниц атласа из папки {@code dir}, рисует скелет
 * по центру на своём фоне и пишет в logcat (тег {@code spineprobe}), нарисован ли он и движется ли.
 *
 * <p>Спайн не бросает исключений, когда рисовать нечего, поэтому итог берём из двух снимков рамки скелета
 * через {@code glReadPixels}: через {@link #FIRST_LOOK} и {@link #SECOND_LOOK} секунд показа. Первый
 * снимок показывает, сколько пикселей скелета, сплошь чёрных и фона в рамке; разница со вторым — движется
 * ли изображение. Страницы рисуются через {@link TwoColorPolygonBatch} для скелетов с тёмным цветом слотов
 * ({@link TwoColorSkeletons#needs}), иначе через {@link PolygonSpriteBatch}.
 *
 * <p>Если за {@link #GIVE_UP_SECONDS} файлы так и не готовы, проба пишет, каких не хватает, и дальше
 * только заливает экран фоном.
 */
public final class SpineProbe implements ApplicationListener {

    /** Сколько секунд в сумме дожидаемся файлов; после — проба сдаётся. */
    private static final float GIVE_UP_SECONDS = 30f;

    /** Время показа, через которое меряем рамку скелета в первый раз. */
    private static final float FIRST_LOOK = 2f;

    /**
     * Время показа для второго замера рамки. Если изображение между двумя замерами не поменялось,
     * анимация стоит.
     */
    private static final float SECOND_LOOK = 2.8f;

    /** Цвет фона: по нему в замере отличаем пиксели скелета от фона. */
    private static final float BACK_R = 0.25f;
    /**
     * Read back as bytes these come to about 64, 128 and 191 (0.25×255≈64, 0.5×255≈128,
     * 0.75×255≈191), the values count() matches with a tolerance of 2, so changing the colour
     * means changing count() as well.
     */
    private static final float BACK_G = 0.5f;
    private static final float BACK_B = 0.75f;

    /** Доля экрана, которую занимает рамка скелета: по краям оставляем поля. */
    private static final float FILL = 0.8f;

    /** Скелет не считается нарисованным, если сплошь чёрного в рамке не меньше этой доли. */
    private static final float BLACK_SHARE = 0.95f;

    /** Анимация, которую проигрываем по кругу. */
    public static final String IDLE = "idle";

    /** Запасная анимация, если в скелете нет {@link #IDLE}. */
    public static final String EFFECT = "effect";

    /** Тег logcat, по нему отфильтровать результат пробы одной командой. */
    private static final String TAG = "spineprobe";

    private final ApplicationListener game;
    private final AssetSource assets;
    private final String dir;
    private final String skeletonPath;
    private final String atlasPath;
    /** Пути страниц атласа по порядку из его data-файла: дожидаемся всех. */
    private final List<String> pagePaths = new ArrayList<>();
    /** Открытые страницы, ещё не отданные атласу: освобождаем их, если загрузка сорвалась. */
    private final List<Texture> loose = new ArrayList<>();

    /** Разобранный data-файл атласа; текстуры страниц в него подставляем в {@link #load}. */
    private TextureAtlas.TextureAtlasData atlasData;

    /** Атлас, собранный из {@link #atlasData} с открытыми страницами. */
    private TextureAtlas atlas;
    private SkeletonRenderer renderer;

    /** {@link TwoColorPolygonBatch} для скелетов с тёмным цветом слотов, иначе {@link PolygonSpriteBatch}. */
    private PolygonBatch batch;
    private Skeleton skeleton;
    private AnimationState state;

    /** Рамка скелета на кадре, в пикселях {@code glReadPixels} (y снизу). */
    private int lookX, lookY, lookWidth, lookHeight;

    /** Первый замер рамки скелета. {@code null}, пока он не снят. */
    private ByteBuffer firstLook;
    private int firstPainted, firstBlack;

    /** Сколько секунд и кадров показан скелет, отсюда второй замер и счёт кадров в логе. */
    private float shown;
    private int drawn;

    /** Итог уже записан, кадров больше не читаем. */
    private boolean reported;

    /** Сколько секунд и кадров уже дожидаемся файлов. */
    private float waited;
    private int waitFrames;

    /** Проба сорвалась: дальше не ждём и к {@link #load} не подходим. */
    private boolean failed;

    /**
     * @param game   основной экран, которому передаём все вызовы; может быть {@code null}
     * @param assets источник файлов, по нему узнаём, что файлы скелета, атласа и страниц готовы
     * @param dir    папка скелета и атласа
     */
    public SpineProbe(ApplicationListener game, AssetSource assets, String dir) {
        this.game = game;
        this.assets = assets;
        this.dir = trimSlashes(dir);
        this.skeletonPath = skeletonPath(this.dir);
        this.atlasPath = atlasPath(this.dir);
    }

    /**
     * Путь json скелета папки {@code dir}: имя файла — последний отрезок пути, например {@code a/de}
     * даёт {@code a/de/de.json}.
     */
    public static String skeletonPath(String dir) {
        String d = trimSlashes(dir);
        return d + "/" + name(d) + ".json";
    }

    /** Путь атласа папки {@code dir}. Имя то же, что у скелета, лежит рядом с ним. */
    public static String atlasPath(String dir) {
        String d = trimSlashes(dir);
        return d + "/" + name(d) + ".atlas";
    }

    /** Имя файлов: последний отрезок пути папки. */
    private static String name(String dir) {
        // With no slash, lastIndexOf gives -1 and the whole string is the name: "de" gives
        // "de/de.json".
        return dir.substring(dir.lastIndexOf('/') + 1);
    }

    /** Срезает пробелы по краям и хвостовые слеши; {@code null} даёт пустую строку. */
    private static String trimSlashes(String dir) {
        // Example: " a/de// " becomes "a/de".
        String d = dir == null ? "" : dir.trim();
        while (d.endsWith("/")) d = d.substring(0, d.length() - 1);
        return d;
    }

    // ---- ApplicationListener ------------------------------------------------------------------------

    @Override
    public void create() {
        if (game != null) game.create();
        Gdx.app.log(TAG, "жду скелет " + dir + ": " + skeletonPath + ", " + atlasPath
                + " и страницы, названные в атласе");
    }

    @Override
    public void render() {
        // The wrapped screen renders first, and the probe then clears over its whole frame.
        if (game != null) game.render();
        if (skeleton == null && !failed) await();
        if (skeleton == null) clearToBackground();
        else draw();
    }

    /**
     * Каждый кадр проверяет готовность скелета, атласа и страниц. Атлас разбирает, как только он готов,
     * чтобы узнать, каких страниц ждать; скелет грузит, когда готово всё. Через {@link #GIVE_UP_SECONDS}
     * сдаётся с перечнем недостающих файлов.
     */
    private void await() {
        waited += Gdx.graphics.getDeltaTime();
        waitFrames++;
        boolean skeletonReady = assets.fileReady(skeletonPath);
        boolean atlasReady = assets.fileReady(atlasPath);
        // The atlas is parsed only once; after a failed parse, failed is set and waiting stops.
        if (atlasReady && atlasData == null) {
            readAtlas();
            if (failed) return;
        }
        // pagePaths stays empty until the atlas is parsed, and an empty list would count as ready,
        // so the atlasData check is needed.
        boolean pagesReady = atlasData != null && pagesReady();
        if (skeletonReady && pagesReady) { load(); return; }
        // Only time spent waiting counts, summed from frame deltas.
        if (waited >= GIVE_UP_SECONDS) {
            StringBuilder missing = new StringBuilder();
            if (!skeletonReady) missing.append(' ').append(skeletonPath);
            if (!atlasReady) missing.append(' ').append(atlasPath);
            // If the atlas was never parsed, pagePaths is empty and no pages are listed as
            // missing.
            for (String page : pagePaths)
                if (!assets.fileReady(page)) missing.append(' ').append(page);
            fail("не дождался за " + waitFrames + " кадров (" + seconds(waited) + " с):" + missing);
        }
    }

    /** Все ли страницы атласа уже готовы. */
    private boolean pagesReady() {
        boolean all = true;
        for (String page : pagePaths) all &= assets.fileReady(page);
        return all;
    }

    /** Разбирает data-файл атласа без текстур и запоминает пути его страниц. */
    private void readAtlas() {
        FileHandle file = Gdx.files.internal(atlasPath);
        if (!file.exists()) {
            fail("нет файла " + atlasPath + " — не скачался или не собран");
            return;
        }
        try {
            // This only parses the data file; page textures stay unset until load() attaches them.
            atlasData = new TextureAtlas.TextureAtlasData(file, file.parent(), false);
        } catch (RuntimeException e) {
            fail("атлас " + atlasPath + " не разобран: " + e);
            return;
        }
        for (TextureAtlas.TextureAtlasData.Page page : atlasData.getPages())
            pagePaths.add(page.textureFile.path());
        Gdx.app.log(TAG, "атлас " + atlasPath + ": страниц " + pagePaths.size() + " " + pagePaths
                + ", регионов " + atlasData.getRegions().size);
    }

    private void load() {
        // Сбрасываем накопленные ошибки GL, чтобы после загрузки видеть только свои.
        while (Gdx.gl.glGetError() != GL20.GL_NO_ERROR) {
            // вычистить ошибки до замера
        }
        SkeletonData data;
        try {
            if (!Gdx.files.internal(skeletonPath).exists()) {
                fail("нет файла " + skeletonPath + " — не скачался или не собран");
                return;
            }
            // Страницы открываем сами через SheetTextures и подставляем в data-файл до сборки атласа.
            Array<TextureAtlas.TextureAtlasData.Page> pages = atlasData.getPages();
            // Index i lines up with pagePaths because readAtlas filled that list from the same
            // getPages() in the same order. Each texture goes into loose before it is attached, so
            // fail() can dispose it if a later page throws.
            for (int i = 0; i < pages.size; i++) {
                Texture page = SheetTextures.open(pagePaths.get(i));
                loose.add(page);
                pages.get(i).texture = page;
            }
            atlas = new TextureAtlas();
            atlas.load(atlasData);
            // From here the atlas owns the pages and frees them in dispose(). Clearing loose keeps
            // them from being disposed twice if the skeleton json then fails to read.
            loose.clear();
            data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(skeletonPath));
        } catch (RuntimeException e) {
            fail("скелет " + skeletonPath + " не загрузился: " + e);
            return;
        }
        // Errors were cleared before loading, so this value comes from the loading alone.
        int glError = Gdx.gl.glGetError();

        Animation pose = data.findAnimation(IDLE);
        if (pose == null) pose = data.findAnimation(EFFECT);
        StringBuilder names = new StringBuilder();
        for (Animation animation : data.getAnimations())
            names.append(names.length() == 0 ? "" : ", ").append(animation.getName());
        Gdx.app.log(TAG, "скелет " + skeletonPath + ": spine " + data.getVersion()
                + ", костей " + data.getBones().size + ", слотов " + data.getSlots().size
                + ", анимаций " + data.getAnimations().size + " [" + names + "], "
                + (pose == null ? "idle нет" : pose.getName() + " " + seconds(pose.getDuration()) + " с")
                + ", готово за " + waitFrames + " кадров (" + seconds(waited) + " с)");
        String version = data.getVersion();
        // Only a warning; loading goes on with any version.
        if (version == null || !version.startsWith("4.3"))
            Gdx.app.error(TAG, "скелет не из редактора 4.3: версия " + version);

        StringBuilder sheets = new StringBuilder("страницы: GL_MAX_TEXTURE_SIZE=" + maxTextureSize()
                + ", glGetError после загрузки=" + glError);
        Array<TextureAtlas.TextureAtlasData.Page> pages = atlasData.getPages();
        for (int i = 0; i < pages.size; i++) {
            TextureAtlas.TextureAtlasData.Page page = pages.get(i);
            sheets.append("; ").append(pagePaths.get(i)).append(' ')
                    .append(page.texture.getWidth()).append('×').append(page.texture.getHeight())
                    .append(", pma=").append(page.pma)
                    .append(", фильтр ").append(page.minFilter).append('/').append(page.magFilter);
            // Проба рисует прямую альфу, поэтому pma-страницу отмечаем ошибкой.
            if (page.pma) Gdx.app.error(TAG, "страница " + pagePaths.get(i)
                    + " с premultiplied alpha, а проба рисует прямую альфу — края будут тёмными");
        }
        Gdx.app.log(TAG, sheets.toString());

        skeleton = new Skeleton(data);
        skeleton.setupPose();
        // getBounds works on world vertices, so the world transform must be computed first.
        skeleton.updateWorldTransform(Physics.none);

        // Рамка скелета в позе установки.
        skeleton.getBounds(boundsOffset, boundsSize, new FloatArray());
        if (boundsSize.x <= 0 || boundsSize.y <= 0) {
            // Видимых слотов в позе установки нет: берём размер из данных скелета, иначе делить не на что.
            boundsOffset.set(data.getX(), data.getY());
            // The minimum of 1 keeps the divisor in draw() above zero.
            boundsSize.set(Math.max(1f, data.getWidth()), Math.max(1f, data.getHeight()));
        }

        state = new AnimationState(new AnimationStateData(data));
        // The track loops. Without a pose the state has no track, so the skeleton stays in its
        // setup pose.
        if (pose != null) state.setAnimation(0, pose, true);
        else Gdx.app.error(TAG, "в скелете нет анимации idle — рисую позу установки");

        renderer = new SkeletonRenderer();
        // Страницы рисуем с прямой альфой.
        renderer.setPremultipliedAlpha(false);
        if (TwoColorSkeletons.needs(data)) {
            try {
                batch = new TwoColorPolygonBatch();
            } catch (RuntimeException e) {
                fail("шейдер двухцветного батча не собрался: " + e);
                // With skeleton back to null, render() only clears to the background and never
                // calls draw() without a batch, and failed keeps await() from running again.
                skeleton = null;
                return;
            }
            Gdx.app.log(TAG, "батч двухцветный (TwoColorPolygonBatch): у слотов тёмный цвет,"
                    + " шейдер собран, glGetError=" + Gdx.gl.glGetError());
        } else {
            batch = new PolygonSpriteBatch();
        }
    }

    /**
     * Проба не поднялась: пишем причину в лог, чтобы по logcat сразу было видно, чего не хватило,
     * помечаем пробу сорвавшейся и освобождаем открытые страницы. Экран при этом не роняем.
     */
    private void fail(String reason) {
        failed = true;
        Gdx.app.error(TAG, reason);
        for (Texture orphan : loose) orphan.dispose();
        loose.clear();
    }

    private static String maxTextureSize() {
        try {
            IntBuffer size = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, size);
            return String.valueOf(size.get(0));
        } catch (RuntimeException e) {
            return "неизвестен (" + e.getMessage() + ")";
        }
    }

    private final Vector2 boundsOffset = new Vector2();
    private final Vector2 boundsSize = new Vector2();

    /** Заливает весь экран цветом фона. */
    private void clearToBackground() {
        // The wrapped screen may leave a different viewport. The probe draws and reads back in
        // full back-buffer pixels.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        ScreenUtils.clear(BACK_R, BACK_G, BACK_B, 1);
    }

    private void draw() {
        float delta = Gdx.graphics.getDeltaTime();
        state.update(delta);
        state.apply(skeleton);
        skeleton.update(delta);

        int screenWidth = Gdx.graphics.getBackBufferWidth();
        int screenHeight = Gdx.graphics.getBackBufferHeight();
        // Вписываем рамку скелета в долю FILL экрана и ставим её по центру.
        float scale = Math.min(screenWidth * FILL / boundsSize.x, screenHeight * FILL / boundsSize.y);
        float tx = screenWidth / 2f - (boundsOffset.x + boundsSize.x / 2f) * scale;
        float ty = screenHeight / 2f - (boundsOffset.y + boundsSize.y / 2f) * scale;
        skeleton.setScale(scale, scale);
        skeleton.setPosition(tx, ty);
        // Scale and position only take effect after the world transform is recomputed;
        // Physics.update steps physics this frame.
        skeleton.updateWorldTransform(Physics.update);

        // Clearing before drawing leaves only background and skeleton in the frame, which is what
        // count() classifies.
        clearToBackground();
        // Ортопроекция в координаты экрана: (0,0) низ-лево.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, screenWidth, screenHeight);
        batch.begin();
        renderer.draw(batch, skeleton);
        batch.end();
        drawn++;
        shown += delta;

        // The skeleton is still drawn each frame after the report, but nothing more is read back.
        if (reported) return; // итог уже записан

        // shown counts only frames with the skeleton drawn, not the time spent waiting.
        if (firstLook == null && shown >= FIRST_LOOK) {
            // Both edges are clamped to the screen before subtracting, so a frame partly off
            // screen is trimmed. A frame fully off screen gives width or height 0 or less.
            lookX = clamp((int) Math.floor(boundsOffset.x * scale + tx), screenWidth);
            lookY = clamp((int) Math.floor(boundsOffset.y * scale + ty), screenHeight);
            lookWidth = clamp((int) Math.ceil((boundsOffset.x + boundsSize.x) * scale + tx), screenWidth) - lookX;
            lookHeight = clamp((int) Math.ceil((boundsOffset.y + boundsSize.y) * scale + ty), screenHeight) - lookY;
            if (lookWidth <= 0 || lookHeight <= 0) {
                reported = true;
                Gdx.app.error(TAG, "итог " + dir + ": рамка скелета вне экрана, " + lookWidth + "×" + lookHeight);
                return;
            }
            firstLook = read();
            int[] counted = count(firstLook);
            firstPainted = counted[0];
            firstBlack = counted[1];
            int frame = lookWidth * lookHeight;
            Gdx.app.log(TAG, "за " + seconds(shown) + " с показа нарисовано " + drawn
                    + " кадров; рамка скелета " + lookWidth + "×" + lookHeight + " px: скелета "
                    + firstPainted + " (" + percent(firstPainted, frame) + "), сплошь чёрного " + firstBlack
                    + ", фона " + (frame - firstPainted - firstBlack));
        } else if (firstLook != null && shown >= SECOND_LOOK) {
            reported = true;
            // read() reuses the first frame's position and size, so both snapshots are the same
            // size only while the window still contains that frame.
            if (screenWidth < lookX + lookWidth || screenHeight < lookY + lookHeight) {
                // окно стало меньше рамки: двигается ли скелет, не сравниваем.
                Gdx.app.log(TAG, "окно сжалось между считываниями — движение не сравниваю");
                return;
            }
            ByteBuffer moved = read();
            int differs = changed(firstLook, moved);
            // Example: a 200×150 frame is 30000 px, so a drawn skeleton needs more than 300
            // painted and fewer than 28500 black pixels. frame / 100 is integer division.
            int frame = lookWidth * lookHeight;
            Gdx.app.log(TAG, "за " + seconds(SECOND_LOOK - FIRST_LOOK) + " с изменилось " + differs
                    + " px рамки из " + frame + " (" + percent(differs, frame)
                    + "); всего нарисовано " + drawn + " кадров за " + seconds(shown) + " с");

            // Нарисован: больше процента рамки не фон и рамка не почти сплошь чёрная.
            boolean drawnSkeleton = firstPainted > frame / 100 && firstBlack < frame * BLACK_SHARE;
            // Изображение за два замера ни разу не поменялось — анимация стоит.
            boolean moving = differs > 0;
            if (drawnSkeleton && moving) {
                Gdx.app.log(TAG, "итог " + dir + ": скелет нарисован и движется");
            } else {
                Gdx.app.error(TAG, "итог " + dir + ": "
                        + (drawnSkeleton ? "" : "скелет не нарисован; ")
                        + (moving ? "" : "кадр не меняется — анимация стоит"));
            }
        }
    }

    /** Снимок рамки скелета из буфера кадра, RGBA по байту на канал. */
    private ByteBuffer read() {
        // 4 bytes per pixel: a 300×200 frame takes 240000 bytes.
        ByteBuffer buffer = BufferUtils.newByteBuffer(lookWidth * lookHeight * 4);
        Gdx.gl.glReadPixels(lookX, lookY, lookWidth, lookHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer);
        return buffer;
    }

    /** {@code {нарисовано, сплошь чёрного}} по снимку рамки. */
    private static int[] count(ByteBuffer pixels) {
        int painted = 0;
        int black = 0;
        for (int i = 0, n = pixels.capacity() / 4; i < n; i++) {
            int r = pixels.get(i * 4) & 0xff;
            int g = pixels.get(i * 4 + 1) & 0xff;
            int b = pixels.get(i * 4 + 2) & 0xff;
            // Below 8 in every channel counts as solid black.
            if (r < 8 && g < 8 && b < 8) { black++; continue; }
            // пиксель фона: r=64 g=128 b=191 с допуском 2.
            if (Math.abs(r - 64) <= 2 && Math.abs(g - 128) <= 2 && Math.abs(b - 191) <= 2) continue;
            painted++;
        }
        return new int[] {painted, black};
    }

    /** Сколько пикселей заметно поменяли цвет между двумя снимками. */
    private static int changed(ByteBuffer first, ByteBuffer second) {
        int diff = 0;
        // Taking the smaller capacity keeps indexes in range for both buffers.
        for (int i = 0, n = Math.min(first.capacity(), second.capacity()) / 4; i < n; i++) {
            boolean changed = false;
            for (int c = 0; c < 3; c++)
                if (Math.abs((first.get(i * 4 + c) & 0xff) - (second.get(i * 4 + c) & 0xff)) > 8) changed = true;
            if (changed) diff++;
        }
        return diff;
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size, value));
    }

    private static String seconds(float value) {
        // Rounds to one decimal: 2.76 becomes 2.8.
        return String.valueOf(Math.round(value * 10f) / 10f);
    }

    private static String percent(int part, int whole) {
        if (whole <= 0) return "0 %";
        // Example: 1 of 3 gives 333.3, rounded to 333, shown as 33.3 %.
        return Math.round(part * 1000f / whole) / 10f + " %";
    }

    @Override
    public void resize(int width, int height) {
        if (game != null) game.resize(width, height);
    }

    @Override
    public void pause() {
        if (game != null) game.pause();
    }

    @Override
    public void resume() {
        if (game != null) game.resume();
    }

    @Override
    public void dispose() {
        // The atlas frees the pages it owns; loose holds only pages not yet attached to it.
        if (batch != null) batch.dispose();
        if (atlas != null) atlas.dispose();
        // страницы, не отданные атласу.
        for (Texture orphan : loose) orphan.dispose();
        loose.clear();
        if (game != null) game.dispose();
    }
}
