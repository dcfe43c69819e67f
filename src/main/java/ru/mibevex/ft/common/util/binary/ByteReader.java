package ru.mibevex.ft.common.util.binary;

import java.nio.charset.StandardCharsets;

/**
 * Чтение полей из {@code byte[]} в big-endian.
 *
 * <p>Читает из среза {@code [offset, offset+length)} внешнего массива. Чтение за границами
 * диапазона - {@link IllegalStateException}.
 */
public final class ByteReader {

    private final byte[] data;
    private int pos;
    private final int limit;

    /** Читает все содержимое массива. */
    public ByteReader(final byte[] data) {
        // A null array throws NullPointerException here, before the slice constructor runs.
        this(data, 0, data.length);
    }

    /**
     * Читает срез {@code [offset, offset+length)}.
     */
    public ByteReader(final byte[] data, final int offset, final int length) {
        // The slice must fit inside the array. For example, offset 4 and length 8 need at least 12
        // bytes.
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IllegalArgumentException(
                    "Границы вне массива: offset=" + offset + " length=" + length + " size=" + data.length);
        }
        this.data = data;
        this.pos = offset;
        this.limit = offset + length;
    }

    /** Текущая позиция внутри массива (абсолютный индекс). */
    public int position() {
        return pos;
    }

    /** Переставляет позицию (абс. индекс в пределах {@code [0, limit]}). */
    public void position(final int newPosition) {
        // The limit itself is allowed and leaves 0 bytes available.
        if (newPosition < 0 || newPosition > limit) {
            throw new IllegalArgumentException("Позиция вне буфера: " + newPosition);
        }
        this.pos = newPosition;
    }

    public int bytesAvailable() {
        return limit - pos;
    }

    /**
     * This is checked before anything is consumed, so a short read throws and leaves pos where it
     * was.
     */
    private void require(final int n) {
        if (limit - pos < n) {
            throw new IllegalStateException(
                    "Обрыв данных: нужно " + n + " байт, доступно " + (limit - pos)
                            + " (позиция " + pos + ")");
        }
    }

    public boolean readBoolean() {
        return readUnsignedByte() != 0;
    }

    public byte readByte() {
        require(1);
        return data[pos++];
    }

    public int readUnsignedByte() {
        return readByte() & 0xFF;
    }

    public short readShort() {
        require(2);
        // Each byte is masked with 0xFF so its sign does not spread into the high bits. For
        // example, 0x01 0xFF gives 511.
        return (short) (((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF));
    }

    public int readUnsignedShort() {
        // Gives 0..65535. For example, 0xFF 0xFE is -2 as a short and 65534 here.
        return readShort() & 0xFFFF;
    }

    public int readInt() {
        require(4);
        return ((data[pos++] & 0xFF) << 24)
                | ((data[pos++] & 0xFF) << 16)
                | ((data[pos++] & 0xFF) << 8)
                | (data[pos++] & 0xFF);
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    public long readLong() {
        // The left operand is evaluated first, so the high word comes first. The low word is
        // masked so its sign bit does not fill the top half. If only 4 to 7 bytes remain, the
        // first readInt moves pos by 4 before the second one throws.
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** Читает строку с префиксом длины uint16 (в байтах). */
    public String readUTF() {
        // The prefix counts bytes, not characters, so it is at most 65535.
        final int byteLength = readUnsignedShort();
        return readUTFBytes(byteLength);
    }

    /** Читает строку заданной байтовой длины без префикса. */
    public String readUTFBytes(final int byteLength) {
        require(byteLength);
        // Malformed UTF-8 comes back as U+FFFD characters, not as an exception.
        final String s = new String(data, pos, byteLength, StandardCharsets.UTF_8);
        pos += byteLength;
        return s;
    }

    /** Возвращает копию {@code length} байт. */
    public byte[] readBytes(final int length) {
        require(length);
        final byte[] out = new byte[length];
        System.arraycopy(data, pos, out, 0, length);
        pos += length;
        return out;
    }

    /** Возвращает {@link #bytesAvailable()} байт и сдвигает позицию в конец. */
    public byte[] readRemaining() {
        // Returns an empty array when nothing is left.
        return readBytes(bytesAvailable());
    }

    public void skip(final int n) {
        require(n);
        pos += n;
    }
}
