package ru.mibevex.ft.adapters.net;

import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Границы кадров поверх произвольно нарезанных сообщений.
 *
 * Каждое пришедшее сообщение может содержать ни одного, один или сразу
 * несколько кадров. Кадры узнаются по длине из заголовка, хвост до следующего
 * заголовка ждёт.
 *
 * Сжатие не реализовано и явно отвергается: на сжатом кадре разбор падает
 * здесь, а не отдаёт мусор роутеру.
 */
public final class FrameCodec {

    private static final int LEN_FIELD = 4;
    private static final int PROTOCOL_FIELD = 4;

    /** Кадр: номер и тело. */
    public static final class Frame {
        public final int protocolId;
        public final byte[] body;

        Frame(int protocolId, byte[] body) {
            this.protocolId = protocolId;
            this.body = body;
        }
    }

    private byte[] buffer = new byte[8192];
    private int size;

    /** Дошивает кусок транспорта в хвост буфера. */
    public void append(byte[] chunk, int offset, int length) {
        ensure(length);
        System.arraycopy(chunk, offset, buffer, size, length);
        size += length;
    }

    public void append(byte[] chunk) {
        append(chunk, 0, chunk.length);
    }

    /**
     * Достаёт следующий целый кадр.
     * @return кадр или {@code null}, если полного кадра пока нет
     */
    public Frame poll() {
        if (size < LEN_FIELD) {
            return null;
        }
        // Incoming header is a 4-byte big-endian length, then a compression byte and a 4-byte
        // protocol id, both counted in the length. With len=9 the body is 4 bytes and the frame
        // takes 13 bytes of buffer.
        int len = readIntAt(0);
        // A length with the high bit set reads as negative and is rejected here too.
        if (len < 1) {
            throw new IllegalStateException("Некорректная длина кадра: " + len);
        }
        if (size < LEN_FIELD + len) {
            return null;
        }
        int compress = buffer[LEN_FIELD] & 0xFF;
        // Exceptions come before consume, so the frame stays at the head and every later poll
        // throws again until reset.
        if (compress != 0) {
            throw new IllegalStateException(
                    "Сервер прислал сжатый кадр (compress=" + compress
                    + "), а распаковка не реализована. Отключи сжатие на сервере"
                    + " или добавь inflate в FrameCodec.");
        }
        int bodyLen = len - 1;
        if (bodyLen < PROTOCOL_FIELD) {
            throw new IllegalStateException(
                    "Кадр короче идентификатора протокола: " + bodyLen + " байт");
        }
        int protocolId = readIntAt(LEN_FIELD + 1);
        // The body is copied out, so later appends and consumes never change a returned frame.
        byte[] body = new byte[bodyLen - PROTOCOL_FIELD];
        System.arraycopy(buffer, LEN_FIELD + 1 + PROTOCOL_FIELD, body, 0, body.length);
        consume(LEN_FIELD + len);
        return new Frame(protocolId, body);
    }

    /** Собирает клиентский кадр к отправке. */
    public static byte[] encodeRequest(int protocolId, byte[] body) {
        // Outgoing frames carry no compression byte: the length counts id plus body, so a 3-byte
        // body gives length 7 and 11 bytes in all.
        ByteWriter out = new ByteWriter(body.length + LEN_FIELD + PROTOCOL_FIELD);
        out.writeInt(body.length + PROTOCOL_FIELD);
        out.writeInt(protocolId);
        out.writeBytes(body);
        return out.toByteArray();
    }

    /** Сколько байт ждёт разбора. */
    public int buffered() {
        return size;
    }

    public void reset() {
        size = 0;
    }

    private int readIntAt(int index) {
        return ((buffer[index] & 0xFF) << 24)
                | ((buffer[index + 1] & 0xFF) << 16)
                | ((buffer[index + 2] & 0xFF) << 8)
                | (buffer[index + 3] & 0xFF);
    }

    private void consume(int count) {
        // The remainder moves to the front so the next header always starts at index 0.
        int rest = size - count;
        if (rest > 0) {
            System.arraycopy(buffer, count, buffer, 0, rest);
        }
        size = rest;
    }

    private void ensure(int extra) {
        int needed = size + extra;
        if (needed <= buffer.length) {
            return;
        }
        // Capacity doubles until it fits: 8192 bytes needing 20000 grow to 32768.
        int cap = buffer.length;
        while (cap < needed) {
            cap <<= 1;
        }
        byte[] grown = new byte[cap];
        System.arraycopy(buffer, 0, grown, 0, size);
        buffer = grown;
    }
}
