/*
 * Opens sheet textures. Files that aren't WebP go straight to libGDX. WebP files are decoded by
 * BitmapFactory into an RGBA8888 Pixmap and uploaded through a managed TextureData. open reads
 * GL_MAX_TEXTURE_SIZE once, decode checks the RIFF length and dimensions before decoding, and
 * toPixmap copies the pixels out. Because the data is managed, libGDX can reload the sheet by
 * calling prepare, which decodes the file again.
 */
package ru.mibevex.ft.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.assets.WebpHeader;

/**
 * WebP-декодер Android (BitmapFactory) → Pixmap; остальные форматы открывает libGDX.
 */
final class AndroidSheetTextures implements SheetTextures.Opener {

    /** Кеш GL_MAX_TEXTURE_SIZE: лист больше него отвергается с именем листа ещё на этапе декода. */
    private int textureSizeLimit;
    /**
     * Queries GL, so it has to run on the thread that owns the GL context.
     */
    @Override public Texture open(FileHandle file) {
        byte[] head = SheetTextures.head(file);
        if (!WebpHeader.isWebp(head)) return new Texture(file);
        // Zero means the limit hasn't been queried yet. After the first WebP sheet, the cached
        // value is reused.
        if (textureSizeLimit == 0) {
            IntBuffer limit = BufferUtils.newIntBuffer(1);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, limit);
            textureSizeLimit = limit.get(0);
        }
        ManagedWebpData data = new ManagedWebpData(file, textureSizeLimit);
        // Prepared here, so decode errors carry the sheet path and surface before any GL texture
        // exists.
        data.prepare();
        try {
            return new Texture(data);
        } finally {
            // After a successful upload, consumePixmap has already cleared the field and this does
            // nothing. If the Texture constructor throws first, the Pixmap is freed here.
            data.discardPreparedPixmap();
        }
    }

    /** WebP → RGBA8888-Pixmap libGDX с проверкой заголовка RIFF и размеров. */
    static Pixmap decode(FileHandle file, int textureSizeLimit) {
        // The whole file is read into memory because both the header checks and BitmapFactory work
        // on the byte array.
        byte[] bytes = file.readBytes();
        try {
            int[] size = WebpHeader.size(bytes);
            if (size == null) throw new GdxRuntimeException("заголовок WebP не разобран");
            // Размер чанка RIFF (little-endian) плюс 8 байт его заголовка
            long declared = ((bytes[4] & 0xffL) | (bytes[5] & 0xffL) << 8 | (bytes[6] & 0xffL) << 16
                    | (bytes[7] & 0xffL) << 24) + 8L;
            // Example: bytes 4..7 = 24 00 00 00 declares 36 + 8 = 44, so the file must be exactly
            // 44 bytes long.
            if (declared != bytes.length)
                throw new GdxRuntimeException("RIFF объявляет " + declared + " байт, в файле "
                        + bytes.length + " — файл обрезан или дописан");
            // The sheet is rejected before decoding, so an oversized sheet never allocates a
            // bitmap.
            if (size[0] > textureSizeLimit || size[1] > textureSizeLimit)
                throw new GdxRuntimeException("размер " + size[0] + "×" + size[1]
                        + " превышает GL_MAX_TEXTURE_SIZE=" + textureSizeLimit);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks for ARGB_8888 in sRGB, unpremultiplied and without density scaling. These are
            // the properties toPixmap checks, and they keep the decoded size equal to the header's
            // size.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            options.inPremultiplied = false;
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // BitmapFactory возвращает null, если декодировать не удалось
            if (bitmap == null) throw new GdxRuntimeException("WebP не декодируется ("
                    + bytes.length + " байт): BitmapFactory не вернул картинку");
            try {
                // The header's dimensions were checked against the limit, so the decoded bitmap
                // must match them too.
                if (bitmap.getWidth() != size[0] || bitmap.getHeight() != size[1])
                    throw new GdxRuntimeException("размер декодированной картинки не совпадает с заголовком WebP");
                return toPixmap(bitmap);
            } finally {
                bitmap.recycle(); // нативная память декода не ждёт GC
            }
        } catch (RuntimeException e) {
            // Every runtime failure above, including this method's own exceptions, is rethrown
            // once with the sheet path prefixed.
            throw new GdxRuntimeException("лист " + file.path() + ": " + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            // Out-of-memory stays an Error rather than becoming a runtime exception. Only the
            // sheet path is added, and the original is kept as the cause.
            OutOfMemoryError named = new OutOfMemoryError("лист " + file.path());
            named.initCause(e);
            throw named;
        }
    }

    /** Bitmap ARGB_8888 со straight alpha → Pixmap RGBA8888 libGDX. */
    static Pixmap toPixmap(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || bitmap.isPremultiplied())
            throw new GdxRuntimeException("BitmapFactory вернул не ARGB_8888 со straight alpha");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pixmap is created directly at the bitmap's size in RGBA8888, so its buffer holds
        // exactly width × height × 4 bytes.
        Pixmap pixmap = new Pixmap(new Gdx2DPixmap(width, height, Gdx2DPixmap.GDX2D_FORMAT_RGBA8888));
        boolean fed = false;
        try {
            ByteBuffer out = pixmap.getPixels();
            ((Buffer) out).clear();
            // A raw copy is used only on little-endian hardware with unpadded rows, e.g. a 256 px
            // wide bitmap whose rows are exactly 1024 bytes. Otherwise pixels are converted row by
            // row.
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
                    && bitmap.getRowBytes() == width * 4) {
                bitmap.copyPixelsToBuffer(out);
            } else {
                int[] row = new int[width];
                // A duplicated big-endian int view, so each int is written high byte first without
                // moving out's own position.
                IntBuffer view = out.duplicate().order(ByteOrder.BIG_ENDIAN).asIntBuffer();
                for (int y = 0; y < height; y++) {
                    bitmap.getPixels(row, 0, width, 0, y, width, 1);
                    for (int x = 0; x < width; x++) {
                        int argb = row[x];
                        // Rotates packed ARGB into RGBA. For example, 0x80FF0000 (alpha 0x80, red)
                        // becomes 0xFF000080, stored as bytes FF 00 00 80, that is R G B A.
                        row[x] = (argb << 8) | (argb >>> 24);
                    }
                    view.put(row);
                }
            }
            ((Buffer) out).position(0);
            fed = true;
        } finally {
            if (!fed) pixmap.dispose(); // на пути исключения нативная память не течёт
        }
        return pixmap;
    }

    /** Managed-данные текстуры: WebP декодируется в prepare(); непринятый текстурой Pixmap
     *  освобождает {@code discardPreparedPixmap}. */
    private static final class ManagedWebpData implements TextureData {
        private final FileHandle file;
        private final int textureSizeLimit;
        private Pixmap pixmap;
        /**
         * Size is kept in fields so getWidth and getHeight stay valid after consumePixmap hands
         * the Pixmap over.
         */
        private int width;
        private int height;

        ManagedWebpData(FileHandle file, int textureSizeLimit) {
            this.file = file;
            this.textureSizeLimit = textureSizeLimit;
        }

        @Override public TextureDataType getType() { return TextureDataType.Pixmap; }
        @Override public boolean isPrepared() { return pixmap != null; }

        @Override
        public void prepare() {
            // Preparing twice without consuming is an error. After a consume, prepare decodes
            // again, which is how a reload gets fresh pixels.
            if (isPrepared()) throw new GdxRuntimeException("лист " + file.path() + ": уже подготовлен");
            pixmap = decode(file, textureSizeLimit);
            width = pixmap.getWidth();
            height = pixmap.getHeight();
        }

        @Override
        public Pixmap consumePixmap() {
            if (!isPrepared())
                throw new GdxRuntimeException("лист " + file.path() + ": сначала вызовите prepare()");
            Pixmap consumed = pixmap;
            // Clearing the field passes ownership to the caller. disposePixmap returning true lets
            // libGDX free the Pixmap after upload.
            pixmap = null;
            return consumed;
        }

        void discardPreparedPixmap() {
            if (pixmap != null) {
                pixmap.dispose();
                pixmap = null;
            }
        }
        @Override public boolean disposePixmap() { return true; }
        /**
         * getType reports Pixmap, so uploads go through consumePixmap, never this method.
         */
        @Override public void consumeCustomData(int target) {
            throw new GdxRuntimeException("WebP-лист загружается через Pixmap");
        }

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public Pixmap.Format getFormat() { return Pixmap.Format.RGBA8888; }
        @Override public boolean useMipMaps() { return false; }
        /**
         * Managed data: after a GL context loss, libGDX rebuilds the texture by preparing this
         * data again, which decodes the file anew.
         */
        @Override public boolean isManaged() { return true; }
    }
}
