/*
 * Decodes the full enemy info reply into a ContinentEnemyInfoMessage, reading fields strictly in
 * wire order and returning null instead of a partial result. The passive skill, active skill and
 * loot id lists are length-prefixed. Each length is checked against the remaining bytes before any
 * element is read. A body with bytes left over after the last loot id is also rejected.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.LocationKey;

/** S2C 5557: полная справка о противнике. */
public final class ContinentEnemyInfoDecoder implements MessageDecoder<ContinentEnemyInfoMessage> {

    public static final int PROTOCOL_ID = 5557;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ContinentEnemyInfoMessage decode(ByteReader in) {
        try {
            ContinentEnemyInfoMessage m = new ContinentEnemyInfoMessage();
            m.mapId = in.readInt();
            m.target = new LocationKey(in.readUTF(), in.readUTF());
            m.avatarId = in.readInt();
            m.name = in.readUTF();
            m.count = in.readUnsignedByte();
            m.hp = in.readLong();
            m.hpMax = in.readLong();
            m.attack = in.readLong();
            m.defense = in.readLong();
            m.maturityPermille = in.readInt();
            // Passive skills come before active skills on the wire. skills appends entries into
            // the message's own final lists.
            skills(in, m.passiveSkills);
            skills(in, m.activeSkills);
            m.silver = in.readLong();
            m.exp = in.readLong();
            // Each loot id is a four-byte int, so 4 is the per-element minimum passed to the count
            // check.
            int count = count(in, 4);
            m.potentialLootIds = new int[count];
            for (int i = 0; i < count; i++) {
                m.potentialLootIds[i] = in.readInt();
            }
            // Leftover bytes mean the layout did not match, so the message is discarded and null
            // is returned.
            return in.bytesAvailable() == 0 ? m : null;
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Read failures of these two exception types, and a failed list length check, end up
            // here. Any other exception type still propagates to the caller.
            return null;
        }
    }

    private static void skills(ByteReader in,
                               List<ContinentEnemyInfoMessage.Skill> skills) {
        int count = count(in, 8);
        for (int i = 0; i < count; i++) {
            ContinentEnemyInfoMessage.Skill skill =
                    new ContinentEnemyInfoMessage.Skill();
            skill.id = in.readInt();
            skill.name = in.readUTF();
            skill.description = in.readUTF();
            skills.add(skill);
        }
    }

    /** Читает длину списка и проверяет, что остатка хватит на minimumBytes на элемент. */
    private static int count(ByteReader in, int minimumBytes) {
        long count = in.readUnsignedInt();
        // Rejects counts that cannot fit in the remaining bytes. With 20 bytes left and 8 bytes
        // per skill, at most 2 entries fit, so a count of 3 throws. The check also keeps count
        // within int range before the cast.
        if (count > in.bytesAvailable() / minimumBytes) {
            throw new IllegalStateException("Обрыв списка справки");
        }
        return (int) count;
    }
}
