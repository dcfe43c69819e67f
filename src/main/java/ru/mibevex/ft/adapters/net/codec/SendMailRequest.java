/*
 * Encodes a protocol 2203 mail send as three strings: target id, title and text.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Отправка письма; null-поля отправляются пустыми строками. */
public final class SendMailRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 2203;

    private final String targetId;
    private final String title;
    private final String text;

    public SendMailRequest(String targetId, String title, String text) {
        // Nulls become empty strings once, in the constructor, and the fields are final, so encode
        // never passes null to writeUTF.
        this.targetId = targetId == null ? "" : targetId;
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeUTF(targetId);
        out.writeUTF(title);
        out.writeUTF(text);
    }
}
