package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.SailStatus;

public interface SailUseCase {
    /** Период обновления статуса. */
    float REFRESH_SECONDS = 30f;

    /**
     * dt and REFRESH_SECONDS should share one unit, seconds.
     */
    void tick(float dt);

    void open();

    void close();

    boolean shown();

    void buyTicket(int num);

    void contribute(int grid, int num, long warcraft);

    void depart(int status);

    void setSaleLimit(int percent);

    void setMemberDiscount(int percent);

    void setTicketPrice(long price);

    void onStatus(SailStatus status);

    void onActionReply(int opCode, int errorCode, long ticketNum);

    /**
     * depart sends a status int, and onDepartReply carries a status alongside ret.
     */
    void onDepartReply(int ret, int status);
}
