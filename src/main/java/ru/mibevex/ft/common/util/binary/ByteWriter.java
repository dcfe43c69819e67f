/*
 * Builds a big-endian byte sequence in a growable array. Each write first reserves room through
 * ensure, then appends at size and returns this, so calls can be chained. Multi-byte values go
 * high byte first, and writeLong, writeFloat, writeDouble and writeUnsignedInt all come down to
 * writeInt. toByteArray copies out only the first size bytes, and reset rewinds size while keeping
 * the array, so one writer can be reused.
 */
package ru.mibevex.ft.common.util.binary;

import java.nio.charset.StandardCharsets;

/**
 * Сборка байтов в big-endian. Поля пишутся последовательно, {@link #toByteArray} отдает
 * копию записанного.
 */
public final class ByteWriter {

    /**
     * Backing array; cells from index size onward are spare capacity and may still hold old bytes
     * after reset.
     */
    private byte[] data;
    /**
     * Number of bytes written so far, which is also the index where the next byte goes.
     */
    private int size;

    public ByteWriter() {
        this(64);
    }

    public ByteWriter(final int initialCapacity) {
        // Capacity is at least 16, so ensure's doubling always starts from a positive length; a
        // request of 0 or a negative number still gets 16.
        this.data = new byte[Math.max(16, initialCapacity)];
        this.size = 0;
    }

    private void ensure(final int extra) {
        final int needed = size + extra;
        if (needed <= data.length) {
            return;
        }
        // Doubles until the data fits: with capacity 64 and needed 100, cap goes 64 to 128.
        int cap = data.length;
        while (cap < needed) {
            cap <<= 1;
        }
        final byte[] grown = new byte[cap];
        // Only the first size bytes are carried over into the larger array.
        System.arraycopy(data, 0, grown, 0, size);
        this.data = grown;
    }

    /** Текущая длина записанного. */
    public int length() {
        return size;
    }

    public ByteWriter writeBoolean(final boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public ByteWriter writeByte(final int v) {
        ensure(1);
        data[size++] = (byte) v;
        return this;
    }

    public ByteWriter writeShort(final int v) {
        ensure(2);
        // Only the low 16 bits of v are kept: 0x12345 is written as 0x23, 0x45.
        data[size++] = (byte) (v >>> 8);
        data[size++] = (byte) v;
        return this;
    }

    public ByteWriter writeInt(final int v) {
        ensure(4);
        data[size++] = (byte) (v >>> 24);
        data[size++] = (byte) (v >>> 16);
        data[size++] = (byte) (v >>> 8);
        data[size++] = (byte) v;
        return this;
    }

    /** uint32: пишет младшие 4 байта big-endian. */
    public ByteWriter writeUnsignedInt(final long v) {
        // The cast keeps the low 32 bits, so 4294967295L becomes -1 and is written as FF FF FF FF.
        return writeInt((int) v);
    }

    public ByteWriter writeLong(final long v) {
        // High half first, matching the big-endian order of writeInt.
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public ByteWriter writeFloat(final float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public ByteWriter writeDouble(final double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    /** Пишет строку с префиксом длины uint16 (в байтах). */
    public ByteWriter writeUTF(final String s) {
        final byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        // The limit is checked on the encoded byte count, not the character count, because the
        // prefix holds bytes.
        if (utf.length > 0xFFFF) {
            throw new IllegalArgumentException("Строка не помещается в uint16-префикс: " + utf.length + " байт");
        }
        writeShort(utf.length);
        return writeBytes(utf);
    }

    /** Пишет raw UTF-8 байты строки без префикса длины. */
    public ByteWriter writeUTFBytes(final String s) {
        return writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public ByteWriter writeBytes(final byte[] bytes) {
        return writeBytes(bytes, 0, bytes.length);
    }

    public ByteWriter writeBytes(final byte[] bytes, final int offset, final int length) {
        ensure(length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
        return this;
    }

    /** Копия записанного. */
    public byte[] toByteArray() {
        final byte[] out = new byte[size];
        System.arraycopy(data, 0, out, 0, size);
        return out;
    }

    /** Сбрасывает счетчик, не освобождая внутренний буфер. */
    public void reset() {
        this.size = 0;
    }
}
