/*
 * Parses a protocol 5613 caravan snapshot in one pass. read returns null when a rule fails: a
 * header value out of range, a bad route or node count, a route that does not run from the origin
 * to its target, or leftover bytes. decode also maps IllegalStateException to null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.CaravanState;

/** Decodes the caravan state sent through protocol 5613; invalid data yields null. */
public final class CaravanDecoder implements MessageDecoder<CaravanMessage> {
    @Override public int protocolId() { return 5613; }

    @Override public CaravanMessage decode(ByteReader in) {
        // Only IllegalStateException is turned into null here. Any other exception propagates to
        // the caller.
        try {
            return read(in);
        } catch (IllegalStateException bad) {
            return null;
        }
    }

    private CaravanMessage read(ByteReader in) {
        int status = in.readUnsignedByte();
        String activeRunId = in.readUTF();
        long activeStartServerTime = in.readLong();
        int activeOriginMapId = in.readInt();
        int directionsLeftIfFail = in.readUnsignedByte();
        int cancelable = in.readUnsignedByte();
        String leaderCanceledNick = in.readUTF();
        long serverNow = in.readLong();
        int todayActiveCount = in.readInt();
        int todayActiveCircleId = in.readInt();
        long nextAvailableServerTime = in.readLong();
        int routeCount = in.readInt();
        // The whole header is read before this check. The limits are status up to 10,
        // directionsLeftIfFail up to 2, cancelable 0 or 1, and zero to three routes.
        if (status > 10 || directionsLeftIfFail > 2 || cancelable > 1
                || routeCount < 0 || routeCount > 3) {
            return null;
        }
        List<CaravanState.Route> routes = new ArrayList<>();
        for (int i = 0; i < routeCount; ++i) {
            int targetMapId = in.readInt();
            int rewardReputation = in.readInt();
            int nodeCount = in.readInt();
            // This is checked before the nodes are read, which guarantees at least two nodes for
            // the first and last lookups below.
            if (nodeCount < 2 || nodeCount > 64 || rewardReputation < 0) return null;
            List<CaravanState.Node> nodes = new ArrayList<>();
            for (int j = 0; j < nodeCount; ++j) {
                nodes.add(new CaravanState.Node(in.readInt(), in.readUTF()));
            }
            // For example, with origin 5 and target 9, the nodes 5, 7, 9 pass but 6, 7, 9 fail.
            if (nodes.get(0).mapId != activeOriginMapId
                    || nodes.get(nodes.size() - 1).mapId != targetMapId) {
                return null;
            }
            routes.add(new CaravanState.Route(targetMapId, rewardReputation, nodes));
        }
        if (in.bytesAvailable() != 0) return null;
        // cancelable is already limited to 0 or 1, so comparing it with 1 gives the boolean.
        return new CaravanMessage(new CaravanState(status, activeRunId, activeStartServerTime,
                activeOriginMapId, directionsLeftIfFail, cancelable == 1, leaderCanceledNick,
                serverNow, todayActiveCount, todayActiveCircleId, nextAvailableServerTime,
                routes));
    }
}
