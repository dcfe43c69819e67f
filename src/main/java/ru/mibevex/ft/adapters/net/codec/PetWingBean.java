/*
 * Holds one pet wing record and reads it as eight consecutive ints in field order. PetWingsDecoder
 * calls read once per record, so each call consumes exactly 32 bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Одна запись крыльев пета.
 */
public final class PetWingBean {

    public int petId;
    public int petEntId;
    /** Уровень крыльев. */
    public int lv;
    public int exp;
    /** Счётчики по режимам. */
    public int freeTime;
    public int goldTime;
    public int superGoldTime;
    public int vipTime;

    /** Читает одну запись крыльев. */
    static PetWingBean read(ByteReader in) {
        PetWingBean bean = new PetWingBean();
        bean.petId = in.readInt();
        bean.petEntId = in.readInt();
        bean.lv = in.readInt();
        bean.exp = in.readInt();
        bean.freeTime = in.readInt();
        bean.goldTime = in.readInt();
        bean.superGoldTime = in.readInt();
        bean.vipTime = in.readInt();
        return bean;
    }
}
