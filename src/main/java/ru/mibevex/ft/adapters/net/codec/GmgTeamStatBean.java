/*
 * Stat record for one team slot, used by both stat lists of GmgOpponentMessage and filled by
 * readStats.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgTeamStatBean {

    public int slot;

    public int roleCount;

    public long value;

    public long atk;

    public long def;

    public long hp;

    public int mnd;

    public int dex;

    public int intellect;

    public int speed;

    public int hit;
}
