package ru.mibevex.ft.boundary.net;

/**
 * mode is sent together with itemId in a single request.
 */
public interface RelicMergeGateway {

    void sendRelicMerge(int itemId, int mode);
}
