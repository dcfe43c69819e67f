package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The frame format, as the client's FrameCodec reads and writes it. Server frames are
 * {@code u32 len, u8 compress=0, i32 id, body} with {@code len = body + 5}; client frames are
 * {@code u32 len, i32 id, body} with {@code len = body + 4}. Big-endian.
 */
final class Frames {

    /** One client frame. */
    static final class Frame {
        final int id;
        final byte[] body;

        Frame(int id, byte[] body) {
            this.id = id;
            this.body = body;
        }
    }

    private Frames() {
    }

    /** A server frame holding {@code body}. */
    static byte[] encode(int id, byte[] body) {
        ByteWriter out = new ByteWriter(body.length + 9);
        out.writeInt(body.length + 5);
        // Compression is never used: the client refuses compressed frames.
        out.writeByte(0);
        out.writeInt(id);
        out.writeBytes(body);
        return out.toByteArray();
    }

    /** The client frames of one WebSocket message (the client sends one a message). */
    static List<Frame> decode(byte[] message) {
        List<Frame> frames = new ArrayList<>();
        ByteReader in = new ByteReader(message);
        while (in.bytesAvailable() > 0) {
            int len = in.readInt();
            if (len < 4 || len > in.bytesAvailable()) {
                throw new IllegalStateException("Bad client frame length " + len);
            }
            int id = in.readInt();
            frames.add(new Frame(id, in.readBytes(len - 4)));
        }
        return frames;
    }
}
