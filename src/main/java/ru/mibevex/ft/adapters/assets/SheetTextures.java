package ru.mibevex.ft.adapters.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Открывает текстуры листов из активов.
 *
 * <p>Декодер платформы подключает лаунчер через {@link #install}; до этого WebP не открывается.
 */
public final class SheetTextures {

    /** Декодер листа — платформенный, подключается через {@link #install}. */
    public interface Opener {
        Texture open(FileHandle file);
    }

    /** До {@link #install} — читатель по умолчанию, WebP он отклоняет. */
    private static Opener opener = SheetTextures::plain;

    private SheetTextures() {
    }

    /**
     * Подключает декодер листа.
     *
     * @throws NullPointerException без декодера
     */
    public static void install(Opener platform) {
        // Refusing null here keeps opener always callable. open never meets a null decoder.
        if (platform == null) {
            throw new NullPointerException("SheetTextures.install: декодер платформы не передан");
        }
        opener = platform;
    }

    /** Сброс к читателю по умолчанию. */
    static void reset() {
        // After a reset, WebP files fail again until the next install.
        opener = SheetTextures::plain;
    }

    public static Texture open(String path) {
        return open(Gdx.files.internal(path));
    }

    static Texture open(FileHandle file) {
        return opener.open(file);
    }

    /** Первые {@link WebpHeader#LENGTH} байт файла, меньше — если файл короче. */
    public static byte[] head(FileHandle file) {
        byte[] head = new byte[WebpHeader.LENGTH];
        int read = 0;
        try (InputStream in = file.read()) {
            // read may return fewer bytes than asked. Loop until the buffer is full or the stream
            // reports its end with -1.
            while (read < head.length) {
                int got = in.read(head, read, head.length - read);
                if (got < 0) {
                    break;
                }
                read += got;
            }
        } catch (IOException fail) {
            throw new GdxRuntimeException("не читается " + file.path() + ": " + fail.getMessage(), fail);
        }
        // A short file gets a trimmed copy. For example, a 10-byte file returns 10 bytes, which
        // fails isWebp below 12 bytes and size below LENGTH.
        return read == head.length ? head : Arrays.copyOf(head, read);
    }

    /** Читатель по умолчанию: не-WebP открывает libGDX, WebP без декодера платформы — отказ. */
    private static Texture plain(FileHandle file) {
        // The header is read in a separate stream before decoding. So each non-WebP open reads the
        // file's start twice.
        if (WebpHeader.isWebp(head(file))) {
            throw new GdxRuntimeException("WebP без декодера платформы: "
                    + file.path() + " — лаунчер не вызвал SheetTextures.install");
        }
        return new Texture(file);
    }

}
