/*
 * Holds the decoded reward table as a final list of rows appended by GmgRewardTableDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5315 — the rating reward table. */
public final class GmgRewardTableMessage implements IncomingMessage {

    public final List<GmgRewardRowBean> rows = new ArrayList<>();
}
