/*
 * Reads a challenge-run result from the reader in a fixed field order into a ChallengeResult and
 * wraps it in a ChallengeResultMessage. The reward item list and the duel count use
 * ChallengeStateDecoder's helpers, so a count outside their bounds throws
 * IllegalArgumentException, which this decoder does not catch. The fighters, cars and rounds of
 * each duel are read through FightBodyCodec and put together into a BattleLog. The stream carries
 * no tags, so fields must be read in exactly the order they were written.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleCar;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.ChallengeResult;

public final class ChallengeResultDecoder implements MessageDecoder<ChallengeResultMessage> {
    @Override
    public int protocolId() {
        return 2813;
    }

    @Override
    public ChallengeResultMessage decode(ByteReader in) {
        ChallengeResult result = new ChallengeResult();
        result.runId = in.readUTF();
        // Any nonzero byte counts as rewarded, while the win flag below is true only when the byte
        // is exactly 1.
        result.rewarded = in.readUnsignedByte() != 0;
        result.exp = in.readInt();
        result.items = ChallengeStateDecoder.items(in);
        result.win = in.readUnsignedByte() == 1;
        result.stageId = in.readInt();
        result.evaluation = in.readUnsignedByte();
        result.gold = in.readInt();
        result.silver = in.readInt();
        result.energy = in.readInt();
        result.fame = in.readInt();
        // A count from 0 to 8 is accepted; a negative count or one above 8 throws.
        int count = ChallengeStateDecoder.count(in, 8);
        result.duels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) result.duels.add(duel(in));
        return new ChallengeResultMessage(result);
    }

    /**
     * Reads one duel in this order: the attacker and defender ints, flag and mode bytes, a win
     * byte, both names, byte-sized fighter counts, the attacker fighters, then the defender
     * fighters, both cars, a short-counted round list and the two HP longs.
     */
    private static ChallengeResult.Duel duel(ByteReader in) {
        int attack = in.readInt();
        int defend = in.readInt();
        int flag = in.readUnsignedByte();
        int mode = in.readUnsignedByte();
        boolean win = in.readUnsignedByte() == 1;
        String attackName = in.readUTF();
        String defendName = in.readUTF();
        int attackerCount = in.readUnsignedByte();
        int defenderCount = in.readUnsignedByte();
        List<BattleFighter> attackers = new ArrayList<>(attackerCount);
        List<BattleFighter> defenders = new ArrayList<>(defenderCount);
        for (int i = 0; i < attackerCount; i++) attackers.add(FightBodyCodec.fighter(in, true, true));
        // For defenders, the second fighter argument is true unless flag equals 1. Attackers
        // always pass true for both flags.
        for (int i = 0; i < defenderCount; i++) defenders.add(FightBodyCodec.fighter(in, flag != 1, false));
        BattleCar attackCar = FightBodyCodec.car(in);
        BattleCar defendCar = FightBodyCodec.car(in);
        int count = in.readUnsignedShort();
        List<BattleRound> rounds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) rounds.add(FightBodyCodec.round(in));
        long ahp = in.readLong();
        long dhp = in.readLong();
        // Fields this message does not carry are passed as zeros and empty lists.
        BattleLog log = new BattleLog(win, mode, 0, 0, 0, 0, 0, 0,
                attackName, defendName, Collections.emptyList(),
                Collections.emptyList(), attackers, defenders,
                attackCar, defendCar, rounds);
        return new ChallengeResult.Duel(attack, defend, ahp, dhp, log);
    }
}
