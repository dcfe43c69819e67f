package ru.mibevex.ft.adapters.net.codec;

/** Enemy team member (optional tail of 5313). */
public final class GmgOpponentMemberBean {

    /**
     * Filled by the 5313 decoder in field order, with slot and position first.
     */
    public int slot;

    public int position;

    public int mageId;

    public String name = "";

    public int level;

    public long value;
}
