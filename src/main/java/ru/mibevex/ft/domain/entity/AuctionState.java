/*
 * Records whether the auction is running, when it ends and whether new lots may still be created.
 */
package ru.mibevex.ft.domain.entity;

/** Состояние аукциона. */
public final class AuctionState {

    /** Аукцион недоступен. */
    public static final AuctionState OFF = new AuctionState(false, 0, true);

    /**
     * The OFF constant is built with active false, endsAt 0 and creationClosed true.
     */
    private final boolean active;
    private final long endsAt;
    private final boolean creationClosed;

    public AuctionState(boolean active, long endsAt, boolean creationClosed) {
        this.active = active;
        this.endsAt = endsAt;
        this.creationClosed = creationClosed;
    }

    public boolean active() {
        return active;
    }

    public long endsAt() {
        return endsAt;
    }

    public boolean creationClosed() {
        return creationClosed;
    }
}
