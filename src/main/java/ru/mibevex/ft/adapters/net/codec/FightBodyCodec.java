/*
 * Static helpers that read battle structures field by field from a ByteReader, in the exact order
 * the wire lays them out. round reads the round's events and then a byte-counted list of actions.
 * Each action holds events before, a byte-counted list of strikes and events after, and each
 * strike holds a byte-counted list of targets. Event lists use an unsigned-short count, while
 * action, strike and target lists use one unsigned byte, so each holds at most 255 entries.
 * fighter and car are separate entry points, and no helper keeps state, so the caller owns the
 * reader's position.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleAction;
import ru.mibevex.ft.domain.entity.BattleCar;
import ru.mibevex.ft.domain.entity.BattleEvent;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.BattleStrike;
import ru.mibevex.ft.domain.entity.BattleTarget;

/**
 * Общий разбор тел боя: бойцы, раунды, действия, удары, цели и события.
 */
final class FightBodyCodec {

    /**
     * The private constructor means the class cannot be instantiated outside itself; it is used
     * only through its static methods.
     */
    private FightBodyCodec() {
    }

    /**
     * inBattle and enemy are not read from the wire; the caller supplies them and they are passed
     * through to BattleFighter. Field widths are mixed: id, exp and rank are single bytes, head,
     * petId and petHead are 4-byte ints, and current and max are 8-byte longs.
     */
    static BattleFighter fighter(ByteReader in, boolean inBattle, boolean enemy) {
        int id = in.readUnsignedByte();
        String name = in.readUTF();
        int exp = in.readUnsignedByte();
        int head = in.readInt();
        int rank = in.readUnsignedByte();
        int petId = in.readInt();
        long current = in.readLong();
        long max = in.readLong();
        int petHead = in.readInt();
        // Each skill list is preceded by its own int count, which is evaluated as the argument
        // before ints reads the values; skills are read before classSkills.
        List<Integer> skills = ints(in, in.readInt());
        List<Integer> classSkills = ints(in, in.readInt());
        return new BattleFighter(id, name, exp, head, rank, petId, current, max, petHead, inBattle, enemy,
                skills, classSkills);
    }

    /**
     * Round events are read before the action count; reversing these reads would misalign every
     * later field.
     */
    static BattleRound round(ByteReader in) {
        List<BattleEvent> roundEvents = events(in);
        List<BattleAction> actions = new ArrayList<>();
        int actionCount = in.readUnsignedByte();
        for (int i = 0; i < actionCount; i++) {
            actions.add(action(in));
        }
        return new BattleRound(roundEvents, actions);
    }

    /**
     * Layout is four single bytes and a 4-byte countdown, then the events before the action, the
     * strikes and the events after the action.
     */
    private static BattleAction action(ByteReader in) {
        int actor = in.readUnsignedByte();
        int actorRole = in.readUnsignedByte();
        int style = in.readUnsignedByte();
        int enemyCount = in.readUnsignedByte();
        int countdown = in.readInt();
        List<BattleEvent> beforeAction = events(in);
        List<BattleStrike> strikes = new ArrayList<>();
        int strikeCount = in.readUnsignedByte();
        for (int i = 0; i < strikeCount; i++) {
            strikes.add(strike(in));
        }
        List<BattleEvent> afterAction = events(in);
        return new BattleAction(actor, actorRole, style, enemyCount, countdown, beforeAction, strikes, afterAction);
    }

    /**
     * targetCount is stored as read but does not drive the loop; the loop uses the separate count
     * byte that follows scope.
     */
    private static BattleStrike strike(ByteReader in) {
        int color = in.readUnsignedByte();
        int weaponStyle = in.readInt();
        int anim = in.readInt();
        int targetCount = in.readUnsignedByte();
        int scope = in.readUnsignedByte();
        List<BattleTarget> targets = new ArrayList<>();
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            targets.add(target(in));
        }
        // next is the trailing byte after the targets; reading it leaves the reader at the start
        // of the following strike.
        int next = in.readUnsignedByte();
        return new BattleStrike(color, weaponStyle, anim, targetCount, scope, targets, next);
    }

    /**
     * Fixed 26-byte record: 1 + 1 + 8 (current) + 4 (petCurrent) + 4 flag bytes + 8 (reduce).
     */
    private static BattleTarget target(ByteReader in) {
        int id = in.readUnsignedByte();
        int exp = in.readUnsignedByte();
        long current = in.readLong();
        int petCurrent = in.readInt();
        // Each flag is true only when its byte equals 1, so 0, 2 or any other value reads as
        // false.
        boolean crit = in.readUnsignedByte() == 1;
        boolean deflect = in.readUnsignedByte() == 1;
        boolean isHit = in.readUnsignedByte() == 1;
        boolean counter = in.readUnsignedByte() == 1;
        long reduce = in.readLong();
        return new BattleTarget(id, exp, current, petCurrent, crit, deflect, isHit, counter, reduce);
    }

    private static List<BattleEvent> events(ByteReader in) {
        // The count is an unsigned short (0..65535), unlike the byte counts used elsewhere, and it
        // also presizes the list.
        int count = in.readUnsignedShort();
        List<BattleEvent> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(event(in));
        }
        return list;
    }

    /**
     * The leading type byte decides how many bytes follow, and unused BattleEvent slots are filled
     * with 0 or 0L. Types 0 and 1 read three bytes and an int. Type 2 reads three bytes and places
     * the third in the int slot. Type 3 reads two bytes and a long.
     */
    private static BattleEvent event(ByteReader in) {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0:
                return new BattleEvent(type, in.readUnsignedByte(), in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readInt(), 0L);
            case 1:
                return new BattleEvent(type, in.readUnsignedByte(), in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readInt(), 0L);
            case 2:
                return new BattleEvent(type, in.readUnsignedByte(), in.readUnsignedByte(),
                        0, in.readUnsignedByte(), 0L);
            case 3:
                return new BattleEvent(type, in.readUnsignedByte(), in.readUnsignedByte(),
                        0, 0, in.readLong());
            default:
                // Any other type throws, because the length of an unknown body cannot be known and
                // every later read would be misaligned.
                throw new IllegalStateException("бой: неизвестный тип события " + type);
        }
    }

    /**
     * A car is three 4-byte ints (12 bytes), read in the order id, timeout, effectId.
     */
    static BattleCar car(ByteReader in) {
        int id = in.readInt();
        int timeout = in.readInt();
        int effectId = in.readInt();
        return new BattleCar(id, timeout, effectId);
    }

    /**
     * The starting capacity is capped by the remaining bytes divided by 4 and floored at 0. For
     * example, count 1000 with 40 bytes left gives capacity 10, and a negative count gives
     * capacity 0 and skips the loop.
     */
    private static List<Integer> ints(ByteReader in, int count) {
        List<Integer> list = new ArrayList<>(Math.max(0, Math.min(count, in.bytesAvailable() / Integer.BYTES)));
        for (int i = 0; i < count; i++) {
            list.add(in.readInt());
        }
        return list;
    }
}
