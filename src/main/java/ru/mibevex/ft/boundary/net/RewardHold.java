package ru.mibevex.ft.boundary.net;

/**
 * Удержание мира до получения награды. Удержание выдаётся тикетом и снимается через {@link Ticket#release()}.
 */
public interface RewardHold {

    /** Без ограничения по времени: удержание длится до {@link Ticket#release()}. */
    float UNLIMITED = 0f;

    /** Удержание без ограничения по времени. */
    default Ticket hold() {
        // Delegates with UNLIMITED, which is zero, so zero means no time limit rather than an
        // immediate release.
        return hold(UNLIMITED);
    }

    /**
     * @param maxSeconds наибольшая длительность удержания; {@link #UNLIMITED} снимает ограничение.
     */
    Ticket hold(float maxSeconds);

    /** Владение удержанием. */
    interface Ticket {

        /** Ничего не делает. */
        Ticket NONE = () -> {};

        /** Снимает удержание. */
        void release();
    }

    /** Ничего не удерживает. */
    RewardHold NONE = maxSeconds -> Ticket.NONE;
}
