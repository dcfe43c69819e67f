package ru.mibevex.ft.boundary.net;

/**
 * Friend-facing calls take an owner id string; visit info is paged by number.
 */
public interface TreeGateway {

    void sendTreeInfo(String ownerId);

    void sendTreeOperate(int mode);

    void sendTreeFriendWater(String ownerId);

    void sendTreeVisitInfo(int pageNumber);
}
