package ru.mibevex.ft.boundary.net;

/** Исходящие действия системы активностей. */
public interface ActivityGateway {
    void sendCdKey(int activityId, String key);
}
