/*
 * Turns a protocol 5641 frame into a Message that wraps one MineMachineState, or returns null.
 * Eleven fields are read in a fixed order, then the exact-length check runs, then the range
 * checks. The state object is built only after every check passes, so a caller never sees a partly
 * filled state.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.MineMachineState;

/**
 * Декодер состояния установки рудника (протокол {@code 5641}).
 *
 * <p>Любое несоблюдение формата отбрасывается целиком, а не частично.
 */
public final class MineMachineDecoder implements MessageDecoder<MineMachineDecoder.Message> {

    @Override
    public int protocolId() {
        return 5641;
    }

    @Override
    public Message decode(ByteReader in) {
        // An IllegalStateException thrown anywhere in this block, including by a read that runs
        // out of data, is turned into null by the catch below.
        try {
            int result = in.readUnsignedByte();
            int mode = in.readUnsignedByte();
            int mapId = in.readInt();
            int side = in.readUnsignedByte();
            String installId = in.readUTF();
            String requestId = in.readUTF();
            int access = in.readUnsignedByte();
            int cargo = in.readInt();
            long workEndsAt = in.readLong();
            long pausedUntil = in.readLong();
            long serverTime = in.readLong();
            // Any byte left after serverTime rejects the frame, so a longer layout is never
            // half-read and accepted.
            if (in.bytesAvailable() != 0) {
                return null;
            }
            // result may be 0..11, mode 0..2 and side 0..1; these are unsigned bytes, so none can
            // be negative. access may use only its low three bits, so 0x05 passes and 0x08 fails.
            // cargo must be zero or more. mapId and the three longs are not checked.
            if (result > 11 || mode > 2 || side > 1 || (access & ~0x07) != 0
                    || cargo < 0) {
                return null;
            }
            return new Message(new MineMachineState(result, mode, mapId, side, installId, requestId,
                    access, cargo, workEndsAt, pausedUntil, serverTime));
        } catch (IllegalStateException truncated) {
            return null;
        }
    }

    /** Декодированное состояние одной установки. */
    public static final class Message implements IncomingMessage {

        /** Полное состояние установки. */
        public final MineMachineState state;

        /**
         * Package-private, so only this package's decoder can build a Message.
         */
        Message(MineMachineState state) {
            this.state = state;
        }
    }
}
