/*
 * Holds one actor's map snapshot; read parses it for both ActorJoinDecoder and ActorUpdateDecoder,
 * so a change to the layout affects both protocols.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/** Everything visible about one actor on a map. Used by join and update messages. */
public final class ActorInfoBean {

    /**
     * This isDark value signals that sid and countryName follow on the wire.
     */
    private static final int DARK = 1;

    public String nickName = "";
    public String actorId = "";
    public int fameRank;
    public int level;
    public int x;
    public int y;
    public int avatarId;
    public int petShowId;
    public int petWingLv;
    public int carId = -1;
    public int speed;
    public int sociatyLevel;
    public String sociatyId = "";
    public String sociatyName = "";
    public int state;
    public int kills;
    public int isDark;
    public long sid;
    public String countryName = "";
    public int cat;

    /**
     * The reader must be positioned at the nickName string, and read consumes one record in a
     * fixed field order.
     */
    static ActorInfoBean read(ByteReader in) {
        ActorInfoBean info = new ActorInfoBean();
        info.nickName = in.readUTF();
        info.actorId = in.readUTF();
        info.fameRank = in.readUnsignedByte();
        info.level = in.readInt();
        info.x = in.readInt();
        info.y = in.readInt();
        info.avatarId = in.readInt();
        info.petShowId = in.readInt();
        info.petWingLv = in.readInt();
        info.carId = in.readInt();
        info.speed = in.readInt();
        info.sociatyLevel = in.readInt();
        // When the level is zero or negative, the two strings are absent from the wire and keep
        // their empty defaults.
        if (info.sociatyLevel > 0) {
            info.sociatyId = in.readUTF();
            info.sociatyName = in.readUTF();
        }
        info.state = in.readInt();
        info.kills = in.readInt();
        info.isDark = in.readUnsignedByte();
        // Any other isDark value skips both fields, so sid stays 0 and countryName stays empty.
        if (info.isDark == DARK) {
            info.sid = in.readLong();
            info.countryName = in.readUTF();
        }
        info.cat = in.readInt();
        return info;
    }
}
