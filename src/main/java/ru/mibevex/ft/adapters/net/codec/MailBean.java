package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/** One mail summary row. */
public final class MailBean {
    /** system mail. */
    public static final int SENDER_SYSTEM = 0;
    /** player mail. */
    public static final int SENDER_PLAYER = 2;

    public int id;
    /**
     * Strings default to empty rather than null, so a bean built without read() still has non-null
     * text.
     */
    public String title = "";
    public int readFlag;
    public int attachFlag;
    public int getFlag;
    /** {@link #SENDER_SYSTEM} or {@link #SENDER_PLAYER}. */
    public int sender;
    public String actorId = "";
    public String actorName = "";
    public int mageId;
    public long date;

    /** Reads one mail row with the exact wire field order. */
    public static MailBean read(ByteReader in) {
        MailBean m = new MailBean();
        m.id = in.readInt();
        m.title = in.readUTF();
        m.readFlag = in.readInt();
        m.attachFlag = in.readInt();
        m.getFlag = in.readInt();
        m.sender = in.readInt();
        m.actorId = in.readUTF();
        m.actorName = in.readUTF();
        m.mageId = in.readInt();
        // date is the only long in the row; reading it with another width would shift every row
        // after it in the list.
        m.date = in.readLong();
        return m;
    }
}
