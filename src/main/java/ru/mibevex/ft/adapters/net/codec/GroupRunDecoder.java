package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.GroupRun;
import ru.mibevex.ft.domain.entity.GroupRunCell;

/**
 * A player group-run, protocol 903. This one packet carries the run outcome plus
 * every cell of the lineup chain, each cell a full fight log.
 *
 * <pre>
 *   u08  win
 *   i32  battleId
 *   u08  evaluation
 *   i32  gold
 *   i32  silver
 *   i32  energy
 *   i32  addScore
 *   i32  cellCount
 *   cellCount x GroupRunDecoder.cell
 * </pre>
 *
 * <pre>GroupRunDecoder.cell:
 *   i32  attackActorId
 *   i32  defendActorId
 *   u08  fightType
 *   u08  (skipped)
 *   u08  selfFirst
 *   str  selfName
 *   str  opponentName
 *   u08  selfCount
 *   u08  opponentCount
 *   selfCount x FightBodyCodec.fighter
 *   opponentCount x FightBodyCodec.fighter
 *   2 x FightBodyCodec.car
 *   u16  roundCount
 *   roundCount x FightBodyCodec.round
 *   i64  attackEndHp
 *   i64  defendEndHp
 * </pre>
 */
public final class GroupRunDecoder implements MessageDecoder<GroupRunMessage> {

    public static final int PROTOCOL_ID = 903;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GroupRunMessage decode(ByteReader in) {
        GroupRunMessage m = new GroupRunMessage();
        // Only a byte of exactly 1 reads as true. Every other value is false.
        boolean win = in.readUnsignedByte() == 1;
        int battleId = in.readInt();
        int evaluation = in.readUnsignedByte();
        int gold = in.readInt();
        int silver = in.readInt();
        int energy = in.readInt();
        int addScore = in.readInt();

        int cellCount = in.readInt();
        // Capacity is clamped between 0 and the bytes left, so a bad count cannot force a huge
        // allocation. For example, a count of 1000000 with 40 bytes left reserves 40 slots.
        List<GroupRunCell> cells = new ArrayList<>(Math.max(0, Math.min(cellCount, in.bytesAvailable())));
        // A negative count skips the loop and yields no cells.
        for (int i = 0; i < cellCount; i++) {
            cells.add(cell(in));
        }
        m.run = new GroupRun(win, battleId, evaluation, gold, silver, energy, addScore, cells);
        return m;
    }

    private static GroupRunCell cell(ByteReader in) {
        int attackActorId = in.readInt();
        int defendActorId = in.readInt();
        int fightType = in.readUnsignedByte();
        // The byte must still be consumed to keep later fields aligned.
        in.readUnsignedByte();                          // not used
        boolean selfFirst = in.readUnsignedByte() == 1;
        String selfName = in.readUTF();
        String opponentName = in.readUTF();

        // Both counts are read before either list, so every self fighter precedes every opponent
        // fighter on the wire.
        int selfCount = in.readUnsignedByte();
        int opponentCount = in.readUnsignedByte();
        List<BattleFighter> attackers = new ArrayList<>(selfCount);
        for (int i = 0; i < selfCount; i++) {
            attackers.add(FightBodyCodec.fighter(in, true, true));
        }
        List<BattleFighter> defenders = new ArrayList<>(opponentCount);
        for (int i = 0; i < opponentCount; i++) {
            // Defenders pass fightType != 1 as the second flag, while attackers always pass true.
            defenders.add(FightBodyCodec.fighter(in, fightType != 1, false));
        }
        // Both car blocks are read only to advance the reader. Their results are discarded.
        FightBodyCodec.car(in);
        FightBodyCodec.car(in);

        // The round count is unsigned 16-bit, so a cell holds at most 65535 rounds.
        int roundCount = in.readUnsignedShort();
        List<BattleRound> rounds = new ArrayList<>(roundCount);
        for (int i = 0; i < roundCount; i++) {
            rounds.add(FightBodyCodec.round(in));
        }
        long attackEndHp = in.readLong();
        long defendEndHp = in.readLong();
        return new GroupRunCell(attackActorId, defendActorId, fightType, selfFirst, selfName, opponentName,
                attackers, defenders, rounds, attackEndHp, defendEndHp);
    }
}
