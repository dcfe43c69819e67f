/*
 * Decodes challenge state message 2810. It reads a header of status, counters, limits and team
 * ids, then up to 8 stages with reward items, then up to 1000 teams of at most 3 members each,
 * then an optional versioned tail with progress masks. A validation failure throws
 * IllegalArgumentException straight to the caller. The package-level count and items helpers are
 * shared, so ChallengeResultDecoder, ChallengeRosterDecoder and ChallengeSentInvitationsDecoder
 * apply the same bounds checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ChallengeState;

public final class ChallengeStateDecoder implements MessageDecoder<ChallengeStateMessage> {
    @Override
    public int protocolId() {
        return 2810;
    }

    @Override
    public ChallengeStateMessage decode(ByteReader in) {
        ChallengeState state = new ChallengeState();
        state.status = in.readUnsignedByte();
        state.message = in.readUTF();
        state.selectedStageId = in.readInt();
        state.attemptsUsed = in.readInt();
        state.rewardsUsed = in.readInt();
        state.attemptsMax = in.readInt();
        state.rewardsMax = in.readInt();
        state.ownTeamId = in.readUTF();
        state.leaderId = in.readUTF();
        state.running = in.readUnsignedByte() != 0;
        state.lastRunId = in.readUTF();

        int stages = count(in, 8);
        state.stages = new ArrayList<>(stages);
        for (int i = 0; i < stages; i++) {
            ChallengeState.Stage stage = new ChallengeState.Stage();
            stage.id = in.readInt();
            stage.name = in.readUTF();
            stage.level = in.readInt();
            stage.difficulty = in.readUnsignedByte();
            // The stage id must be 1 to 8 and the difficulty 0 to 3. This check runs before the
            // reward fields are read.
            if (stage.id < 1 || stage.id > 8 || stage.difficulty > 3)
                throw new IllegalArgumentException("Неизвестная стадия испытания");
            stage.exp = in.readInt();
            stage.silver = in.readInt();
            stage.energy = in.readInt();
            stage.items = items(in);
            state.stages.add(stage);
        }

        int teams = count(in, 1_000);
        state.teams = new ArrayList<>(teams);
        for (int i = 0; i < teams; i++) {
            ChallengeState.Team team = new ChallengeState.Team();
            team.id = in.readUTF();
            team.stageId = in.readInt();
            team.leaderId = in.readUTF();
            team.name = in.readUTF();
            team.running = in.readUnsignedByte() != 0;
            // A team's stage must be from 1 to 8. The check runs after the running byte has been
            // read.
            if (team.stageId < 1 || team.stageId > 8)
                throw new IllegalArgumentException("Неизвестная стадия команды испытания");

            int members = count(in, 3);
            team.members = new ArrayList<>(members);
            for (int j = 0; j < members; j++) {
                ChallengeState.Member member = new ChallengeState.Member();
                member.actorId = in.readUTF();
                member.name = in.readUTF();
                member.level = in.readInt();
                member.roleId = in.readInt();
                team.members.add(member);
            }
            state.teams.add(team);
        }
        // When no bytes remain, the tail fields are left unset and the progress check is skipped.
        if (in.bytesAvailable() > 0) {
            // Optional versioned tail with progress masks.
            state.version = in.readUnsignedByte();
            state.epoch = in.readUTF();
            state.revision = in.readLong();
            state.clearedMask = in.readUnsignedByte();
            state.unlockedMask = in.readUnsignedByte();
            state.ownTeamRevision = in.readLong();
            // The tail must be version 1, have a non-empty epoch and a positive revision, and use
            // up the payload exactly. Its ownTeamRevision must be 0 when ownTeamId is empty and
            // positive otherwise.
            if (state.version != 1 || state.epoch.isEmpty() || state.revision <= 0
                    || in.bytesAvailable() != 0
                    || (state.ownTeamId.isEmpty() ? state.ownTeamRevision != 0 : state.ownTeamRevision <= 0)) {
                throw new IllegalArgumentException("Некорректная версия состояния испытания");
            }
            // Stage n maps to bit 1 << (n - 1). For stages 2 to 8, except stage 5, an unlocked
            // stage requires the previous stage to be cleared. For example, if stage 3 is unlocked
            // (bit 4), stage 2 must be cleared (bit 2). Stages 1 and 5 may be unlocked without
            // this check.
            for (int stage = 2; stage <= 8; stage++) {
                if (stage == 5 || (state.unlockedMask & (1 << (stage - 1))) == 0)
                    continue;
                if ((state.clearedMask & (1 << (stage - 2))) == 0)
                    throw new IllegalArgumentException("Некорректный прогресс испытания");
            }
        }
        return new ChallengeStateMessage(state);
    }

    /**
     * Reads an int list length and throws if it is below 0 or above max. Each caller passes the
     * limit for its own list.
     */
    static int count(ByteReader in, int max) {
        int count = in.readInt();
        if (count < 0 || count > max)
            throw new IllegalArgumentException("Некорректный размер списка испытания: " + count);
        return count;
    }

    /**
     * Reads up to 64 items, each built from two consecutive ints. Java evaluates arguments left to
     * right, so the first int read becomes the first constructor argument.
     */
    static List<ChallengeState.Item> items(ByteReader in) {
        int count = count(in, 64);
        List<ChallengeState.Item> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) items.add(new ChallengeState.Item(in.readInt(), in.readInt()));
        return items;
    }
}
