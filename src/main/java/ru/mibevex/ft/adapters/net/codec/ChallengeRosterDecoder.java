/*
 * Decodes roster message 2812 into a ChallengeRoster with a status, a text, a team id, a stage id
 * and two candidate lists, read as friends then guild. Parsing is strict: a malformed candidate or
 * leftover bytes throw inside read. The decode method turns any RuntimeException into a null
 * result, so callers get either a fully valid roster or null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ChallengeRoster;

public final class ChallengeRosterDecoder implements MessageDecoder<ChallengeRosterMessage> {
    @Override
    public int protocolId() {
        return 2812;
    }

    @Override
    public ChallengeRosterMessage decode(ByteReader in) {
        // Any RuntimeException from read becomes null, whether it is a read past the end or a
        // validation failure, so no partial roster escapes.
        try {
            return read(in);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private ChallengeRosterMessage read(ByteReader in) {
        ChallengeRoster roster = new ChallengeRoster();
        roster.status = in.readUnsignedByte();
        roster.message = in.readUTF();
        roster.teamId = in.readUTF();
        roster.stageId = in.readInt();
        roster.friends = candidates(in);
        roster.guild = candidates(in);
        // A payload longer than the expected layout is rejected rather than silently cut short.
        if (in.bytesAvailable() != 0)
            throw new IllegalArgumentException("Challenge roster trailing bytes");
        return new ChallengeRosterMessage(roster);
    }

    private static List<ChallengeRoster.Candidate> candidates(ByteReader in) {
        // Each list may hold from 0 to 10,000 candidates.
        int count = ChallengeStateDecoder.count(in, 10_000);
        List<ChallengeRoster.Candidate> result = new ArrayList<>(count);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < count; i++) {
            ChallengeRoster.Candidate candidate = new ChallengeRoster.Candidate();
            candidate.actorId = in.readUTF();
            candidate.name = in.readUTF();
            candidate.level = in.readInt();
            candidate.roleId = in.readInt();
            int eligible = in.readUnsignedByte();
            candidate.eligible = eligible == 1;
            candidate.reason = in.readUTF();
            // A candidate is rejected if its actor id is empty, if it repeats an earlier id in the
            // same list, or if its eligible byte is anything other than 0 or 1. The id set is
            // built anew for each list, so one actor may appear in both friends and guild.
            if (candidate.actorId.isEmpty() || !ids.add(candidate.actorId) || eligible > 1)
                throw new IllegalArgumentException("Invalid Challenge candidate");
            result.add(candidate);
        }
        return result;
    }
}
