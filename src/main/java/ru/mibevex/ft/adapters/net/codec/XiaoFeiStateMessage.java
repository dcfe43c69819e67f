/*
 * Plain mutable message holding a total expense, three long date fields and a list of tier beans.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class XiaoFeiStateMessage implements IncomingMessage {
    public int totalExpense;
    public long startDate;
    public long endDate;
    public long activeDate;
    /**
     * The list reference is final, so a decoder fills this list instead of replacing it.
     */
    public final List<XiaoFeiTierBean> list = new ArrayList<>();
}
