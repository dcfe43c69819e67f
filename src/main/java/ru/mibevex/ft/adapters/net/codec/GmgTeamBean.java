/*
 * One of our teams from a 5310 reply, with stat totals and a members list filled in place.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

public final class GmgTeamBean {

    public int slot;

    public long value;

    public long atk;

    public long def;

    public long hp;

    public int speed;

    public int hit;

    public final List<GmgTeamMemberBean> members = new ArrayList<>();
}
