/*
 * Plain holder for the decoded daily reward offer. All eight fields are primitives that stay zero
 * until GmgRewardOfferDecoder fills them.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5316 — the daily reward offer to claim. */
public final class GmgRewardOfferMessage implements IncomingMessage {

    public int state;

    public int day;

    public int rank;

    public long silver;

    public int fame;

    public int energy;

    public long credit;

    public int itemId;
}
