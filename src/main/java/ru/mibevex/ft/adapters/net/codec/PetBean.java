/*
 * Reads one pet record of the protocol 1300 reply into public fields: fifteen fixed fields in
 * stream order, all ints except the long experience, followed by a length-prefixed list of skill
 * ids. PetListDecoder calls read once per pet and relies on it to leave the reader just past the
 * record.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/** Одна запись пета протокола 1300 сервера.
 */
public final class PetBean {

    public int petId;
    public int entId;
    public int lvEntId;
    public int petLv;
    public long petExp;
    public int petHp;
    public int petAct;
    public int petDef;
    public int petSpeed;
    public int petUnit;
    public int fight;
    public int normalTrainTimes;
    public int goldTrainTimes;
    public int onekeyTrainTimes;
    public int flyType;
    /**
     * Starts as an empty array, so a bean built without read has no null skill list.
     */
    public int[] skillIds = new int[0];

    /** Читает пета. */
    static PetBean read(ByteReader in) {
        PetBean bean = new PetBean();
        bean.petId = in.readInt();
        bean.entId = in.readInt();
        bean.lvEntId = in.readInt();
        bean.petLv = in.readInt();
        // Experience is the only 8-byte field; reading it as an int would shift every later field.
        bean.petExp = in.readLong();
        bean.petHp = in.readInt();
        bean.petAct = in.readInt();
        bean.petDef = in.readInt();
        bean.petSpeed = in.readInt();
        bean.petUnit = in.readInt();
        bean.fight = in.readInt();
        bean.normalTrainTimes = in.readInt();
        bean.goldTrainTimes = in.readInt();
        bean.onekeyTrainTimes = in.readInt();
        bean.flyType = in.readInt();
        // The skill count is a full int. A count of 0 gives an empty array, and a negative count
        // makes the allocation throw NegativeArraySizeException.
        int skills = in.readInt();
        bean.skillIds = new int[skills];
        for (int j = 0; j < skills; j++) bean.skillIds[j] = in.readInt();
        return bean;
    }
}
