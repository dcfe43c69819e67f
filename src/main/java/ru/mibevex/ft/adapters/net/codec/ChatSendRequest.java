/*
 * Builds the chat message body sent to the server. The constructor replaces a null text,
 * recipient, item array or face with an empty value. encode then writes the channel, the text, an
 * optional recipient, item reference pairs and an optional face string, always in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 400: отправка сообщения в чат. */
public final class ChatSendRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 400;

    private final int channel;
    private final String message;
    private final String toActorId;

    private final int[] itemRefs;
    private final int faceSize;
    private final String face;

    public ChatSendRequest(int channel, String message, String toActorId, int[] itemRefs, int faceSize, String face) {
        this.channel = channel;
        // A null text, recipient, items array or face becomes an empty value, so encode never has
        // to test for null.
        this.message = message == null ? "" : message;
        this.toActorId = toActorId == null ? "" : toActorId;
        this.itemRefs = itemRefs == null ? new int[0] : itemRefs;
        this.faceSize = faceSize;
        this.face = face == null ? "" : face;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(channel);
        out.writeUTF(message);
        // The recipient string is written only for channel 2; for every other channel it is
        // skipped.
        if (channel == 2) {
            out.writeUTF(toActorId);
        }
        // Item refs are flat pairs, and the count byte is length / 2. With five ints the count is
        // 2, the loop writes indices 0 to 3, and the fifth int is never sent.
        out.writeByte(itemRefs.length / 2);
        for (int i = 0; i + 1 < itemRefs.length; i += 2) {
            out.writeInt(itemRefs[i]);
            out.writeInt(itemRefs[i + 1]);
        }
        out.writeByte(faceSize);
        // faceSize is written even when it is zero, but the face string follows only when faceSize
        // is positive.
        if (faceSize > 0) {
            out.writeUTF(face);
        }
    }
}
