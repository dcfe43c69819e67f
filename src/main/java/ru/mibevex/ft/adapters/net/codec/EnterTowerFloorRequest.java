/*
 * Encodes request 1011 to start a tower floor; the payload is the single floor integer given to
 * the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 1011 — запустить этаж башни. payload = int floor. */
public final class EnterTowerFloorRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1011;
    private final int floor;

    public EnterTowerFloorRequest(int floor) {
        this.floor = floor;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The floor is sent as is, with no bound check here.
        out.writeInt(floor);
    }
}
