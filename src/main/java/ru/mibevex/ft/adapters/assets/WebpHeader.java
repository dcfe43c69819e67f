package ru.mibevex.ft.adapters.assets;

/** Разбор заголовка WebP: распознавание формата и размер кадра. */
public final class WebpHeader {

    /** Столько байт заголовка нужно для проверки размера. */
    public static final int LENGTH = 30;

    /** Потолок стороны: поля размера 14-битные. */
    public static final int MAX_DIMENSION = 16383;

    private WebpHeader() {
    }

    /** RIFF-контейнер с fourcc WEBP. */
    public static boolean isWebp(byte[] head) {
        // Twelve bytes cover RIFF at 0..3, the chunk size at 4..7 and WEBP at 8..11.
        return head != null && head.length >= 12
                && is(head, 0, "RIFF") && is(head, 8, "WEBP");
    }

    /**
     * Размер {@code { w, h }} по заголовку или {@code null}, если заголовок не разобран
     * или сторона вне 1..{@link #MAX_DIMENSION}.
     */
    public static int[] size(byte[] head) {
        // Requiring LENGTH bytes first keeps every fixed offset below, up to byte 29, in bounds.
        if (!isWebp(head) || head.length < LENGTH) {
            return null;
        }
        int width;
        int height;
        if (is(head, 12, "VP8 ")) {
            // С потерями: стартовый код 9d 01 2a, за ним 14-битные ширина и высота.
            if ((head[23] & 0xff) != 0x9d || (head[24] & 0xff) != 1 || (head[25] & 0xff) != 0x2a) {
                return null;
            }
            // The 14-bit mask drops the two scale bits of each field. A zero result fails the
            // range check below.
            width = u16(head, 26) & 0x3fff;
            height = u16(head, 28) & 0x3fff;
        } else if (is(head, 12, "VP8L")) {
            // Без потерь: сигнатура 0x2f, затем по 14 бит ширины-1 и высоты-1.
            if ((head[20] & 0xff) != 0x2f) {
                return null;
            }
            // Bytes 21..24 form a little-endian 32-bit value. Bits 0..13 hold width-1 and bits
            // 14..27 hold height-1. For example, 0x3fff in the low field gives width 16384, which
            // exceeds MAX_DIMENSION and returns null.
            int bits = u16(head, 21) | u16(head, 23) << 16;
            width = (bits & 0x3fff) + 1;
            height = (bits >>> 14 & 0x3fff) + 1;
        } else if (is(head, 12, "VP8X")) {
            // Расширенный: с 24-го байта 24-битные ширина-1 и высота-1.
            width = u24(head, 24) + 1;
            height = u24(head, 27) + 1;
        } else {
            return null;
        }
        if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            return null;
        }
        return new int[]{width, height};
    }

    private static boolean is(byte[] data, int at, String ascii) {
        for (int i = 0; i < ascii.length(); i++) {
            // Each char is compared as one byte, so only ASCII tags can match.
            if (data[at + i] != (byte) ascii.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }

    private static int u24(byte[] data, int at) {
        return u16(data, at) | (data[at + 2] & 0xff) << 16;
    }
}
