package ru.mibevex.ft.domain.entity;

/**
 * The protect-player event readout.
 *
 * <p>{@link #NONE} is the initial value with the panel hidden.
 */
public final class ProtectBoard {

    /** No event state yet — the panel is hidden */
    public static final ProtectBoard NONE = new ProtectBoard(
            ProtectState.NONE, ProtectStage.NONE, 0, ProtectReward.NONE, ProtectReward.NONE);

    private final ProtectState state;
    private final ProtectStage stage;
    private final int waveSilver;
    private final ProtectReward earned;
    private final ProtectReward next;

    /**
     * Nothing is checked for null. A null state makes panelVisible() throw NullPointerException.
     */
    public ProtectBoard(ProtectState state, ProtectStage stage, int waveSilver,
                        ProtectReward earned, ProtectReward next) {
        this.state = state;
        this.stage = stage;
        this.waveSilver = waveSilver;
        this.earned = earned;
        this.next = next;
    }

    public ProtectState state() {
        return state;
    }

    public ProtectStage stage() {
        return stage;
    }

    public int waveSilver() {
        return waveSilver;
    }

    public ProtectReward earned() {
        return earned;
    }

    public ProtectReward next() {
        return next;
    }

    /**
     * Whether the panel shows: the player is present, has not left, and is at a round edge.
     */
    public boolean panelVisible() {
        // Only state decides visibility. Stage, wave silver and rewards play no part.
        return state.present() && !state.left() && state.atRoundEdge();
    }
}
