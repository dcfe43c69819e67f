/*
 * Decodes the protocol 5621 reply into a HalloweenResultMessage, or returns null when a value is
 * out of range or a read fails.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.HalloweenResult;
import ru.mibevex.ft.domain.entity.HalloweenState;

public final class HalloweenResultDecoder implements MessageDecoder<HalloweenResultMessage> {

    @Override
    public int protocolId() {
        return 5621;
    }

    @Override
    public HalloweenResultMessage decode(ByteReader in) {
        try {
            String id = in.readUTF();
            int status = in.readInt();
            String message = in.readUTF();
            int mode = in.readInt();
            int target = in.readInt();
            long charges = in.readLong();
            // Rewards are read through HalloweenStateDecoder.rewards, so the 64-entry cap and the
            // positive item and amount rules apply here too. Its IllegalArgumentException is
            // caught below.
            List<HalloweenState.Reward> rewards = HalloweenStateDecoder.rewards(in);
            // Status must lie in 0..8 and every byte must be consumed. For example, a status of 9
            // yields null.
            if (status < 0 || status > 8 || in.bytesAvailable() != 0) return null;
            return new HalloweenResultMessage(new HalloweenResult(
                    id, status, message, mode, target, charges, rewards));
        } catch (IllegalStateException | IllegalArgumentException e) {
            return null;
        }
    }
}
