/*
 * Decodes the protocol 2814 invitation inbox and returns null when anything is wrong. read throws
 * IllegalArgumentException for each rule it checks, and decode catches every RuntimeException. So
 * a bad version, count, invitation or trailing byte all yield null, never a partial inbox.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ChallengeInvitations;

public final class ChallengeInvitationsDecoder
        implements MessageDecoder<ChallengeInvitationsMessage> {
    public int protocolId() { return 2814; }
    public ChallengeInvitationsMessage decode(ByteReader input) {
        try { return read(input); }
        catch (RuntimeException invalid) { return null; }
    }

    private ChallengeInvitationsMessage read(ByteReader input) {
        ChallengeInvitations result = new ChallengeInvitations();
        result.epoch = input.readUTF();
        result.revision = input.readLong();
        // An empty epoch or a negative revision is rejected before any invitation is read.
        if (result.epoch.isEmpty() || result.revision < 0) {
            throw new IllegalArgumentException("Invalid Challenge inbox version");
        }
        // ChallengeStateDecoder's count helper receives 1000 as its limit. Anything it throws also
        // becomes null in decode.
        int count = ChallengeStateDecoder.count(input, 1000);
        result.invitations = new ArrayList<>(count);
        Set<String> ids = new HashSet<>();
        for (int index = 0; index < count; index++) {
            ChallengeInvitations.Invitation invite =
                    new ChallengeInvitations.Invitation();
            invite.id = input.readUTF();
            invite.teamId = input.readUTF();
            invite.stageId = input.readInt();
            invite.inviterId = input.readUTF();
            invite.inviterName = input.readUTF();
            invite.chapter = input.readUTF();
            invite.difficulty = input.readUnsignedByte();
            invite.remainingSeconds = input.readInt();
            // HashSet.add returns false for a repeat, so a duplicate id fails the inbox. Stage
            // must be 1 to 8, difficulty 0 to 3, and remaining time 0 to 300 seconds, so 301 is
            // refused.
            if (invite.id.isEmpty() || !ids.add(invite.id)
                    || invite.teamId.isEmpty()
                    || invite.stageId < 1 || invite.stageId > 8
                    || invite.difficulty > 3
                    || invite.remainingSeconds < 0
                    || invite.remainingSeconds > 300) {
                throw new IllegalArgumentException("Invalid Challenge invitation");
            }
            result.invitations.add(invite);
        }
        // Leftover bytes mean the body does not match the expected layout.
        if (input.bytesAvailable() != 0) {
            throw new IllegalArgumentException("Challenge inbox trailing bytes");
        }
        return new ChallengeInvitationsMessage(result);
    }
}
