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

    void buyTicket(int guildId);

    void contribute(int place, int row, long amount);

    void depart(int targetMapId);

    void setSaleLimit(int percent);

    void setMemberDiscount(int percent);

    void setTicketPrice(long price);

    void onStatus(SailStatus status);

    void onActionReply(int errorCode, int subAction, long aux);

    /**
     * depart sends a target map id, and onDepartReply carries the destination alongside errorCode.
     */
    void onDepartReply(int errorCode, int destination);
}
