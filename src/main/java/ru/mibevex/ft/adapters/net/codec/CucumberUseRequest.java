/*
 * Asks the server to use cucumbers. It sends the caller's request id string, followed by position
 * and num as ints. CucumberUseDecoder reads the reply under the same literal id 5602, taking the
 * request id back first.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 5602: применить огурцы. */
public final class CucumberUseRequest implements OutgoingRequest {

    private final String requestId;
    private final int position;
    private final int num;

    public CucumberUseRequest(String requestId, int position, int num) {
        this.requestId = requestId;
        this.position = position;
        this.num = num;
    }

    @Override
    public int protocolId() {
        return 5602;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(requestId);
        out.writeInt(position);
        out.writeInt(num);
    }
}
