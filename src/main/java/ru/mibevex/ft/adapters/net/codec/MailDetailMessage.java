/*
 * Holds one opened mail as MailDetailDecoder fills it. The header fields are public and mutable.
 * The two attachment lists are final and start empty, so the decoder appends rows in wire order
 * instead of replacing the lists.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Opened mail body + attachments. */
public final class MailDetailMessage implements IncomingMessage {
    public int id;
    public String title = "";
    public String content = "";
    public int sender;
    public String actorId = "";
    public String actorName = "";
    public int mageId;
    public long date;
    /** Attachment money rows (id + value). */
    public final List<Money> money = new ArrayList<>();
    /** Attachment item rows (head + equip tail). */
    public final List<BagItemBean> items = new ArrayList<>();

    /**
     * An immutable pair built from two consecutive wire ints, the first stored as id and the
     * second as value.
     */
    public static final class Money {
        public final int id;
        public final int value;
        public Money(int id, int value) { this.id = id; this.value = value; }
    }
}
