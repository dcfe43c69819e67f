package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelRequest;
import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelResultDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Travel on the world map (5531; which global maps are open, 5530, is MapArea's): a travel to a
 * map the game data holds succeeds and the character is invited to it (MapInvite 313), as any map
 * change is; any other target is refused with its status.
 */
final class GlobalMapArea implements Area {

    /** Travel result: done, or no such map. */
    static final int OK = 0, NO_MAP = 1;

    private final World world;

    GlobalMapArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GlobalMapTravelRequest.PROTOCOL_ID, this::travel);
    }

    /** map: the result, then the invitation to load it. */
    private void travel(Client client, ByteReader in) {
        int target = in.readInt();
        boolean known = world.data.map(target) != null;
        client.send(GlobalMapTravelResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(known ? OK : NO_MAP)
                .writeInt(target));
        if (known) {
            client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(target).writeInt(0));
        }
    }
}
