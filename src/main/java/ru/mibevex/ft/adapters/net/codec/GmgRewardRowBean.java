/*
 * One reward table row holding start and end bounds, the reward amounts, and a chest list that the
 * decoder fills in place.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

public final class GmgRewardRowBean {

    public int rowId;

    public int start;

    public int end;

    public long silver;

    public int fame;

    public int energy;

    public long credit;

    public int itemId;

    public final List<GmgChestLineBean> chest = new ArrayList<>();
}
