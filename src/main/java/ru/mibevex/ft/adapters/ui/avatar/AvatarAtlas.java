package ru.mibevex.ft.adapters.ui.avatar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.mibevex.ft.adapters.assets.SheetTextures;

/**
 * Кадры аватара, вырезанные из листов атласа, со смещениями
 * <p>
 * число листов задаёт поле {@code pages} в {@code frames.json}, лист каждого кадра —
 * его поле {@code page}
 */
public final class AvatarAtlas implements Disposable {

    /**
     * frames, offsetsX and offsetsY always have the same length, one entry per frame; the textures
     * in sheets are owned and disposed by this atlas
     */
    private final TextureRegion[] frames;
    private final Texture[] sheets;
    private final int[] offsetsX;
    private final int[] offsetsY;

    private AvatarAtlas(final Texture[] sheets, final TextureRegion[] frames,
            final int[] offsetsX, final int[] offsetsY) {
        this.sheets = sheets;
        this.frames = frames;
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
    }

    /**
     * Сколько листов у атласа
     *
     * @param layout разобранный {@code frames.json}
     * @return число листов, не меньше одного
     */
    public static int pageCount(final JsonValue layout) {
        // A missing, zero or negative pages field counts as one sheet
        return Math.max(1, layout.getInt("pages", 1));
    }

    /**
     * Прочитать атлас из internal-ассетов
     * <p>
     * если нет разметки или какого-то листа либо кадр ссылается на несуществующий
     * лист, пишет в лог и возвращает пустой атлас
     *
     * @param assetPath каталог атласа
     * @return атлас, готовый к отрисовке
     */
    public static AvatarAtlas load(final String assetPath) {
        final FileHandle layoutFile = Gdx.files.internal(assetPath + "/" + AtlasFiles.LAYOUT);
        if (!layoutFile.exists() || !Gdx.files.internal(assetPath + "/" + AtlasFiles.pageFile(0)).exists()) {
            Gdx.app.log("avatar", "нет атласа " + assetPath + " — внешность не рисуется");
            return empty();
        }
        final JsonValue layout = new JsonReader().parse(layoutFile);
        final int pages = pageCount(layout);
        // Every sheet is checked for existence before any texture is opened, so a missing sheet
        // yields an empty atlas without loading anything
        for (int page = 1; page < pages; page++) {
            if (!Gdx.files.internal(assetPath + "/" + AtlasFiles.pageFile(page)).exists()) {
                Gdx.app.log("avatar", "нет листа " + AtlasFiles.pageFile(page) + " атласа " + assetPath
                        + " — внешность не рисуется");
                return empty();
            }
        }
        final JsonValue frames = layout.get("frames");
        // Each frame's page is checked against pages before any texture opens; this is what keeps
        // the sheets lookup below in range
        for (JsonValue frame = frames == null ? null : frames.child; frame != null; frame = frame.next) {
            final int page = frame.getInt("page", 0);
            if (page < 0 || page >= pages) {
                // кадр ссылается на лист за пределами pages
                Gdx.app.log("avatar", "кадр атласа " + assetPath + " на листе " + page + " из " + pages
                        + " — раскладка битая, внешность не рисуется");
                return empty();
            }
        }
        final Texture[] sheets = new Texture[pages];
        // A sheet that fails to open leaves its slot and all later slots null; only the slots
        // already filled are disposed
        try {
            for (int page = 0; page < pages; page++) {
                sheets[page] = SheetTextures.open(assetPath + "/" + AtlasFiles.pageFile(page));
            }
        } catch (RuntimeException unreadable) {
            // лист не открылся: освободить уже открытые и пробросить ошибку
            for (final Texture sheet : sheets) {
                if (sheet != null) {
                    sheet.dispose();
                }
            }
            throw unreadable;
        }
        // With no frames array the sheets stay loaded but the atlas has 0 frames, so the actor
        // draws nothing
        final TextureRegion[] cut = new TextureRegion[frames == null ? 0 : frames.size];
        final int[] offsetsX = new int[cut.length];
        final int[] offsetsY = new int[cut.length];
        int index = 0;
        for (JsonValue frame = frames == null ? null : frames.child; frame != null; frame = frame.next, index++) {
            // Missing x, y, width, height or offsets default to 0
            cut[index] = new TextureRegion(sheets[frame.getInt("page", 0)],
                    frame.getInt("x", 0), frame.getInt("y", 0),
                    frame.getInt("width", 0), frame.getInt("height", 0));
            offsetsX[index] = frame.getInt("offsetX", 0);
            offsetsY[index] = frame.getInt("offsetY", 0);
        }
        return new AvatarAtlas(sheets, cut, offsetsX, offsetsY);
    }

    /**
     * Пустой атлас
     *
     * @return атлас без кадров
     */
    public static AvatarAtlas empty() {
        // Holds no textures, so dispose on it does nothing
        return new AvatarAtlas(new Texture[0], new TextureRegion[0], new int[0], new int[0]);
    }

    public int frameCount() {
        return frames.length;
    }

    /** Кадр по индексу с переходом по кругу; null, если кадров нет */
    public TextureRegion frame(final int index) {
        // The index wraps: with 5 frames, index 7 gives frame 2
        return frames.length == 0 ? null : frames[index % frames.length];
    }

    public int offsetX(final int index) {
        return offsetsX.length == 0 ? 0 : offsetsX[index % offsetsX.length];
    }

    public int offsetY(final int index) {
        return offsetsY.length == 0 ? 0 : offsetsY[index % offsetsY.length];
    }

    @Override
    public void dispose() {
        for (final Texture sheet : sheets) {
            // Every slot is non-null here: load either fills them all or throws
            sheet.dispose();
        }
    }
}
