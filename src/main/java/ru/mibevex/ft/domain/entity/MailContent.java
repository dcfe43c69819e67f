/*
 * Full body of one letter with title, text, sender, date and two attachment lists, money and
 * items; hasAttachment is true when either list has entries.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/** Полное тело письма. */
public final class MailContent {
    /**
     * Money entry pairing an id with an amount.
     */
    public static final class Money {
        private final int id;
        private final int amount;

        public Money(int id, int amount) {
            this.id = id;
            this.amount = amount;
        }

        public int id() { return id; }
        public int amount() { return amount; }
    }

    private final int id;
    private final String title;
    private final String text;
    private final String senderName;
    private final long date;
    private final List<Money> money;
    private final List<Item> items;

    public MailContent(int id, String title, String text, String senderName, long date,
            List<Money> money, List<Item> items) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.senderName = senderName;
        this.date = date;
        // unmodifiableList is a read-only view, not a copy: later changes to the caller's lists
        // still show here, and a null list throws NullPointerException.
        this.money = Collections.unmodifiableList(money);
        this.items = Collections.unmodifiableList(items);
    }

    public int id() { return id; }
    public String title() { return title; }
    public String text() { return text; }
    public String senderName() { return senderName; }
    public long date() { return date; }
    public List<Money> money() { return money; }
    public List<Item> items() { return items; }
    public boolean hasAttachment() { return !money.isEmpty() || !items.isEmpty(); }

}
