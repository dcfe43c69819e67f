/*
 * Decodes message 2815 into a ChallengeSentInvitations holding an epoch string, a revision and up
 * to 1000 invitations. Every failed check gives null rather than an exception. This includes a
 * read past the end, an invalid invitation and trailing bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ChallengeSentInvitations;

public final class ChallengeSentInvitationsDecoder
        implements MessageDecoder<ChallengeSentInvitationsMessage> {
    @Override public int protocolId() { return 2815; }

    @Override
    public ChallengeSentInvitationsMessage decode(ByteReader in) {
        try {
            ChallengeSentInvitations out = new ChallengeSentInvitations();
            out.epoch = in.readUTF();
            out.revision = in.readLong();
            // An empty epoch or a negative revision rejects the message before the list is read. A
            // revision of 0 is allowed.
            if (out.epoch.isEmpty() || out.revision < 0) return null;
            int count = ChallengeStateDecoder.count(in, 1000);
            out.invitations = new ArrayList<>(count);
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < count; i++) {
                ChallengeSentInvitations.Invitation item =
                        new ChallengeSentInvitations.Invitation();
                item.id = in.readUTF();
                item.teamId = in.readUTF();
                item.stageId = in.readInt();
                item.targetId = in.readUTF();
                item.targetName = in.readUTF();
                item.remainingSeconds = in.readInt();
                // Each invitation needs a non-empty unique id, non-empty team and target ids, a
                // stage from 1 to 8, and remaining seconds from 0 to 300. For example, stage 9 or
                // 301 seconds makes the whole message null.
                if (item.id.isEmpty() || !ids.add(item.id) || item.teamId.isEmpty()
                        || item.targetId.isEmpty() || item.stageId < 1 || item.stageId > 8
                        || item.remainingSeconds < 0 || item.remainingSeconds > 300) {
                    return null;
                }
                out.invitations.add(item);
            }
            // Leftover bytes after the last invitation also give null.
            return in.bytesAvailable() == 0 ? new ChallengeSentInvitationsMessage(out) : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
