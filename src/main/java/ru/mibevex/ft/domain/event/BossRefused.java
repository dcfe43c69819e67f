/*
 * Event with a reason text and an inChat flag; a null reason is stored as an empty string.
 */
package ru.mibevex.ft.domain.event;

public final class BossRefused implements DomainEvent {
    private final String reason;
    private final boolean inChat;

    /**
     * The public constructor always sets inChat to false; only the static inChat factory yields
     * true.
     */
    public BossRefused(String reason){this(reason, false);}

    private BossRefused(String reason, boolean inChat){
        this.reason = reason == null ? "" : reason;
        this.inChat = inChat;
    }

    public static BossRefused inChat(String reason){return new BossRefused(reason, true);}

    public String reason(){return reason;}
    public boolean inChat(){return inChat;}
}
