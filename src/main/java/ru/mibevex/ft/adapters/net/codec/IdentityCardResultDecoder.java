/*
 * Decodes the 5521 reply into an IdentityCardResultMessage, which it returns on both success and
 * rejection. Any IllegalStateException from the checks or from readUTFStrict turns into status -1.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.service.IdentityCardPlan;

/** Decoder ответа идентичности. */
public final class IdentityCardResultDecoder implements MessageDecoder<IdentityCardResultMessage> {
    @Override public int protocolId() { return IdentityCardRequest.PROTOCOL_ID; }

    @Override
    public IdentityCardResultMessage decode(ByteReader in) {
        IdentityCardResultMessage result = new IdentityCardResultMessage();
        try {
            // The request id is stored before validation. A rejected reply keeps it if it was
            // read, while the other fields keep their defaults.
            result.requestId = readUTFStrict(in);
            int status = in.readInt();
            String nickname = readUTFStrict(in);
            int gender = in.readInt();
            int roleId = in.readInt();
            if (in.bytesAvailable() != 0 || status < 0 || status > 7) {
                throw new IllegalStateException("Некорректный ответ 5521");
            }
            // Only status 0 is checked as an identity. For example, roleId 3 with gender 1 passes
            // only if IdentityCardPlan.gender(3) returns 1.
            if (status == 0 && (nickname.isEmpty() || roleId < 0 || roleId > 7
                    || gender < 0 || gender > 1 || IdentityCardPlan.gender(roleId) != gender)) {
                throw new IllegalStateException("Некорректная идентичность 5521");
            }
            result.status = status;
            result.nickname = nickname;
            result.gender = gender;
            result.roleId = roleId;
            return result;
        } catch (IllegalStateException invalid) {
            // Reads the rest of the payload via readRemaining before returning the rejected
            // result.
            result.status = -1;
            in.readRemaining();
            return result;
        }
    }

    private static String readUTFStrict(ByteReader in) {
        // Reads an unsigned-short length, then that many bytes. Decoding replaces malformed UTF-8,
        // so the re-encoded bytes differ and the string is rejected.
        int length = in.readUnsignedShort();
        byte[] payload = in.readBytes(length);
        String value = new String(payload, StandardCharsets.UTF_8);
        if (!Arrays.equals(payload, value.getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalStateException("Некорректный UTF8 в ответе 5521");
        }
        return value;
    }
}
