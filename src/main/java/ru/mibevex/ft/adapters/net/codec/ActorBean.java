/*
 * Mutable character-list record filled by ActorListDecoder; sociatyId and sociatyName stay empty
 * unless sociatyLevel is positive.
 */
package ru.mibevex.ft.adapters.net.codec;

/** One entry of the character list. */
public final class ActorBean {

    public String actorId;
    public String nickName;
    public int gender;
    public int level;
    public int mapId;
    public int roleId;
    public int x;
    public int y;
    /**
     * Held as a long because the decoder reads it with readUnsignedInt.
     */
    public long gold;
    public long silver;
    public int sociatyLevel;
    public String sociatyId = "";
    public String sociatyName = "";
}
