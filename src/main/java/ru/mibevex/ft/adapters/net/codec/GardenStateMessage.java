/*
 * Holds decoded garden progress. The three dates are longs as read, and list keeps thresholds in
 * wire order, empty when the count is zero or negative.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GardenStateMessage implements IncomingMessage {

    public final List<GardenThresholdBean> list = new ArrayList<>();
    public long startDate;
    public long endDate;
    public long activeDate;
    public int  rechargeTotal;
    public int  pointTotal;
    public int  creditPoints;
}
