/*
 * Holds the decoded flower payload. times and unlocked always have three slots, indexed by
 * position, and records keeps wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class FlowerInfoMessage implements IncomingMessage {
	public final int[] times = new int[3];
	public final int[] unlocked = new int[3];
	public final List<FlowerRecordBean> records = new ArrayList<>();
	public int flowerCount;
}
