/*
 * Turns a battle record frame into a BattleLog by reading fields strictly in wire order: result
 * header, rewards, loot, team names, fighters of both sides, two vehicles, rounds, and finally the
 * vehicle charge section. A frame that does not start with the full-record marker yields a message
 * whose log is null. The charge section is read last because it is checked against the decoded
 * rounds and must consume the rest of the payload.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleCar;
import ru.mibevex.ft.domain.entity.BattleDrop;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleReward;
import ru.mibevex.ft.domain.entity.BattleRound;

/** Декодирует запись боя, набор {@code 900}. */
public final class BattleResultDecoder implements MessageDecoder<BattleResultMessage> {

    public static final int PROTOCOL_ID = 900;

    /** Маркер полной записи; иначе запись не разбирается. */
    private static final int FULL_RECORD = -1;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BattleResultMessage decode(ByteReader payload) {
        BattleResultMessage message = new BattleResultMessage();
        // Anything other than -1 returns at once with log left null and the rest of the payload
        // unread.
        if (payload.readInt() != FULL_RECORD) {
            return message;
        }

        // reportFlag is used only to choose a flag for the right-side fighters below.
        int reportFlag = payload.readUnsignedByte();
        int fightMode = payload.readUnsignedByte();
        boolean win = payload.readBoolean();
        int dungeonId = payload.readInt();
        int star = payload.readUnsignedByte();
        int gold = payload.readInt();
        int coins = payload.readInt();
        int repute = payload.readInt();
        int classRepute = payload.readInt();

        List<BattleReward> rewards = new ArrayList<>();
        // The reward and loot counts are single unsigned bytes, so each list holds at most 255
        // entries; a reward is a byte, an int and a boolean, and a loot entry is two ints.
        int rewardCount = payload.readUnsignedByte();
        for (int i = 0; i < rewardCount; i++) {
            rewards.add(new BattleReward(payload.readUnsignedByte(),
                    payload.readInt(), payload.readBoolean()));
        }

        List<BattleDrop> loot = new ArrayList<>();
        int lootCount = payload.readUnsignedByte();
        for (int i = 0; i < lootCount; i++) {
            loot.add(new BattleDrop(payload.readInt(), payload.readInt()));
        }

        // This int is read only to advance past it; its value is not used.
        payload.readInt();
        String leftTeamName = payload.readUTF();
        String rightTeamName = payload.readUTF();

        int leftFighters = payload.readUnsignedByte();
        int rightFighters = payload.readUnsignedByte();
        List<BattleFighter> leftFighterRecords = new ArrayList<>(leftFighters);
        for (int i = 0; i < leftFighters; i++) {
            leftFighterRecords.add(FightBodyCodec.fighter(payload, true, true));
        }
        List<BattleFighter> rightFighterRecords = new ArrayList<>(rightFighters);
        for (int i = 0; i < rightFighters; i++) {
            // Left fighters are always read with both flags true. Right fighters pass true unless
            // reportFlag is 1, and false as the third argument.
            rightFighterRecords.add(FightBodyCodec.fighter(payload, reportFlag != 1, false));
        }
        BattleCar leftCar = FightBodyCodec.car(payload);
        BattleCar rightCar = FightBodyCodec.car(payload);

        // The round count is an unsigned short, so there can be up to 65,535 rounds.
        int roundCount = payload.readUnsignedShort();
        List<BattleRound> rounds = new ArrayList<>(roundCount);
        for (int i = 0; i < roundCount; i++) {
            rounds.add(FightBodyCodec.round(payload));
        }

        // Two longs are skipped here so the charge section starts at the right offset.
        payload.readLong();
        payload.readLong();

        // BattleCarChargeCodec.read needs the finished rounds list to validate round and action
        // indexes.
        message.log = new BattleLog(win, fightMode, dungeonId, star,
                gold, coins, repute, classRepute, leftTeamName, rightTeamName,
                rewards, loot, leftFighterRecords, rightFighterRecords,
                leftCar, rightCar, rounds, BattleCarChargeCodec.read(payload, rounds));
        return message;
    }
}
