/*
 * Decodes one fighter record from a server packet into a PartnerBean by pulling fields from the
 * ByteReader in a fixed order. read leaves the reader just past the record, so PartnerListDecoder
 * can read records back to back. Equipment and skill entries each go through ItemCodec, where the
 * boolean result of the head read decides whether the equip or magic tail is read too.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Одна запись бойца в пакете сервера. Поля читаются строго в порядке потока.
 */
public final class PartnerCodec {

    /**
     * Private constructor, because the class only offers the static read method.
     */
    private PartnerCodec() {
    }

    /** Значение в потоке, при котором {@code upContinue} выставляется. */
    private static final int PENDING_RECAST = 3;

    /** Читает бойца и продвигает {@code in} за его запись. */
    public static PartnerBean read(ByteReader in) {
        PartnerBean bean = new PartnerBean();
        bean.fight = in.readLong();
        bean.roleId = in.readInt();
        bean.roleName = in.readUTF();
        bean.mageId = in.readInt();
        bean.job = in.readInt();
        bean.quality = in.readUnsignedByte();
        bean.postLevel = in.readInt();
        bean.level = in.readShort();
        bean.exp = in.readLong();
        bean.levelUpExp = in.readLong();
        bean.position = in.readByte();
        // Exactly 24 ints with no count prefix in the stream; bean.attributes must have at least
        // 24 slots, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 24; i++) bean.attributes[i] = in.readInt();

        // The equipment count is one unsigned byte, so 0..255 entries; each entry is added even
        // when readHead returns false and no equip tail is read.
        int equips = in.readUnsignedByte();
        for (int i = 0; i < equips; i++) {
            BagItemBean equip = new BagItemBean();
            if (ItemCodec.readHead(in, equip)) ItemCodec.readEquipTail(in, equip);
            bean.equips.add(equip);
        }
        // Nine element pairs, level then exp for each element, each an unsigned byte in 0..255.
        for (int i = 0; i < 9; i++) {
            bean.elementLevel[i] = in.readUnsignedByte();
            bean.elementExp[i] = in.readUnsignedByte();
        }
        // Skills follow the same head-then-tail scheme as equipment, but with the magic tail.
        int skills = in.readUnsignedByte();
        for (int i = 0; i < skills; i++) {
            BagItemBean skill = new BagItemBean();
            if (ItemCodec.readHead(in, skill)) ItemCodec.readMagicTail(in, skill);
            bean.skills.add(skill);
        }
        bean.talents = in.readUnsignedByte();
        bean.intRecast = in.readInt();
        bean.dexRecast = in.readInt();
        bean.mndRecast = in.readInt();
        bean.specialTwo = in.readInt();

        // specials is reallocated to the exact count from one unsigned byte, so an empty list
        // gives a zero-length array, not null.
        int specials = in.readUnsignedByte();
        bean.specials = new int[specials];
        for (int i = 0; i < specials; i++) bean.specials[i] = in.readUnsignedByte();

        // The raw int becomes a flag: 3 gives true, any other value such as 0 or 2 gives false,
        // and the number itself is not kept.
        bean.upContinue = in.readInt() == PENDING_RECAST;
        bean.addInt = in.readInt();
        bean.addDex = in.readInt();
        bean.addMnd = in.readInt();
        bean.recastNum = in.readInt();
        bean.baonu = in.readUnsignedByte();
        bean.countSilver = in.readInt();
        bean.fuseNum = in.readInt();
        // Seven base stats close the record; the next byte belongs to whatever follows the
        // fighter.
        for (int i = 0; i < 7; i++) bean.baseStats[i] = in.readInt();
        return bean;
    }
}
