/*
 * One friend entry, shared by the list and update decoders through read. read pulls seven fields
 * in a fixed order: int type, the UTF actorId and actorName, then four ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FriendBean {

    public static final int TYPE_FRIEND  = 0;
    public static final int TYPE_BLOCKED = 1;
    public static final int TYPE_RECENT  = 2;

    public int    type;
    public String actorId   = "";
    public String actorName = "";
    public int    level;
    public int    mageId;
    public int    online;
    public int    waterEnable;

    /**
     * Any nonzero online value counts as online, not only 1.
     */
    public boolean isOnline() { return online != 0; }

    public static FriendBean read(ByteReader in) {
        FriendBean b = new FriendBean();
        b.type        = in.readInt();
        b.actorId     = in.readUTF();
        b.actorName   = in.readUTF();
        b.level       = in.readInt();
        b.mageId      = in.readInt();
        b.online      = in.readInt();
        b.waterEnable = in.readInt();
        return b;
    }
}
