package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.HalloweenStateRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The Halloween event, which the stand-in does not run: its state (5620) says it is closed, and an
 * action (5621) is refused (status 1) with the event's closed message.
 */
final class HalloweenArea implements Area {

    static final int ID = 5620;
    static final int ACTION = 5621;
    static final int REFUSED = 1;
    static final String CLOSED = "Событие сейчас не проводится";

    HalloweenArea(World world) {
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(new HalloweenStateRequest().protocolId(), (client, in) -> sendState(client));
        handlers.on(ACTION, HalloweenArea::action);
    }

    /** Closed: no times, candy, packs or offers, no run. */
    private static void sendState(Client client) {
        ByteWriter out = new ByteWriter();
        out.writeInt(0);
        for (int i = 0; i < 5; i++) {
            out.writeLong(0);
        }
        out.writeInt(0);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        // no packs, no offers, no run
        out.writeInt(0).writeInt(0).writeUTF("");
        client.send(ID, out);
    }

    /** request id, mode, target, run: refused, as the action asked it. */
    private static void action(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int mode = in.readInt();
        int target = in.readInt();
        client.send(ACTION, new ByteWriter().writeUTF(requestId).writeInt(REFUSED).writeUTF(CLOSED)
                .writeInt(mode).writeInt(target).writeLong(0).writeInt(0));
        sendState(client);
    }
}
