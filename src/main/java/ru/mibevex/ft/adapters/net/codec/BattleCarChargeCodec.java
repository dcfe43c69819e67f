/*
 * Reads an optional trailing section of vehicle charge snapshots. Each snapshot is checked against
 * the rounds already decoded, and the whole remaining payload must be consumed. An empty remainder
 * gives an empty list; otherwise a header, a count and fixed-size records follow.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleCarCharge;
import ru.mibevex.ft.domain.entity.BattleRound;

/** Снимки заряда транспорта в бою. */
final class BattleCarChargeCodec {

    private BattleCarChargeCodec() {
    }

    static final int MAGIC = 0x43415231;

    static List<BattleCarCharge> read(ByteReader in, List<BattleRound> rounds) {
        if (in.bytesAvailable() == 0) {
            return Collections.emptyList();
        }
        if (in.readInt() != MAGIC || in.readUnsignedByte() != 1) {
            throw new IllegalStateException("бой: неизвестный формат заряда транспорта");
        }

        int count = in.readInt();
        // Each record takes 13 bytes (int round, int action, byte car, int charge), so the count
        // is capped by the bytes left and also at 65,536.
        if (count < 0 || count > 65_536 || count > in.bytesAvailable() / 13) {
            throw new IllegalStateException("бой: неверное число снимков заряда");
        }
        List<BattleCarCharge> result = new ArrayList<>(count);
        int lastRound = -1;
        int lastAction = -1;
        boolean[] initial = new boolean[2];
        for (int i = 0; i < count; i++) {
            int round = in.readInt();
            int action = in.readInt();
            int car = in.readUnsignedByte();
            int charge = in.readInt();
            // Rules: car is 0 or 1, and charge runs from 0 to 100. Round -1 is an initial snapshot
            // with action -1, at most one per car. A round from 0 up must index rounds, and its
            // action must run from -1 to that round's last action. Records never go back in
            // (round, action) order. Short-circuiting matters here: car is bounded before
            // initial[car] is read, and round is bounded before rounds.get(round). For example,
            // (0, 2) followed by (0, 1) throws.
            if (car > 1 || charge < 0 || charge > 100 || round < -1
                    || round == -1 && (action != -1 || initial[car])
                    || round >= 0 && (round >= rounds.size()
                    || action < -1 || action >= rounds.get(round).actions().size())
                    || round < lastRound || round == lastRound && action < lastAction) {
                throw new IllegalStateException("бой: неверный снимок заряда транспорта");
            }
            if (round == -1) {
                initial[car] = true;
            }
            result.add(new BattleCarCharge(round, action, car, charge));
            lastRound = round;
            lastAction = action;
        }
        if (in.bytesAvailable() != 0) {
            throw new IllegalStateException("бой: лишние данные после заряда транспорта");
        }
        return result;
    }
}
