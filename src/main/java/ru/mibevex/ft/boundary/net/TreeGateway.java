package ru.mibevex.ft.boundary.net;

/**
 * Friend-facing calls take a role id string; visit info is paged by number.
 */
public interface TreeGateway {

    void sendTreeInfo(String roleId);

    void sendTreeOperate(int operateType);

    void sendTreeFriendWater(String roleId);

    void sendTreeVisitInfo(int pageNumber);
}
